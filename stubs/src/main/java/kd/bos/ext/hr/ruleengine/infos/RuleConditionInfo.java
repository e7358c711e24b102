/*
 * Stand-in for the rule engine's rule condition: named conditions joined by an and/or expression.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleConditionInfo {

    private String conditionExpressStr;
    private List<String> conditionExpressList;
    private List<ConditionInfo> conditionList;

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    public List<String> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<String> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }
}
