/*
 * Decides whether two sets of conditions on the same object-type parameter can hold together,
 * using the operators IN, NOT_IN, EQUAL, NOT_EQUAL, IS_NULL and IS_NOT_NULL. compare dispatches
 * each first-set condition by operator to a helper that scans every second-set condition and
 * returns false on the first contradictory pair; compare itself returns false as soon as any
 * helper does. IN and NOT_IN values are treated as comma-separated lists whose items are compared
 * whole, never as substrings. Operator pairs a helper does not list are treated as compatible.
 */
package kd.tdc.tlmg.bussiness.domain.portrait.comparator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.tdc.tlmg.bussiness.domain.portrait.configcheck.IRuleConditionCommonComparator;

public class RuleDynamicObjectComparator implements IRuleConditionCommonComparator {

    @Override
    public boolean compare(List<String> firstExpressionList, Map<String, ConditionInfo> firstConditionNameMap,
                           List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        // Each name must be present in firstConditionNameMap, as the info is used without a null
        // check; an empty first list returns true.
        for (String subExpression : firstExpressionList) {
            ConditionInfo conditionInfo = firstConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    isConflict = inCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case NOT_IN:
                    isConflict = isNotInCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case EQUAL:
                    isConflict = equalCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case NOT_EQUAL:
                    isConflict = notEqualCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                // The IS_NULL and IS_NOT_NULL helpers ignore the first value and look only at the
                // operators of the second set.
                case IS_NULL:
                    isConflict = isNullCompare(secondExpressionList, secondConditionNameMap);
                    break;
                case IS_NOT_NULL:
                    isConflict = isNotNullCompare(secondExpressionList, secondConditionNameMap);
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

    private boolean inCompare(String firstValue, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        // Example: "1,2" splits to ["1","2"]; the split uses a plain comma, so any spaces around
        // items stay part of each item.
        String[] firstValues = firstValue.split(",");
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    // The second IN overlaps when its list holds any first item: first "1,2"
                    // against second "2,3" finds "2" and stays compatible.
                    isConflict = Arrays.stream(firstValues).anyMatch(Arrays.asList(value.split(","))::contains);
                    break;
                case NOT_IN:
                    String[] values = value.split(",");
                    // Compatible while some first item lies outside the second NOT_IN list: "1,2"
                    // against NOT_IN "1" keeps "2", but against NOT_IN "1,2" nothing is left and
                    // the pair contradicts.
                    isConflict = Arrays.stream(firstValues).anyMatch(fValue -> !Arrays.asList(values).contains(fValue));
                    break;
                case EQUAL:
                    if (!Arrays.asList(firstValues).contains(value)) {
                        isConflict = false;
                    }
                    break;
                case NOT_EQUAL:
                    // A NOT_EQUAL only contradicts an IN that holds a single item matching it;
                    // with two or more items another item can still satisfy both.
                    if (firstValues.length == 1 && firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                case IS_NULL:
                    // An IN condition never coexists with a second IS_NULL, whatever the values.
                    isConflict = false;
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

    private boolean isNotInCompare(String firstValue, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        String[] firstValues = firstValue.split(",");
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    String[] values = value.split(",");
                    // NOT_IN against a second IN stays compatible while some second item is not
                    // excluded by the first list, e.g. NOT_IN "1" with IN "1,2" keeps "2".
                    isConflict = Arrays.stream(values).anyMatch(val -> !Arrays.asList(firstValues).contains(val));
                    break;
                case EQUAL:
                    // A second EQUAL contradicts when its value is an item of the first NOT_IN
                    // list; second NOT_IN, NOT_EQUAL and null checks leave the pair compatible.
                    if (Arrays.asList(firstValues).contains(value)) {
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

    private boolean equalCompare(String firstValue, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    // The membership test is reversed from inCompare: here the second IN's list
                    // must hold the first EQUAL value.
                    if (!Arrays.asList(value.split(",")).contains(firstValue)) {
                        isConflict = false;
                    }
                    break;
                case NOT_IN:
                    if (Arrays.asList(value.split(",")).contains(firstValue)) {
                        isConflict = false;
                    }
                    break;
                case EQUAL:
                    if (!firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                case NOT_EQUAL:
                    if (firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                case IS_NULL:
                    // An EQUAL value can never satisfy a second IS_NULL.
                    isConflict = false;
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
        // Only a second IN or EQUAL is checked; any other operator leaves the pair compatible.
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    String[] values = value.split(",");
                    // Mirror of the single-item rule in inCompare: NOT_EQUAL "5" contradicts IN
                    // "5" but not IN "5,6".
                    if (values.length == 1 && value.equals(firstValue)) {
                        isConflict = false;
                    }
                    break;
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

    private boolean isNullCompare(List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                // IS_NULL contradicts any second IN, EQUAL or IS_NOT_NULL; a second NOT_IN,
                // NOT_EQUAL or IS_NULL leaves the pair compatible.
                case IN:
                case EQUAL:
                case IS_NOT_NULL:
                    isConflict = false;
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

    private boolean isNotNullCompare(List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                // IS_NOT_NULL contradicts only a second IS_NULL; every value-based operator is
                // taken as compatible.
                case IS_NULL:
                    isConflict = false;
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
