/*
 * Reads anchor records of the tlmg_talentfileanchor entity by passing the caller's field list,
 * filters and ordering unchanged to one shared static helper.
 */
package kd.tdc.tlmg.bussiness.domain.talentfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才锚点领域服务，对外提供人才档案锚点信息查询
 *
 */
public class TalentFileAnchorDomainService {

    /**
     * Static and shared by all instances, so every instance queries the same entity through this
     * helper.
     */
    private static final HRBaseServiceHelper ANCHOR_REPOSITORY = new HRBaseServiceHelper("tlmg_talentfileanchor");

    /**
     * 查询
     *
     * @param selectProperties 选择字段
     * @param filters          过滤条件
     * @param orderBys         排序字段
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys) {
        return ANCHOR_REPOSITORY.query(selectProperties, filters, orderBys);
    }

}
