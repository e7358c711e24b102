/*
 * Stand-in for the rule engine's answer for one matching rule: its result values.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {

    private final Map<String, String> matchResults;

    public RuleResult(Map<String, String> matchResults) {
        this.matchResults = matchResults;
    }

    public Map<String, String> getMatchResults() {
        return matchResults;
    }
}
