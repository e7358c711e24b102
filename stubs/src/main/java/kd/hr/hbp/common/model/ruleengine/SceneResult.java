/*
 * Stand-in for the rule engine's answer for one scene: a response code and the policies' results.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class SceneResult {

    private final String responseCode;
    private final List<PolicyResult> policyResults;

    public SceneResult(String responseCode, List<PolicyResult> policyResults) {
        this.responseCode = responseCode;
        this.policyResults = policyResults;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
