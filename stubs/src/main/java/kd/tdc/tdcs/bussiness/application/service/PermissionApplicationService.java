/*
 * Stand-in for the tdcs module's data rule lookup: the current user's stored perm_datarule record
 * for the entity (property, cp, value) as a QFilter, or null where the user has none.
 */
package kd.tdc.tdcs.bussiness.application.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionApplicationService {

    public static QFilter getDataRule(String appId, String entityNumber, String permItemId) {
        DynamicObject dataRule = new HRBaseServiceHelper("perm_datarule").queryOne("property,cp,value", new QFilter[]{
                new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                new QFilter("entitynumber", "=", entityNumber)});
        return dataRule == null ? null
                : new QFilter(dataRule.getString("property"), dataRule.getString("cp"), dataRule.get("value"));
    }
}
