/*
 * Reads talent-file records through TalentFileDomainService, with one direct read of the
 * tdcs_talentfile entity. Most methods pass filters or ids straight through.
 * queryTalentFileByEmployeeIds also adds the current user's data rule and permitted-organization
 * filters unless the user is a super user. No state is kept between calls.
 */
package kd.tdc.tlmg.bussiness.application.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.application.service.PermissionApplicationService;
import kd.tdc.tlmg.bussiness.domain.talentfile.service.TalentFileDomainService;

/**
 * 人才档案 TalentFileApplicationService
 */
public class TalentFileApplicationService {
    private static final Log LOG = LogFactory.getLog(TalentFileApplicationService.class);

    /**
     * 加载 DynamicObject
     * @param qFilters
     * @return
     */
    public DynamicObject loadDynamicObject(QFilter[] qFilters){
        TalentFileDomainService talentFileDomainService = new TalentFileDomainService();
        return talentFileDomainService.loadDynamicObject(qFilters);
    }
    /**
     * 加载 DynamicObject
     * @param qFilters
     * @return
     */
    public DynamicObject loadDynamicObjectTdcs(QFilter[] qFilters){
        // Unlike loadDynamicObject, this reads the tdcs_talentfile entity directly through
        // HRBaseServiceHelper rather than through the domain service.
        HRBaseServiceHelper talentFileRepository = new HRBaseServiceHelper("tdcs_talentfile");
        return talentFileRepository.loadDynamicObject(qFilters);
    }
    /**
     * 根据人才ID和查询属性查询人员信息
     * @param talentFileId : 人才ID
     * @return
     */
    public DynamicObject queryOriginalOneById(String selectProperties, long talentFileId) {
        TalentFileDomainService talentFileDomainService = new TalentFileDomainService();
        return talentFileDomainService.queryOriginalOneById(selectProperties,  talentFileId);
    }
    /**
     * 查询人员信息--通过ID
     * @param selectProperties 查询属性
     * @param talentFileId : 人才ID
     * @return
     */
    public DynamicObject queryFilter(String selectProperties, Long talentFileId){
        TalentFileDomainService talentFileDomainService = new TalentFileDomainService();
        QFilter qFilterId = new QFilter("id", "=",talentFileId);
        QFilter[] qFilters = new QFilter[]{qFilterId};
        // An id that matches no record gives null.
        DynamicObject[] talentFiles = talentFileDomainService.query(selectProperties, qFilters);
        return talentFiles.length == 0 ? null : talentFiles[0];
    }
    /**
     * 查询人员的人才档案，按当前用户权限过滤
     * @param employeeIds 人员ID集合
     * @return
     */
    public DynamicObject[] queryTalentFileByEmployeeIds(List<Long> employeeIds){
        TalentFileDomainService talentFileDomainService = new TalentFileDomainService();

        List<QFilter> qFilters  = new ArrayList<>();
        // Restricts to the given employees and to records whose datastatus equals "1"; the
        // permission filters below are added to the same list.
        QFilter qFilterEmployee = new QFilter("employee", "in", employeeIds);
        QFilter qFilterDataStatus = new QFilter("datastatus", "=", "1");
        qFilters.add(qFilterEmployee);
        qFilters.add(qFilterDataStatus);
        // 检查当前用户的组织查看权限
        long currUserId = RequestContext.get().getCurrUserId();
        // Super users skip both permission restrictions and see every matching record.
        if (!PermissionServiceHelper.isSuperUser(currUserId)) {
            // The data rule is added only when one is returned; a null result adds no extra
            // restriction here.
            QFilter qFilterDataRule = PermissionApplicationService.getDataRule("250E313JJAPH","tlmg_talentfile","47150e89000000ac");
            if (qFilterDataRule != null) {
                qFilters.add(qFilterDataRule);
            }
            // The organization check uses the same identifiers as the data rule. When the user
            // lacks all-organization permission, the org field must be one of the permitted
            // organizations.
            HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(
                    currUserId,"34","250E313JJAPH","tlmg_talentfile","47150e89000000ac");
            LOG.info("queryTalentFileByEmployeeIds hasAllOrgPerm={}",permOrgResult.hasAllOrgPerm());
            if(!permOrgResult.hasAllOrgPerm()){
                qFilters.add(new QFilter("org", "in",permOrgResult.getHasPermOrgs()));
            }
        }

        // All collected filters are passed together as one array to load the matching records.
        return talentFileDomainService.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
    }

    /**
     * 查询某单据体，一条数据
     * @param selectProperties : 查询属性
     * @param qFilters : 过滤条件
     * @return
     */
    public DynamicObject queryOne(String selectProperties, QFilter[] qFilters) {
        TalentFileDomainService talentFileDomainService = new TalentFileDomainService();
        return talentFileDomainService.queryOne(selectProperties, qFilters);
    }
}
