/*
 * Stand-in for the brm app's rule engine: evaluates the enabled rules of the scene's policies (or
 * of executePolicyIds) on inputParams and answers code "200" with each matching rule's result.
 * A rule keeps its condition as RuleConditionInfo JSON (filtercondition) and its result as a JSON
 * map (filterresult); a condition's param entity.field is read from the input record of that entity.
 */
package kd.hr.brm.mservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.common.util.LogicExpressionParserUtils;

public class BRMRuleService {

    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy_edit");
    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public Map<String, Object> callRuleEngine(Map<String, Object> requestMap) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("scene", "=", requestMap.get("sceneNumber")));
        if (requestMap.containsKey("executePolicyIds")) {
            filters.add(new QFilter("id", "in", requestMap.get("executePolicyIds")));
        }
        Map<String, Object> inputParams = (Map<String, Object>) requestMap.get("inputParams");
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (DynamicObject policy : POLICY_HELPER.load("", filters.toArray(new QFilter[0]))) {
            List<Map<String, Object>> ruleResults = policy.getDynamicObjectCollection("entryrulelist").stream()
                    .filter(rule -> "1".equals(rule.getString("enable")) && isMatch(rule.getString("filtercondition"), inputParams))
                    .map(rule -> {
                        Map<String, Object> ruleResult = new HashMap<>(2);
                        ruleResult.put("ruleNumber", rule.getString("rulenumber"));
                        ruleResult.put("matchResults", GSON.fromJson(rule.getString("filterresult"),
                                new TypeToken<Map<String, String>>() { }.getType()));
                        return ruleResult;
                    })
                    .collect(Collectors.toList());
            Map<String, Object> policyResult = new HashMap<>(2);
            policyResult.put("policyNumber", policy.getString("number"));
            policyResult.put("ruleResults", ruleResults);
            policyResults.add(policyResult);
        }
        Map<String, Object> responseMap = new HashMap<>(2);
        responseMap.put("code", "200");
        responseMap.put("policyResults", policyResults);
        return responseMap;
    }

    private static boolean isMatch(String conditionText, Map<String, Object> inputParams) {
        RuleConditionInfo ruleCondition = GSON.fromJson(conditionText, RuleConditionInfo.class);
        Map<String, ConditionInfo> conditions = ruleCondition.getConditionList().stream()
                .collect(Collectors.toMap(ConditionInfo::getName, Function.identity()));
        return LogicExpressionParserUtils.parse(ruleCondition.getConditionExpressStr()).stream()
                .anyMatch(group -> group.stream().allMatch(name -> holds(conditions.get(name), inputParams)));
    }

    private static boolean holds(ConditionInfo condition, Map<String, Object> inputParams) {
        String param = condition.getParam();
        Object actual = inputParams.get(param);
        int dot = param.indexOf('.');
        if (actual == null && dot > 0 && inputParams.get(param.substring(0, dot)) instanceof DynamicObject) {
            actual = ((DynamicObject) inputParams.get(param.substring(0, dot))).get(param.substring(dot + 1));
        }
        String value = actual instanceof DynamicObject ? String.valueOf(((DynamicObject) actual).getLong("id"))
                : actual == null ? "" : String.valueOf(actual);
        List<String> expected = condition.getValue() == null ? new ArrayList<>() : Arrays.asList(condition.getValue().split(","));
        switch (RuleOperatorEnum.getEnum(condition.getOperators())) {
            case EQUAL:
                return value.equals(condition.getValue());
            case NOT_EQUAL:
                return !value.equals(condition.getValue());
            case IN:
                return expected.contains(value);
            case NOT_IN:
                return !expected.contains(value);
            case IS_NULL:
                return value.isEmpty();
            default:
                return !value.isEmpty();
        }
    }
}
