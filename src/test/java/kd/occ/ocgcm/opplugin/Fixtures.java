package kd.occ.ocgcm.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.DataStore;

final class Fixtures {
    /** The records of the entity written since the snapshot, in the order of their ids. */
    static List<DynamicObject> written(Object before, String entityName) {
        return DataStore.changedSince(before).stream().filter(record -> entityName.equals(record.getEntityName()))
                .collect(Collectors.toList());
    }

    static DynamicObject reload(DynamicObject record) {
        return BusinessDataServiceHelper.loadSingle(record.getPkValue(), record.getEntityName());
    }

    /** Each message of the result after the primary key of its bill. */
    static List<String> messages(OperationResult result) {
        return result.getAllErrorInfo().stream().map(info -> info.getPkValue() + " " + info.getMessage())
                .collect(Collectors.toList());
    }
}
