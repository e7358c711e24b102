/*
 * Picks the talent portrait view configuration for an employee in a business scene by asking the
 * rule engine, and also builds show parameters for the talent file form. matchPortraitSchemeId
 * first checks that the scene exists and has a usable configuration. buildInputParam then collects
 * the employee record, the cadre record and any plugin-supplied parameters.
 * constructRuleEngineParams wraps these with the fixed scene, the policy derived from the scene
 * number and the root org number, and callRuleEngineMatchPortraitConfig flattens the returned rule
 * results. The deprecated getPortraitConfigSchemeId follows the same path without plugin
 * parameters and returns an empty string instead of a failure result.
 */
package kd.tdc.tlmg.bussiness.domain.portrait;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.sdk.tdc.tala.business.extpoint.portrait.GetExtendedInputParamEventArgs;
import kd.sdk.tdc.tala.business.extpoint.portrait.ITalentPortraitExtPlugin;
import kd.tdc.tdcs.bussiness.infrastructure.client.org.IBizOrgUnitService;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

public class PortraitConfigServiceHelper {

    private static final Log LOG = LogFactory.getLog(PortraitConfigServiceHelper.class);
    /**
     * Helper over the view-configuration entity; in this class it is only used to test whether a
     * scene has an enabled configuration.
     */
    private static final HRBaseServiceHelper PORTRAIT_CONFIG_HELPER =
            new HRBaseServiceHelper("tlmg_viewconfig");
    /**
     * Helper over the scene entity; in this class it is only used to test whether a scene number
     * exists.
     */
    private static final HRBaseServiceHelper CONFIG_SCENE_HELPER =
            new HRBaseServiceHelper("tlmg_confbizscene");

    /**
     * 根据人员和场景，匹配人才画像视图配置
     */
    public static HRMServiceResult matchPortraitSchemeId(Map<String, Object> customParam) {
        // 发起场景
        String bizSceneNumber = (String) customParam.get("sceneNumber");
        // 0、校验数据可用性
        boolean isExistScene = PortraitConfigServiceHelper.isExistScene(bizSceneNumber);
        // A missing scene stops the match before any employee data or plugin is loaded; every
        // failure path returns the same localized message, so only the log line tells them apart.
        if (!isExistScene) {
            LOG.info("getPortraitConfigSchemeId#isExistScene:false");
            return HRMServiceResult.fail(ResManager.loadKDString("未查询到有画像数据，请先检查“人才画像视图配置”或联系管理员。", "PortraitConfigServiceHelper_0", "tdc-tlmg-business", new Object[0]));
        }
        // Checked after the scene itself, so a scene without a matching configuration also fails
        // before the rule engine is called.
        boolean isExistAuditConfig = PortraitConfigServiceHelper.isExistAuditConfig(bizSceneNumber);
        if (!isExistAuditConfig) {
            LOG.info("getPortraitConfigSchemeId#isExistAuditConfig:false");
            return HRMServiceResult.fail(ResManager.loadKDString("未查询到有画像数据，请先检查“人才画像视图配置”或联系管理员。", "PortraitConfigServiceHelper_0", "tdc-tlmg-business", new Object[0]));
        }

        // 1、准备输入参数
        Map<String, Object> inputParamMap = buildInputParam(customParam);

        // 2、调用规则引擎，匹配查询画像布局方案
        List<RuleResult> ruleResultList = callRuleEngineMatchPortraitConfig(inputParamMap, bizSceneNumber);
        // An empty list covers a missing request, an empty engine response and any response code
        // other than 200, as produced by callRuleEngineMatchPortraitConfig.
        if (CollectionUtils.isEmpty(ruleResultList)) {
            return HRMServiceResult.fail(ResManager.loadKDString("未查询到有画像数据，请先检查“人才画像视图配置”或联系管理员。", "PortraitConfigServiceHelper_0", "tdc-tlmg-business", new Object[0]));
        }

        // 3、解析规则引擎返回结果
        List<String> configNumberList = ruleResultList
                .stream().map(RuleResult::getMatchResults)
                .map(matchResult -> matchResult.get("config_number"))
                .collect(Collectors.toList());
        // Each rule result contributes its config_number entry, null when absent, so this list has
        // as many entries as ruleResultList.
        if (CollectionUtils.isEmpty(configNumberList)) {
            return HRMServiceResult.fail(ResManager.loadKDString("未查询到有画像数据，请先检查“人才画像视图配置”或联系管理员。", "PortraitConfigServiceHelper_0", "tdc-tlmg-business", new Object[0]));
        }
        // Only the first entry is returned, so the choice follows policy order and then rule order
        // in the engine response; rules yielding A then B give A.
        return HRMServiceResult.success(configNumberList.get(0));
    }

