/*
 * Chooses the built-in comparator for a parameter type, returning null when none exists so the
 * caller can fall back to an extension plugin.
 */
package kd.tdc.tlmg.bussiness.domain.portrait.configcheck;

import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.tdc.tlmg.bussiness.domain.portrait.comparator.RuleBooleanComparator;
import kd.tdc.tlmg.bussiness.domain.portrait.comparator.RuleDynamicObjectComparator;

public class RuleConditionComparatorFactory {

    public static IRuleConditionCommonComparator getRuleConditionComparator(String paramType) {
        ParamTypeEnum typeEnum = ParamTypeEnum.getEnum(paramType);
        IRuleConditionCommonComparator comparator = null;
        // Single and multi-valued object types share one comparator; each call creates a new
        // instance.
        switch (typeEnum) {
            case BOOLEAN:
                comparator = new RuleBooleanComparator();
                break;
            case MUL_DYNAMICOBJECT:
            case DYNAMICOBJECT:
                comparator = new RuleDynamicObjectComparator();
                break;
            default:
                break;
        }
        return comparator;
    }
}
