/*
 * Stand-in for the tdcs module's org client: the root org is the stored bos_org record without a parent.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IBizOrgUnitService {

    static IBizOrgUnitService getInstance() {
        return () -> {
            DynamicObject root = new HRBaseServiceHelper("bos_org").queryOne("id", new QFilter[]{new QFilter("parent", "=", null)});
            return root == null ? 0L : root.getLong("id");
        };
    }

    long getRootOrgId();
}
