/*
 * Stand-in for the host platform's null-safe DynamicObject reader.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    public static String getString(DynamicObject dynamicObject, String property) {
        return dynamicObject == null ? null : dynamicObject.getString(property);
    }
}
