/*
 * Reads a record's primary key as a long, giving 0 for a null record or key; key text that is not
 * a whole number makes parseLong throw.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {
    /**
     * 取主键，数据为空或无主键时为 0
     */
    public static long getPkValue(DynamicObject dynamicObject) {
        Object pk = dynamicObject == null ? null : dynamicObject.getPkValue();
        return pk == null ? 0L : Long.parseLong(pk.toString());
    }
}
