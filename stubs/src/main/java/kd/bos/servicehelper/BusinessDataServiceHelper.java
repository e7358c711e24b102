/*
 * Stand-in for the host platform's cached record reader, over the shared in-memory store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).loadDynamicObject(filters);
    }
}
