/*
 * Returns all enabled talent-file anchors through the anchor domain service, sorted by their
 * index.
 */
package kd.tdc.tlmg.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tlmg.bussiness.domain.talentfile.service.TalentFileAnchorDomainService;

/**
 * 人才档案锚点 TalentFileAnchorApplicationService
 */
public class TalentFileAnchorApplicationService {
    /**
     * 查询所有启用的锚点
     * @return
     */
    public DynamicObject[] query() {
        TalentFileAnchorDomainService anchorDomainService = new TalentFileAnchorDomainService();
        // selectProperties
        String selectProperties = "number,name,anchornumber,index";
        // qFilters
        QFilter[] filters = new QFilter[]{new QFilter("enable", "=", "1")};
        // orderBys
        String orderBys = "index asc";
        return anchorDomainService.query(
                selectProperties, filters, orderBys);
    }
}
