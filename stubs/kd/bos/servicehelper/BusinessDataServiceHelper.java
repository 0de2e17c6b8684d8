// Stand-in for the host platform: loads records from the stand-in's store, see README.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.DataStore;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.load(entityName, pk, null);
    }

    /** Loads the first record that the filters accept, with the fields named in "a,b". */
    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        return DataStore.find(entityName, filters, Arrays.asList(fields.split(",")));
    }
}