    /**
     * 组装规则引擎输入参数（固定参数与扩展插件提供的个性化参数）
     */
    private static Map<String, Object> buildInputParam(Map<String, Object> customParam) {
        ExternalApplicationService externalService = new ExternalApplicationService();
        // 1.1、准备固定参数
        Map<String, Object> inputParamMap = Maps.newHashMap();

        // 人员id
        Long employeeId = (Long) customParam.get("employee");
        // The employee value was cast to Long, so a non-Long value throws ClassCastException; a
        // missing key gives null, which is passed to both lookups as is.
        LOG.info("PortraitConfigServiceHelper.buildInputParam employeeId :{}", employeeId);

        // 人员对应员工信息
        DynamicObject empentrel = externalService.getEmpentrel(employeeId);
        // Each record is added only when found, so the input map then lacks the key instead of
        // holding a null value.
        if (!Objects.isNull(empentrel)) {
            LOG.info("PortraitConfigServiceHelper.buildInputParam empentrel is not null.");
            inputParamMap.put("hrpi_empentrel", empentrel);
        }
        // 人员对应员工干部信息
        DynamicObject cadreInfo = externalService.getCadreInfo(employeeId);
        if (!Objects.isNull(cadreInfo)) {
            LOG.info("PortraitConfigServiceHelper.buildInputParam cadreInfo is not null.");
            inputParamMap.put("hrpi_empcadre", cadreInfo);
        }
        // 1.2、准备个性化参数
        HRPluginProxy<ITalentPortraitExtPlugin> pluginProxy =
                HRPlugInProxyFactory.create(null, ITalentPortraitExtPlugin.class,
                        "kd.sdk.tdc.tala.business.extpoint.portrait.ITalentPortraitExtPlugin", null);
        // Each plugin receives a new GetExtendedInputParamEventArgs wrapping the caller's
        // customParam, and the map it fills becomes one element of resultList; a null plugin
        // yields null.
        List<Map<String, Object>> resultList = pluginProxy.callAfter(given -> {
            ITalentPortraitExtPlugin plugin = (ITalentPortraitExtPlugin) given;
            if (plugin != null) {
                GetExtendedInputParamEventArgs eventArgs = new GetExtendedInputParamEventArgs(customParam);
                plugin.onGetExtendedInputParam(eventArgs);
                return eventArgs.getExtendedInputParam();
            }
            return null;
        });
        LOG.info("extendedInputParam:{}", resultList);
        // Non-empty plugin maps are merged in list order with putAll, so a later plugin wins on a
        // shared key and any plugin can replace the fixed hrpi_empentrel or hrpi_empcadre entries;
        // {a=1} then {a=2} leaves a=2.
        if (HRCollUtil.isNotEmpty(resultList)) {
            resultList.stream()
                    .filter(resultMap -> !CollectionUtils.isEmpty(resultMap))
                    .collect(Collectors.toList())
                    .forEach(inputParamMap::putAll);
        }
        LOG.info("PortraitConfigServiceHelper.buildInputParam inputParamMap:{}", inputParamMap);
        return inputParamMap;
    }

