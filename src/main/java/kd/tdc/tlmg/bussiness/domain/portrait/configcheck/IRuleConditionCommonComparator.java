/*
 * Contract for deciding whether two groups of named conditions on one parameter can hold together,
 * returning false on contradiction.
 */
package kd.tdc.tlmg.bussiness.domain.portrait.configcheck;

import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;

public interface IRuleConditionCommonComparator {

    boolean compare(List<String> firstExpressionList, Map<String, ConditionInfo> firstConditionNameMap,
                    List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap);
}
