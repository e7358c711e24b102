/*
 * Application-layer entry point for portrait configuration: each method builds a fresh
 * PortraitConfigDomainService or ExternalApplicationService and delegates to it, so no state is
 * shared between calls. Saving runs through savePortraitConfigRuleToRuleEngine, which may first
 * delete the stored record's rule-engine rules. It then goes to buildPolicy, which adds a new
 * policy or modifies the existing one; modifyPolicy in turn adds or updates the single rule entry.
 * Enable, disable and delete all resolve the rule-engine policy rules for the given config
 * entities through listPortraitPolicyRulesByListEntity. They then send the parameters built by the
 * domain service through one batch modify call.
 */
package kd.tdc.tlmg.bussiness.application.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.domain.portrait.service.PortraitConfigDomainService;

public class PortraitConfigApplicationService {
    /**
     * 人才方案规则命名
     * @param bizSceneNumber : 业务场景编号
     * @param bizSceneName : 业务场景名称
     * @return
     */
    public String buildPolicyName(String bizSceneNumber, String bizSceneName) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        return configDomainService.getPolicyName(bizSceneNumber, bizSceneName);
    }

    /**
     * 人才方案规则编号
     * @param bizSceneNumber : 业务场景编号
     * @return
     */
    public String buildPolicyNumber(String bizSceneNumber) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        return configDomainService.getPolicyNumber(bizSceneNumber);
    }

    /**
     * 查询启用的画像配置，通过业务场景编号
     * @param bizSceneNumbers : 业务场景编号
     * @return
     */
    public DynamicObjectCollection queryEnablePortraitConfig(List<String> bizSceneNumbers) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        return configDomainService.queryEnablePortraitConfig(bizSceneNumbers);
    }

    /**
     * 重复验证：同个业务场景下，规则条件设置不同的配置，组合重复的条件，检测是否有重复
     * @param currentConfig : 当前规则配置
     * @return
     */
    public List<DynamicObject> validateRepeatRuleConditionConfig(DynamicObject currentConfig) {
        // The scene number read here decides which enabled configs are loaded for comparison, so
        // only configs of the same business scene are checked against currentConfig.
        DynamicObject bizScene = currentConfig.getDynamicObject("bizscene");
        String bizSceneNumber = HRDyObjectPropUtil.getString(bizScene,"number");
        DynamicObjectCollection configCollection = queryEnablePortraitConfig(
            Collections.singletonList(bizSceneNumber)
        );
        // Delegates to the overload, which leaves the whole repeat comparison to the domain
        // service.
        return validateRepeatRuleConditionConfig(currentConfig, configCollection);
    }
    /**
     * 重复验证：同个业务场景下，规则条件设置不同的配置，组合重复的条件，检测是否有重复
     * @param currentConfig : 当前规则配置
     * @param configCollection : 其他相关规则配置，注意过滤是否启用
     * @return
     */
    public List<DynamicObject> validateRepeatRuleConditionConfig(DynamicObject currentConfig,
                                                           DynamicObjectCollection configCollection) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        return configDomainService.validateRuleConditionRepeat(
                currentConfig, configCollection
        );
    }

    /**
     * 保存人才画像设置到人力云-人才规则引擎中，新增或编辑人才方案
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    public Map<String,Object> savePortraitConfigRuleToRuleEngine(Map<String, Object> saveRuleParams) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        // 如果切换业务场景，需要先删除原有规则再新增
        String id = (String)saveRuleParams.get("id");
        // The selected fields bizscene and rulenumber are exactly what
        // listPortraitPolicyRulesByListEntity reads, so dy can be passed straight to
        // deletePortraitConfigRule.
        DynamicObject dy = configDomainService.queryOneById("id,bizscene,rulenumber",Long.parseLong(id));
        // A null result means no stored record for this id, so there is no old rule to remove and
        // the save goes straight to buildPolicy.
        if(!Objects.isNull(dy)) {
            boolean isBizSceneChange = !HRStringUtils.equals(
                (String)saveRuleParams.get("bizSceneNumber")
                ,dy.getString("bizscene.number"));
            if(isBizSceneChange) {
                // The delete is driven by the stored record's old scene and rule number, removing
                // the rule under the old scene's policy before the new one is built; its result
                // map is ignored.
                deletePortraitConfigRule(new DynamicObject[]{dy});
            }
        }
        return this.buildPolicy(saveRuleParams);
    }
    /**
     * 构建策略
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    private Map<String,Object> buildPolicy(Map<String, Object> saveRuleParams) {
        // Whether the policy number already exists in the rule engine decides the branch: for
        // example, if queryPortraitPolicy finds nothing, addNewPolicy runs; if it finds a policy
        // with id 42, modifyPolicy(42, ...) runs.
        String policyNumber = (String)saveRuleParams.get("policyNumber");
        DynamicObject portraitPolicy = this.queryPortraitPolicy(policyNumber);
        if(HRObjectUtils.isEmpty(portraitPolicy)){
            return this.addNewPolicy(saveRuleParams);
        }else {
            long policyId = portraitPolicy.getLong("id");
            return this.modifyPolicy(policyId,saveRuleParams);
        }
    }

    /**
     * 新增策略
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    private Map<String,Object> addNewPolicy(Map<String, Object> saveRuleParams) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        ExternalApplicationService externalService = new ExternalApplicationService();
        // The policy header and its rule entries are built separately, and the rules are then
        // nested under the entryrulelist key so that one addPolicy call creates both.
        Map<String,Object> policyParams = configDomainService.buildAddNewPolicyParams(saveRuleParams);
        List<Map<String,Object>> ruleParamList = configDomainService.buildAddNewRuleParams(saveRuleParams);

        policyParams.put("entryrulelist",ruleParamList);
        return externalService.addPolicy(policyParams);
    }
    /**
     * 更新策略
     * @param policyId : id
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    private Map<String,Object> modifyPolicy(long policyId,
                                            Map<String, Object> saveRuleParams) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        ExternalApplicationService externalService = new ExternalApplicationService();
        Map<String, Object> policyParams = configDomainService.buildModifyPolicyParams(
                policyId, saveRuleParams);

        String policyNumber = (String)saveRuleParams.get("policyNumber");
        String ruleNumber = (String)saveRuleParams.get("ruleNumber");
        // The existing rule is matched on both policy number and rule number;
        // queryPortraitPolicyRule returns only the first match, or null when there is none.
        DynamicObject policyRule = this.queryPortraitPolicyRule(policyNumber, ruleNumber);

        List<Map<String,Object>> ruleParamList;
        // With no matching rule, the policy is kept and a new rule entry is added to it. Otherwise
        // the entry id read from entryrulelist.id makes the domain service build an update of that
        // entry.
        if(HRObjectUtils.isEmpty(policyRule)) {
            // 不存在，则新增
            ruleParamList = configDomainService.buildAddNewRuleParams(saveRuleParams);
        }else {
            // 存在，则修改
            long ruleId = policyRule.getLong("entryrulelist.id");
            ruleParamList = configDomainService.buildModifyRuleParams(ruleId,saveRuleParams);
        }
        // The same entryrulelist key as in addNewPolicy carries the rule entries into the modify
        // call.
        policyParams.put("entryrulelist",ruleParamList);
        return externalService.modifyPolicy(policyParams);
    }

    /**
     * 禁用人才方案
     * @param dataEntities : 画像配置数据实体
     * @return
     */
    public Map<String,Object> disablePortraitConfigRule(DynamicObject[] dataEntities) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        ExternalApplicationService externalService = new ExternalApplicationService();

        // The service objects above are created before this check, but an empty input returns an
        // empty map without querying or calling the rule engine.
        if(HRArrayUtils.isEmpty(dataEntities)) {
            return Maps.newHashMap();
        }
        // 查询规则引擎的人才方案
        DynamicObjectCollection portraitPolicyRules = this.listPortraitPolicyRulesByListEntity(dataEntities);
        List<Map<String,Object>> disableConfigPolicyList = configDomainService.buildDisableConfigPolicyParams(
                portraitPolicyRules);
        // Disabling, enabling and deleting all go through batchModifyPolicy; only the parameter
        // lists built by the domain service differ.
        return externalService.batchModifyPolicy(disableConfigPolicyList);
    }

    /**
     * 启用人才方案
     * @param dataEntities : 画像配置数据实体
     * @return
     */
    public Map<String,Object> enablePortraitConfigRule(DynamicObject[] dataEntities) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        ExternalApplicationService externalService = new ExternalApplicationService();
        if(HRArrayUtils.isEmpty(dataEntities)) {
            return Maps.newHashMap();
        }
        // 查询规则引擎的人才方案
        DynamicObjectCollection portraitPolicyRules = this.listPortraitPolicyRulesByListEntity(dataEntities);
        List<Map<String,Object>> enableConfigPolicyMapList = configDomainService.buildEnableConfigPolicyParams(
                portraitPolicyRules);
        return externalService.batchModifyPolicy(enableConfigPolicyMapList);
    }
    /**
     * 删除人才方案
     * @param dataEntities : 画像配置数据实体
     * @return
     */
    public Map<String,Object> deletePortraitConfigRule(DynamicObject[] dataEntities) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        ExternalApplicationService externalService = new ExternalApplicationService();
        if(HRArrayUtils.isEmpty(dataEntities)) {
            return Maps.newHashMap();
        }
        // 查询规则引擎的人才方案
        DynamicObjectCollection portraitPolicyRules = this.listPortraitPolicyRulesByListEntity(dataEntities);
        // Deletion is sent through batchModifyPolicy like enable and disable, with delete
        // parameters built by the domain service.
        List<Map<String,Object>> deleteConfigPolicyMapList = configDomainService.buildDeleteConfigPolicyParams(
                portraitPolicyRules);
        return externalService.batchModifyPolicy(deleteConfigPolicyMapList);
    }
    /**
     * 查询人才策略规则
     * @param policyNumber : 策略编号
     * @param ruleNumber : 规则编号
     * @return
     */
    public DynamicObject queryPortraitPolicyRule(String policyNumber,
                                   String ruleNumber) {
        // Wraps the single numbers into one-element lists so the batch query can be reused.
        DynamicObjectCollection portraitPolicyRules = this.listPortraitPolicyRules(
                Collections.singletonList(policyNumber),
                Collections.singletonList(ruleNumber)
        );
        // An empty result gives null, which callers such as modifyPolicy test with
        // HRObjectUtils.isEmpty.
        if(CollectionUtils.isEmpty(portraitPolicyRules)) {
            return null;
        }
        return portraitPolicyRules.get(0);
    }
    /**
     * 批量查询人才策略规则，基于画像配置
     * @param dataEntities : 实体
     * @return
     */
    public DynamicObjectCollection listPortraitPolicyRulesByListEntity(DynamicObject[] dataEntities) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        // 策略编号集合
        Set<String> policyNumberSet = Arrays.stream(dataEntities).map(
            dataEntity -> {
                String sceneNumber = HRDyObjectPropUtil.getString(
                    dataEntity.getDynamicObject("bizscene")
                    ,"number"
                );
                return configDomainService.getPolicyNumber(sceneNumber);
            }
        ).collect(Collectors.toSet());
        // 规则编号集合
        List<String> ruleNumbers = Arrays.stream(dataEntities).map(
                dataEntity -> dataEntity.getString("rulenumber")
        ).collect(Collectors.toList());
        // 批量查询
        List<String> policyNumbers = new ArrayList<>(policyNumberSet);
        return this.listPortraitPolicyRules(policyNumbers,ruleNumbers);
    }
    /**
     * 批量查询人才策略规则
     * @param policyNumbers : 策略编号集合
     * @param ruleNumbers : 规则编号集合
     * @return
     */
    public DynamicObjectCollection listPortraitPolicyRules(List<String> policyNumbers,
                                                     List<String> ruleNumbers) {
        // Every policy-rule lookup in this class, single or batch, ends in this one external
        // query.
        ExternalApplicationService externalService = new ExternalApplicationService();
        return externalService.queryPolicyRule(policyNumbers,ruleNumbers);
    }
    /**
     * 单个查询人才策略，基于配置
     * @param policyNumber : 策略编号
     * @return
     */
    public DynamicObject queryPortraitPolicy(String policyNumber) {
        ExternalApplicationService externalService = new ExternalApplicationService();
        return externalService.queryPortraitPolicy(policyNumber);
    }

    /**
     * 人员画像方案是否已经有规则配置
     * @param pkId : 人员画像方配置ID
     * @return
     */
    public boolean isExistsConfig(Long pkId) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        return configDomainService.isExistsConfig(pkId);
    }

    /**
     * 删除同个业务场景下除当前方案外的其他方案视图
     * @param sceneNumber : 业务场景编号
     * @param strSchemeId : 方案ID
     */
    public void deleteOthersExceptScheme(String sceneNumber, String strSchemeId) {
        // Passes the scene number and scheme id to the external deleteView call, which the
        // method's contract describes as removing the scene's other scheme views.
        ExternalApplicationService externalService = new ExternalApplicationService();
        externalService.deleteView(sceneNumber, strSchemeId);
    }

    /**
     * 人员画像方案删除
     * @param schemeNumber : 方案编号
     */
    public void deleteScheme(String schemeNumber) {
        ExternalApplicationService externalService = new ExternalApplicationService();
        externalService.deleteScheme(schemeNumber);
    }

    /**
     * 批量 人员画像方案删除
     * @param schemeNumbers : 方案编号集合
     */
    public void batchDeleteScheme(List<String> schemeNumbers) {
        ExternalApplicationService externalService = new ExternalApplicationService();
        externalService.batchDeleteScheme(schemeNumbers);
    }

    /**
     * 根据自定义参数，获取人员画像方案的参数设置回显信息
     * @param customParamMap : 自定义参数
     * @return
     */
    public HRMServiceResult getOpenPortraitSettingShowParameter(Map<String, Object> customParamMap) {
        ExternalApplicationService externalService = new ExternalApplicationService();
        return externalService.getOpenPortraitSettingShowParameter(customParamMap);
    }

    /**
     * 根据人员画像方案ID集合，查询满足的画像配置
     * @param selectFields : 查询字段
     * @param schemeIds : 人员画像方案ID
     * @return
     */
    public DynamicObject[] queryConfigBySchemeIds(String selectFields, List<String> schemeIds) {
        PortraitConfigDomainService configDomainService = new PortraitConfigDomainService();
        return configDomainService.queryConfigBySchemeIds(selectFields, schemeIds);
    }
}
