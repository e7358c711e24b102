/*
 * Decides whether two sets of boolean conditions on the same parameter can hold together. compare
 * walks each condition of the first set and, by its operator, hands its value to equalCompare or
 * notEqualCompare, which scan every condition of the second set; the first contradictory pair
 * makes the whole answer false, otherwise it is true. Values are matched with String.equals, so
 * case and spacing count, and operators other than EQUAL and NOT_EQUAL never cause a
 * contradiction.
 */
package kd.tdc.tlmg.bussiness.domain.portrait.comparator;

import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.tdc.tlmg.bussiness.domain.portrait.configcheck.IRuleConditionCommonComparator;

public class RuleBooleanComparator implements IRuleConditionCommonComparator {

    @Override
    public boolean compare(List<String> firstExpressionList, Map<String, ConditionInfo> firstConditionNameMap,
                           List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        // Every name in firstExpressionList must be a key of firstConditionNameMap, since the
        // looked-up info is used without a null check; an empty first list returns true.
        for (String subExpression : firstExpressionList) {
            ConditionInfo conditionInfo = firstConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case EQUAL:
                    // Example: first x EQUAL "true" against second x EQUAL "false" makes
                    // equalCompare return false, so compare returns false at once without looking
                    // at later conditions.
                    isConflict = equalCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case NOT_EQUAL:
                    isConflict = notEqualCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                default:
                    break;
            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    private boolean equalCompare(String firstValue, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case EQUAL:
                    // EQUAL against EQUAL contradicts when the two values differ; EQUAL against
                    // NOT_EQUAL contradicts when they match.
                    if (!firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                case NOT_EQUAL:
                    if (firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                default:
                    break;
            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    private boolean notEqualCompare(String firstValue, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            // Only a second EQUAL on the same value contradicts a NOT_EQUAL; two NOT_EQUAL
            // conditions always stay compatible, whatever their values.
            switch (RuleOperatorEnum.getEnum(operators)) {
                case EQUAL:
                    if (firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                default:
                    break;
            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }
}
