/*
 * Wraps one static helper bound to the tlmg_talentfile entity and passes each call to it
 * unchanged, so all instances share it. The methods differ only in which helper call they use:
 * query versus queryOriginal variants, select-list queries versus full loads, and single versus
 * array results.
 */
package kd.tdc.tlmg.bussiness.domain.talentfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才档案领域服务，对外提供人才档案信息查询
 */
public class TalentFileDomainService {

    private static final HRBaseServiceHelper TALENTFILE_REPOSITORY = new HRBaseServiceHelper("tlmg_talentfile");

    /**
     * Looks up one record by its primary key instead of by filters.
     */
    public DynamicObject queryOriginalOneById(String selectProperties, long talentFileId) {
        return TALENTFILE_REPOSITORY.queryOriginalOne(selectProperties, talentFileId);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return TALENTFILE_REPOSITORY.query(selectProperties, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return TALENTFILE_REPOSITORY.queryOriginalArray(selectProperties, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return TALENTFILE_REPOSITORY.loadDynamicObjectArray(filters);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return TALENTFILE_REPOSITORY.loadDynamicObject(filters);
    }

    /**
     * 查询人才档案一个结果
     */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        // Delegates to loadOne rather than a query call, unlike the other select-list methods.
        return TALENTFILE_REPOSITORY.loadOne(selectProperties, filters);

    }

}
