/*
 * Stand-in for the rule engine's response reader: turns the answer map of callRuleEngine
 * ({code, policyResults: [{ruleResults: [{matchResults}]}]}) into a SceneResult.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RuleEngineResponseUtils {

    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> responseMap) {
        List<Map<String, Object>> policies = (List<Map<String, Object>>) responseMap.get("policyResults");
        return new SceneResult((String) responseMap.get("code"), policies.stream()
                .map(policy -> new PolicyResult(((List<Map<String, Object>>) policy.get("ruleResults")).stream()
                        .map(rule -> new RuleResult((Map<String, String>) rule.get("matchResults")))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList()));
    }
}