    /**
     * 根据方案id查询已配置的画像方案id（去重）
     */
    public static List<String> getPortraitConfigSchemeIds(List<String> schemeIdsStr) {
        PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
        // 根据方案数组查询出方案id数组
        DynamicObject[] dys = configApplicationService.queryConfigBySchemeIds("strschemeid", schemeIdsStr);
        // distinct keeps the first occurrence of each strschemeid in query order, so records s1,
        // s2, s1 give [s1, s2].
        return Arrays.stream(dys).map(item -> item.getString("strschemeid"))
                .distinct().collect(Collectors.toList());
    }

    /**
     * 1、准备入参
     * 2、调用规则引擎
     * 3、提取规则结果集合
     */
    private static List<RuleResult> callRuleEngineMatchPortraitConfig(Map<String, Object> inputParamMap, String bizSceneNumber) {
        ExternalApplicationService externalService = new ExternalApplicationService();
        // 1、组装方法参数
        List<RuleResult> ruleResultList = new ArrayList<>(16);

        // 组装默认参数
        Map<String, Object> requestMap = constructRuleEngineParams(inputParamMap, bizSceneNumber);
        LOG.info("callRuleEngineMatchPortraitConfig#requestMap:{}", requestMap);
        if (CollectionUtils.isEmpty(requestMap)) {
            return ruleResultList;
        }

        // 2、调用规则引擎
        Map<String, Object> responseMap = externalService.callRuleEngine(requestMap);

        // 3、解析返回结果
        if (CollectionUtils.isEmpty(responseMap)) {
            return ruleResultList;
        }
        SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        // Only code 200 replaces the empty list; rule results of all policies are flattened into
        // one list, keeping policy order and then rule order.
        if (sceneResult.getResponseCode().equals("200")) {
            ruleResultList = sceneResult
                    .getPolicyResults()
                    .stream().map(PolicyResult::getRuleResults)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
        }
        LOG.info("getPortraitConfigSchemeIds###responseMap:{},ruleResultList:{}", responseMap, ruleResultList);
        return ruleResultList;
    }

    /**
     * 组织调用规则引擎请求参数
     */
    private static Map<String, Object> constructRuleEngineParams(Map<String, Object> inputParamMap, String bizSceneNumber) {
        ExternalApplicationService externalService = new ExternalApplicationService();
        // 1、组装方法参数
        Map<String, Object> requestMap = new HashMap<>(16);
        // bizApp and sceneNumber are the same for every request; the per-scene choice comes only
        // from executePolicyIds.
        requestMap.put("bizApp", "tala");
        requestMap.put("sceneNumber", "tlmg_viewconfig"); // 场景的编码是唯一的，写死

        // 指定执行的策略
        String policyNumber = "tlmg_conf_" + bizSceneNumber; // 引用策略的编码是唯一的，由场景编码拼出来
        // A bizSceneNumber of promote, for example, looks up the policy tlmg_conf_promote.
        DynamicObject portraitPolicy = externalService.queryPortraitPolicy(policyNumber);
        // When no policy has that number, executePolicyIds is left out of the request rather than
        // sent empty.
        if (portraitPolicy != null) {
            Long policyId = portraitPolicy.getLong("id");
            requestMap.put("executePolicyIds", Collections.singletonList(policyId));
        }

        // buNumber always comes from the root org, whatever the employee's own organization.
        long rootOrgId = IBizOrgUnitService.getInstance().getRootOrgId();
        // 默认值为集团组织相关
        DynamicObject bosOrg = externalService.getBosOrg(rootOrgId, "number");
        requestMap.put("buNumber", bosOrg.getString("number"));

        // The map from buildInputParam, or from the deprecated path, is passed on as is.
        requestMap.put("inputParams", inputParamMap);

        return requestMap;
    }

