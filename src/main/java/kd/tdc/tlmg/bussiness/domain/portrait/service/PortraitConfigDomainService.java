/*
 * Domain logic behind portrait configuration (tlmg_viewconfig). Each config keeps its rule
 * condition as RuleConditionInfo JSON in rulecondition; the repeat check reads it from every config
 * and runs RuleConditionRepeatChecker. The build methods turn a config's save parameters, or the
 * policy rule rows found for configs, into the parameter maps of the brm policy service: one
 * policy per scene, numbered "tlmg_conf_" + scene number, holding one rule entry per config whose
 * filtercondition is that JSON and whose filterresult yields the config_number.
 */
package kd.tdc.tlmg.bussiness.domain.portrait.service;

import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.infrastructure.client.org.IBizOrgUnitService;
import kd.tdc.tlmg.bussiness.domain.portrait.PortraitConfigQueryHelper;
import kd.tdc.tlmg.bussiness.domain.portrait.configcheck.RuleConditionRepeatChecker;

/**
 * 人才画像视图配置领域服务
 */
public class PortraitConfigDomainService {

    private static final HRBaseServiceHelper PORTRAIT_CONFIG_HELPER = new HRBaseServiceHelper("tlmg_viewconfig");
    private static final Gson GSON = new Gson();

    /**
     * 人才方案规则命名
     * @param bizSceneNumber : 业务场景编号
     * @param bizSceneName : 业务场景名称
     * @return
     */
    public String getPolicyName(String bizSceneNumber, String bizSceneName) {
        return MessageFormat.format(ResManager.loadKDString("人才画像视图配置-{0}({1})", "PortraitConfigDomainService_0",
                "tdc-tlmg-business"), bizSceneName, bizSceneNumber);
    }

    /**
     * 人才方案规则编号，与匹配画像配置时查询的策略编号一致
     * @param bizSceneNumber : 业务场景编号
     * @return
     */
    public String getPolicyNumber(String bizSceneNumber) {
        return "tlmg_conf_" + bizSceneNumber;
    }

    /**
     * 查询业务场景下启用的画像配置
     * @param bizSceneNumbers : 业务场景编号
     * @return
     */
    public DynamicObjectCollection queryEnablePortraitConfig(List<String> bizSceneNumbers) {
        return PORTRAIT_CONFIG_HELPER.queryOriginalCollection("id,number,bizscene.number,rulenumber,rulecondition",
                new QFilter[]{new QFilter("bizscene.number", "in", bizSceneNumbers), new QFilter("enable", "=", "1")});
    }

    /**
     * 规则条件重复校验，当前配置自身不参与比较
     * @param currentConfig : 当前规则配置
     * @param configCollection : 其他相关规则配置
     * @return 与当前配置条件重复的配置
     */
    public List<DynamicObject> validateRuleConditionRepeat(DynamicObject currentConfig,
                                                           DynamicObjectCollection configCollection) {
        long currentId = currentConfig.getLong("id");
        List<DynamicObject> otherConfigs = configCollection.stream()
                .filter(config -> config.getLong("id") != currentId).collect(Collectors.toList());
        List<RuleConditionInfo> otherConditions = otherConfigs.stream()
                .map(this::parseRuleCondition).collect(Collectors.toList());
        List<RuleConditionInfo> repeatConditions = new RuleConditionRepeatChecker()
                .checkConditionIsRepeat(parseRuleCondition(currentConfig), otherConditions);
        List<DynamicObject> repeatConfigs = new ArrayList<>(repeatConditions.size());
        for (int index = 0; index < otherConfigs.size(); index++) {
            if (repeatConditions.contains(otherConditions.get(index))) {
                repeatConfigs.add(otherConfigs.get(index));
            }
        }
        return repeatConfigs;
    }

    private RuleConditionInfo parseRuleCondition(DynamicObject config) {
        return GSON.fromJson(config.getString("rulecondition"), RuleConditionInfo.class);
    }

    /**
     * 根据ID查询画像配置
     * @param selectFields : 查询字段
     * @param pkId : 画像配置ID
     * @return
     */
    public DynamicObject queryOneById(String selectFields, long pkId) {
        return PortraitConfigQueryHelper.queryConfigById(selectFields, pkId);
    }

