/*
 * Gives this module one entry point to other HR services and entities. It makes remote calls
 * through HRMServiceHelper to the hrcs, brm and hrti services, and runs direct queries on policy,
 * employee, organization, job level and job grade entities. Methods keep no state between calls;
 * they share only the static logger and the static entity helpers. The brm and hrti wrappers log
 * their input, catch any exception, log it with its stack trace and rethrow a KDBizException with
 * a localized message, so callers see one business error type. The two hrcs calls let exceptions
 * propagate as they are.
 */
package kd.tdc.tlmg.bussiness.application.external;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class ExternalApplicationService {

    private static final Log logger = LogFactory.getLog(ExternalApplicationService.class);

    /**
     * Business field id placed in the set of every organization that getHrBuByBusinessType sends
     * to the strategy service.
     */
    private static final long TALENT_BUSINESS_FIELD = 106010L;
    private static final HRBaseServiceHelper HBSS_LABOR_REL_STATUS_HELPER = new HRBaseServiceHelper("hbss_laborrelstatus");

    /**
     * Shared by every call to queryJobLevelIds; it is created once when the class loads and bound
     * to hbjm_joblevelhr.
     */
    private static final HRBaseServiceHelper HBJM_JOB_LEVEL_HELPER = new HRBaseServiceHelper("hbjm_joblevelhr");

    /**
     * Shared by every call to queryJobGradeIds; it is bound to hbjm_jobgradehr in the same way.
     */
    private static final HRBaseServiceHelper HBJM_JOB_GRADE_HELPER = new HRBaseServiceHelper("hbjm_jobgradehr");

    /**
     * 判断组织OID是否是人才梯队的组织
     * @param orgIdList orgIdList
     * @return List<Map<String, Long>>
     */
    public List<Map<String, Long>> getHrBuByBusinessType(List<Long> orgIdList){

        // For a null or empty orgIdList this empty list is returned with no remote call, so that
        // case never yields null.
        List<Map<String,Long>> resultList = new ArrayList(16);
        if(CollectionUtils.isEmpty(orgIdList)){
            return resultList;
        }
        // Start of the timing logged below; the elapsed value also covers building and writing the
        // first log message.
        long startTime = System.currentTimeMillis();
        Map<Long, Set<Long>> orgId2BusinessType = new HashMap<>(16);
        Set<Long> businessFieldSet = new HashSet<>();
        businessFieldSet.add(TALENT_BUSINESS_FIELD);
        // Every org id maps to the same Set instance holding only TALENT_BUSINESS_FIELD, so
        // orgIdList [5, 7] becomes {5=[106010], 7=[106010]}; duplicate ids collapse into one key.
        orgIdList.forEach(orgId->{orgId2BusinessType.put(orgId,businessFieldSet);});
        Long businessObjectId = 1010L;

        // The raw List from hrcs IHRCSStrategyService replaces the empty list and is returned as
        // List<Map<String, Long>>; exceptions from this call are not wrapped.
        resultList = (List) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{orgId2BusinessType,businessObjectId});

        // MessageFormat formats Long arguments as numbers with grouping, so businessObjectId
        // appears as 1,010 in the log, while the map and lists use their toString forms.
        String logStr = MessageFormat.format("IHRCSStrategyService-->getHrBuByBusinessType input orgId2BusinessType:{0}," +
                        "businessObjectId:{1},orgIdList:{2}" +
                        "output list:{3}",
                orgId2BusinessType
                ,businessObjectId
                ,orgIdList
                ,resultList
        );

        logger.info(logStr);

        // The elapsed time is a long and gets the same grouping, so 1234 ms logs as 1,234.
        String logStrTime = MessageFormat.format("IHRCSStrategyService-->getHrBuByBusinessType cost time:{0}",
                ( System.currentTimeMillis() - startTime));

        logger.info(logStrTime);

        return resultList;
    }

    /**
     * 根据编号获取画像策略id
     * @param number 编号
     * @return DynamicObject
     */
    public DynamicObject queryPortraitPolicy(String number){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        // Matches the policy number exactly and selects only id, so the returned object carries
        // nothing but the primary key.
        QFilter numberFilter = new QFilter("number","=",number);
        return serviceHelper.queryOne("id",new QFilter[]{numberFilter});
    }

    /**
     * 根据策略编号和规则编号集合获取brm_policy_edit策略数据
     * @param policyNumbers 策略编号
     * @param ruleNumbers 规则编号
     * @return DynamicObjectCollection
     */
    public DynamicObjectCollection queryPolicyRule(List<String> policyNumbers,List<String> ruleNumbers){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        QFilter numberFilter = new QFilter("number","in",policyNumbers);
        // The two filters are ANDed: a policy matches only if its number is in policyNumbers and
        // it has a rule entry whose rulenumber is in ruleNumbers.
        QFilter ruleNumberFilter = new QFilter("entryrulelist.rulenumber","in",ruleNumbers);
        // Selects header fields together with rule-entry and BU-entry fields in one query.
        return serviceHelper.queryOriginalCollection("id,name,number,entryrulelist.id,entryrulelist.rulename,entryrulelist.rulenumber,entryrulelist.filtercondition,entryrulelist.filterresult,entrybulist.entitybu,description" ,new QFilter[]{numberFilter,ruleNumberFilter});
    }

    /**
     * 根据策略id获取brm_policy_edit数据
     * @param policyId
     * @return DynamicObject
     */
    public DynamicObject queryPolicyById(long policyId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        // Loads only the id and the entrybulist BU fields for the one policy primary key.
        return serviceHelper.queryOriginalOne("id,entrybulist.id,entrybulist.entitybu",policyId);
    }

    /**
     * 根据策略信息同步到规则引擎侧
     * @param policyParamsMap
     * @return
     */
    public Map<String,Object> addPolicy(Map<String,Object> policyParamsMap){
        // String.valueOf makes a null map log as the text null instead of failing.
        logger.info("ExternalApplicationService.addPolicy(): the params is {}" , String.valueOf(policyParamsMap));
        try {
            // Sends the map as the single argument of brm IBRMPolicyService.addPolicy and returns
            // the result cast to a map; its content is not inspected.
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "brm", "IBRMPolicyService", "addPolicy", new Object[]{policyParamsMap});
            logger.info("ExternalApplicationService.addPolicy(): request is success,result :{}",String.valueOf(result));
            return result;
        } catch (Exception exp){
            // Any exception, including a ClassCastException from the cast, is logged here with its
            // stack trace. The KDBizException thrown next carries only the message, so the cause
            // is kept only in this log entry.
            logger.error("ExternalApplicationService.addPolicy(): request is fail, exp", exp);
            throw new KDBizException(ResManager.loadKDString("操作失败，同步规则引擎规则、策略失败。", "ExternalApplicationService_0", "tdc-tlmg-business", new Object[0]));
        }
    }

    /**
     * 根据策略信息更改同步到规则引擎侧
     * @param policyParamsMap
     * @return
     */
    public Map<String,Object> modifyPolicy(Map<String,Object> policyParamsMap){
        logger.info("ExternalApplicationService.modifyPolicy(): the params is {}" , String.valueOf(policyParamsMap));
        try {
            // Same wrapping as addPolicy but for modifyPolicy; both use resource key
            // ExternalApplicationService_0, so their failures show the same message.
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "brm", "IBRMPolicyService", "modifyPolicy", new Object[]{policyParamsMap});
            logger.info("ExternalApplicationService.modifyPolicy(): request is success, result is: {}",String.valueOf(result));
            return result;
        } catch (Exception exp){
            logger.error("ExternalApplicationService.modifyPolicy(): request is fail, exp",exp);
            throw new KDBizException(ResManager.loadKDString("操作失败，同步规则引擎规则、策略失败。", "ExternalApplicationService_0", "tdc-tlmg-business", new Object[0]));
        }
    }

    /**
     * 根据策略信息批量更改同步到规则引擎侧
     * @param policyParamsMapList
     * @return
     */
    public Map<String,Object> batchModifyPolicy(List<Map<String,Object>> policyParamsMapList){
        logger.info("ExternalApplicationService.batchModifyPolicy(): the params is {}" , String.valueOf(policyParamsMapList));
        try {
            // The whole list goes as one argument in a single remote call, so any exception
            // surfaces as one KDBizException for the entire list.
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "brm", "IBRMPolicyService", "batchModifyPolicy", new Object[]{policyParamsMapList});
            logger.info("ExternalApplicationService.batchModifyPolicy(): request is success, result is: {}",String.valueOf(result));
            return result;
        } catch (Exception exp){
            logger.error("ExternalApplicationService.batchModifyPolicy(): exp",exp);
            throw new KDBizException(ResManager.loadKDString("操作失败，同步规则引擎规则、策略失败。", "ExternalApplicationService_0", "tdc-tlmg-business", new Object[0]));
        }
    }

    /**
     * 调用规则策略
     * @param requestMap
     * @return
     */
    public Map<String,Object> callRuleEngine(Map<String,Object> requestMap){
        logger.info("ExternalApplicationService.callRuleEngine(): the requestMap is {}",String.valueOf(requestMap));
        try {
            // Calls brm IBRMRuleService.callRuleEngine; failures use key
            // ExternalApplicationService_1, which differs from the policy sync message.
            Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
            logger.info("ExternalApplicationService.callRuleEngine(): request is success, result is: {}",String.valueOf(responseMap));
            return responseMap;
        } catch (Exception exp) {
            logger.error("ExternalApplicationService.callRuleEngine(): request is fail, exp", exp);
            throw new KDBizException(
                ResManager.loadKDString("调用规则引擎匹配接口异常。", "ExternalApplicationService_1", "tdc-tlmg-business",
                    new Object[0]));
        }
    }

    /**
     * 根据人员查询当前的hrpi_empentrel数据
     * @param employeeId 人员id
     * @return DynamicObject
     */
    public DynamicObject getEmpentrel(Long employeeId){
        QFilter employeeQFilter = new QFilter("employee","=",employeeId);
        // Compared with the string 1, this limits the result to the employee's current record;
        // both filters are ANDed.
        QFilter isCurrentFilter = new QFilter("iscurrentdata","=","1");
        // Reads through the cache-backed loader rather than an HRBaseServiceHelper query like most
        // other methods here.
        return BusinessDataServiceHelper.loadSingleFromCache("hrpi_empentrel",new QFilter[]{employeeQFilter,isCurrentFilter});
    }
    /**
     * 根据人员查询干部信息
     * @param employeeId 人员id
     * @return DynamicObject
     */
    public DynamicObject getCadreInfo(Long employeeId){
        QFilter employeeQFilter = new QFilter("employee","=",employeeId);
        QFilter isCurrentFilter = new QFilter("iscurrentdata","=","1");
        // Uses the same current-record filter as getEmpentrel, applied to hrpi_empcadre.
        return BusinessDataServiceHelper.loadSingleFromCache("hrpi_empcadre",new QFilter[]{employeeQFilter,isCurrentFilter});
    }

    /**
     * 根据组织id查询组织信息，id为空或0时返回空对象
     * @param bosOrgId 组织id
     * @param fields 查询字段
     * @return bos_org
     */
    public DynamicObject getBosOrg(Long bosOrgId, String fields){
        HRBaseServiceHelper bosOrg = new HRBaseServiceHelper("bos_org");
        // Null and 0 both mean no organization: the method returns a new empty bos_org object
        // instead of querying, so this branch never yields null.
        if (bosOrgId == null || bosOrgId == 0) {
            return bosOrg.generateEmptyDynamicObject();
        } else {
            // Any other id is read by primary key, with only the requested fields.
            return bosOrg.queryOne(fields, bosOrgId);
        }
    }

    /**
     * 调用IHRTIService删除单条画像视图
     * @param sceneNumber 场景编码
     * @param strSchemeId
     */
    public void deleteView(String sceneNumber,String strSchemeId){
        logger.info("ExternalApplicationService.deleteView(): sceneNumber is {}, schemeId is {}", sceneNumber, strSchemeId);
        try {
            // deleteViewSaveOne returns nothing here, so success is known only by the absence of
            // an exception.
            HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "deleteViewSaveOne",
                new Object[]{sceneNumber, strSchemeId});
        } catch (Exception exp) {
            logger.error("ExternalApplicationService.deleteView(): request is fail, exp", exp);
            throw new KDBizException(ResManager.loadKDString("删除画像视图失败。", "ExternalApplicationService_2", "tdc-tlmg-business",
                new Object[0]));
        }
    }

    /**
     * 清理画像方案对应的画像视图
     * @param schemeNumber 画像方案编码
     */
    public void deleteScheme(String schemeNumber){
        logger.info("ExternalApplicationService.deleteScheme(): schemeNumber is {}", schemeNumber);
        try {
            // deleteViewBeforeClose receives only the scheme number.
            HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "deleteViewBeforeClose",
                new Object[]{schemeNumber});
        } catch (Exception exp) {
            logger.error("ExternalApplicationService.deleteScheme(): request is fail, exp", exp);
            throw new KDBizException(ResManager.loadKDString("删除画像视图失败。", "ExternalApplicationService_2", "tdc-tlmg-business",
                new Object[0]));
        }
    }


    /**
     * 批量清理画像方案对应的画像视图
     * @param schemeNumbers 画像方案编码集合
     */
    public void batchDeleteScheme(List<String> schemeNumbers){
        logger.info("ExternalApplicationService.batchDeleteScheme(): schemeNumbers is {}", String.valueOf(schemeNumbers));
        try {
            // All numbers go to deleteViewByIds in one call; the three delete methods share
            // resource key ExternalApplicationService_2.
            HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "deleteViewByIds", new Object[]{schemeNumbers});
        } catch (Exception exp) {
            logger.error("ExternalApplicationService.batchDeleteScheme(): request is fail, exp", exp);
            throw new KDBizException(ResManager.loadKDString("删除画像视图失败。", "ExternalApplicationService_2", "tdc-tlmg-business",
                new Object[0]));
        }
    }

    /**
     * 调用IHRTIService服务的configTalentPortrait方法获取视图参数
     *
     * @param customParamMap 自定义参数
     */
    public HRMServiceResult getOpenPortraitSettingShowParameter(Map<String, Object> customParamMap){
        logger.info("ExternalApplicationService.getOpenPortraitSettingShowParameter(): params is {}",
            String.valueOf(customParamMap));
        try {
            // The result is cast to HRMServiceResult and returned without reading its content; a
            // failed cast is caught and wrapped like a remote failure.
            HRMServiceResult result = (HRMServiceResult) HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService",
                "configTalentPortrait", new Object[]{customParamMap});
            logger.info("ExternalApplicationService.getOpenPortraitSettingShowParameter(): request is success, result is {}",String.valueOf(result));
            return result;
        } catch (Exception exp) {
            logger.error("ExternalApplicationService.getOpenPortraitSettingShowParameter(): request is fail,exp", exp);
            throw new KDBizException(ResManager.loadKDString("获取视图参数失败。", "ExternalApplicationService_3", "tdc-tlmg-business",
                new Object[0]));
        }
    }

    /**
     * 根据过滤条件查询职级主数据ids
     * @param filters
     * @return List<Long>
     */
    public List<Long> queryJobLevelIds(QFilter[] filters){
        // Selects only id; the list has one entry per loaded row, in the order of the loaded
        // array.
        DynamicObject[] dynamicObjects = HBJM_JOB_LEVEL_HELPER.load("id",filters);
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据过滤条件查询职等主数据ids
     * @param filters
     * @return List<Long>
     */
    public List<Long> queryJobGradeIds(QFilter[] filters){
        // Same mapping as queryJobLevelIds, applied to job grades.
        DynamicObject[] dynamicObjects = HBJM_JOB_GRADE_HELPER.load("id",filters);
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据权限项获取当前用户有权限的行政组织集合
     *
     * @param appId         应用编码
     * @param entityNumber  实体编码
     * @param permItemId    权限项编码
     * @param propKey       主属性key
     * @return 用户有权限的组织id集合，拥有全部组织权限时返回null
     */
    public Set<Long> getAdminOrgSetByPermItem(String appId,String entityNumber,String permItemId,String propKey){
        // Permission is computed for the user of the current request context.
        Long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
                new Object[]{userId,appId,entityNumber,permItemId,propKey});
        // Full permission returns null, not a set, so callers must treat null as unrestricted and
        // an empty set as no organization at all.
        if(result.isHasAllOrgPerm()){
            return null;
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        // A null org list from the service becomes an empty set; duplicate ids in a non-null list
        // collapse in the HashSet.
        if(hasPermOrgs!=null){
            return new HashSet(hasPermOrgs);
        }
        return new HashSet(16);

    }


}
