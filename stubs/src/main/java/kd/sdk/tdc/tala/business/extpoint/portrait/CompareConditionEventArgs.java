/*
 * Stand-in for the SDK's event of IRuleConditionComparatorExtPlugin: two condition groups of one
 * parameter in, whether they can hold together out (null when the plug-in does not answer).
 */
package kd.sdk.tdc.tala.business.extpoint.portrait;

import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;

public class CompareConditionEventArgs {

    private final List<String> firstExpressionList;
    private final Map<String, ConditionInfo> firstConditionNameMap;
    private final List<String> secondExpressionList;
    private final Map<String, ConditionInfo> secondConditionNameMap;
    private Boolean conflictResult;

    public CompareConditionEventArgs(ParamTypeEnum paramType, List<String> firstExpressionList,
                                     Map<String, ConditionInfo> firstConditionNameMap,
                                     List<String> secondExpressionList,
                                     Map<String, ConditionInfo> secondConditionNameMap) {
        this.firstExpressionList = firstExpressionList;
        this.firstConditionNameMap = firstConditionNameMap;
        this.secondExpressionList = secondExpressionList;
        this.secondConditionNameMap = secondConditionNameMap;
    }

    public List<String> getFirstExpressionList() {
        return firstExpressionList;
    }

    public Map<String, ConditionInfo> getFirstConditionNameMap() {
        return firstConditionNameMap;
    }

    public List<String> getSecondExpressionList() {
        return secondExpressionList;
    }

    public Map<String, ConditionInfo> getSecondConditionNameMap() {
        return secondConditionNameMap;
    }

    public Boolean getConflictResult() {
        return conflictResult;
    }

    public void setConflictResult(Boolean conflictResult) {
        this.conflictResult = conflictResult;
    }
}
