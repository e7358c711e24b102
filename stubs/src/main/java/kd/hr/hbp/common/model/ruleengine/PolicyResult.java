/*
 * Stand-in for the rule engine's answer for one policy: its matching rules in order.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class PolicyResult {

    private final List<RuleResult> ruleResults;

    public PolicyResult(List<RuleResult> ruleResults) {
        this.ruleResults = ruleResults;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }
}
