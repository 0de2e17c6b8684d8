// Stand-in for the host platform: writes records to the stand-in's store, see README.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.DataStore;

public class SaveServiceHelper {
    /** Saves the records; a new one gets its id. */
    public static DynamicObject[] save(DynamicObject... records) {
        update(records);
        return records;
    }

    public static void update(DynamicObject record) {
        DataStore.write(record);
    }

    public static void update(DynamicObject[] records) {
        for (DynamicObject record : records) {
            DataStore.write(record);
        }
    }
}