    /**
     * 打开人才档案界面，共用处理
     */
    public static HRMServiceResult showTalentForm(Map<String, Object> paramMap) {
        // Only builds the show parameters for tlmg_talentfile in a new main tab; the caller opens
        // the form.
        LOG.info("paramMap:{}", paramMap);
        // talentfile must be a Long and source a String, or the casts throw ClassCastException; a
        // missing talentfile reaches setPkId as null.
        Long talentfileId = (Long) paramMap.get("talentfile");
        String source = (String) paramMap.get("source");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("tlmg_talentfile");
        showParameter.setCustomParam("source",source);
        showParameter.setPkId(talentfileId);
        return HRMServiceResult.success(showParameter);
    }

    /**
     * 是否存在人才画像视图配置场景设置
     */
    public static boolean isExistScene(String sceneNumber) {
        // Matches on the scene number only, with no condition on any other field of the scene.
        return CONFIG_SCENE_HELPER.isExists(new QFilter[]{
                new QFilter("number", "=", sceneNumber),
        });
    }

    /**
     * 是否存在已启用且已审核的人才画像视图配置
     */
    public static boolean isExistAuditConfig(String sceneNumber) {
        // A configuration counts only when its scene number, enable value 1 and status C all
        // match.
        return PORTRAIT_CONFIG_HELPER.isExists(new QFilter[]{
                new QFilter("bizscene.number", "=", sceneNumber),
                new QFilter("enable", "=", "1"),
                new QFilter("status", "=", "C"),
        });
    }

    /**
     * 根据人员和场景，获取对应的有画像查询方案id
     */
    @Deprecated
    public static String getPortraitConfigSchemeId(Long employeeId, String bizSceneNumber) {
        // Unlike matchPortraitSchemeId, every failure here returns an empty string, and no plugin
        // parameters are gathered.
        LOG.info("PortraitConfigServiceHelper getPortraitConfigSchemeId employeeId={},bizSceneNumber={}", employeeId, bizSceneNumber);
        ExternalApplicationService externalService = new ExternalApplicationService();
        // 1、校验数据可用性
        boolean isExistScene = PortraitConfigServiceHelper.isExistScene(bizSceneNumber);
        if (!isExistScene) {
            LOG.info("getPortraitConfigSchemeId#isExistScene:false");
            return "";
        }
        boolean isExistAuditConfig = PortraitConfigServiceHelper.isExistAuditConfig(bizSceneNumber);
        if (!isExistAuditConfig) {
            LOG.info("getPortraitConfigSchemeId#isExistAuditConfig:false");
            return "";
        }

        // 2、准备方法入参
        Map<String, Object> inputParamMap = Maps.newHashMapWithExpectedSize(2);

        // 人员对应员工信息
        DynamicObject empentrel = externalService.getEmpentrel(employeeId);
        // Only these two fixed entries are ever put in the map, matching its expected size of 2.
        if (!Objects.isNull(empentrel)) {
            inputParamMap.put("hrpi_empentrel", empentrel);
        }
        // 人员对应员工干部信息
        DynamicObject cadreInfo = externalService.getCadreInfo(employeeId);
        if (!Objects.isNull(cadreInfo)) {
            inputParamMap.put("hrpi_empcadre", cadreInfo);
        }

        // 3、调用规则引擎
        List<RuleResult> ruleResultList = callRuleEngineMatchPortraitConfig(inputParamMap, bizSceneNumber);
        // Uses the same request path as matchPortraitSchemeId, so the policy derived from
        // bizSceneNumber and the root org number apply here too.
        if (CollectionUtils.isEmpty(ruleResultList)) {
            return "";
        }

        // 4、解析规则引擎返回结果
        List<String> configNumberList = ruleResultList
                .stream().map(RuleResult::getMatchResults)
                .map(matchResult -> matchResult.get("config_number"))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(configNumberList)) {
            return "";
        }
        // Returns the first rule's config_number, which is null when that rule has no such entry.
        return configNumberList.get(0);
    }
}