    /**
     * 新增策略参数，规则另行构建
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    public Map<String, Object> buildAddNewPolicyParams(Map<String, Object> saveRuleParams) {
        Map<String, Object> policyParams = new HashMap<>(8);
        policyParams.put("number", saveRuleParams.get("policyNumber"));
        policyParams.put("name", saveRuleParams.get("policyName"));
        policyParams.put("bizapp", "tala");
        policyParams.put("scene", "tlmg_viewconfig");
        policyParams.put("enable", "1");
        Map<String, Object> buParams = new HashMap<>(2);
        buParams.put("entitybu", IBizOrgUnitService.getInstance().getRootOrgId());
        policyParams.put("entrybulist", Collections.singletonList(buParams));
        return policyParams;
    }

    /**
     * 新增规则参数
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    public List<Map<String, Object>> buildAddNewRuleParams(Map<String, Object> saveRuleParams) {
        Map<String, Object> ruleParams = new HashMap<>(8);
        ruleParams.put("rulenumber", saveRuleParams.get("ruleNumber"));
        ruleParams.put("rulename", saveRuleParams.get("ruleName"));
        ruleParams.put("filtercondition", saveRuleParams.get("ruleCondition"));
        ruleParams.put("filterresult", GSON.toJson(Collections.singletonMap("config_number", saveRuleParams.get("configNumber"))));
        ruleParams.put("enable", "1");
        return Collections.singletonList(ruleParams);
    }

    /**
     * 修改策略参数
     * @param policyId : 策略ID
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    public Map<String, Object> buildModifyPolicyParams(long policyId, Map<String, Object> saveRuleParams) {
        Map<String, Object> policyParams = new HashMap<>(4);
        policyParams.put("id", policyId);
        policyParams.put("name", saveRuleParams.get("policyName"));
        return policyParams;
    }

    /**
     * 修改规则参数
     * @param ruleId : 规则分录ID
     * @param saveRuleParams : 保存规则参数
     * @return
     */
    public List<Map<String, Object>> buildModifyRuleParams(long ruleId, Map<String, Object> saveRuleParams) {
        List<Map<String, Object>> ruleParamList = buildAddNewRuleParams(saveRuleParams);
        ruleParamList.get(0).put("id", ruleId);
        return ruleParamList;
    }

    /**
     * 启用规则参数
     * @param portraitPolicyRules : 策略规则行
     * @return
     */
    public List<Map<String, Object>> buildEnableConfigPolicyParams(DynamicObjectCollection portraitPolicyRules) {
        return buildPolicyRuleParams(portraitPolicyRules, "enable", "1");
    }

    /**
     * 禁用规则参数
     * @param portraitPolicyRules : 策略规则行
     * @return
     */
    public List<Map<String, Object>> buildDisableConfigPolicyParams(DynamicObjectCollection portraitPolicyRules) {
        return buildPolicyRuleParams(portraitPolicyRules, "enable", "0");
    }

    /**
     * 删除规则参数
     * @param portraitPolicyRules : 策略规则行
     * @return
     */
    public List<Map<String, Object>> buildDeleteConfigPolicyParams(DynamicObjectCollection portraitPolicyRules) {
        return buildPolicyRuleParams(portraitPolicyRules, "delete", true);
    }

    private List<Map<String, Object>> buildPolicyRuleParams(DynamicObjectCollection portraitPolicyRules,
                                                            String ruleKey, Object ruleValue) {
        return portraitPolicyRules.stream().map(policyRule -> {
            Map<String, Object> ruleParams = new HashMap<>(2);
            ruleParams.put("id", policyRule.getLong("entryrulelist.id"));
            ruleParams.put(ruleKey, ruleValue);
            Map<String, Object> policyParams = new HashMap<>(2);
            policyParams.put("id", policyRule.getLong("id"));
            policyParams.put("entryrulelist", Collections.singletonList(ruleParams));
            return policyParams;
        }).collect(Collectors.toList());
    }

    /**
     * 画像配置是否存在
     * @param pkId : 画像配置ID
     * @return
     */
    public boolean isExistsConfig(Long pkId) {
        return PORTRAIT_CONFIG_HELPER.isExists(new QFilter[]{new QFilter("id", "=", pkId)});
    }

    /**
     * 根据人员画像方案ID集合，查询画像配置
     * @param selectFields : 查询字段
     * @param schemeIds : 人员画像方案ID
     * @return
     */
    public DynamicObject[] queryConfigBySchemeIds(String selectFields, List<String> schemeIds) {
        return PORTRAIT_CONFIG_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("strschemeid", "in", schemeIds)});
    }
}
