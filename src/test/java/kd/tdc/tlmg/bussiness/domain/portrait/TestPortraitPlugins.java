/*
 * Gives the checker tests a way to compare string conditions: the comparator here answers only for
 * parameters under ext., leaving every other parameter without an answer.
 */
package kd.tdc.tlmg.bussiness.domain.portrait;

import java.util.Objects;

import kd.sdk.tdc.tala.business.extpoint.portrait.CompareConditionEventArgs;
import kd.sdk.tdc.tala.business.extpoint.portrait.GetExtendedInputParamEventArgs;
import kd.sdk.tdc.tala.business.extpoint.portrait.IRuleConditionComparatorExtPlugin;
import kd.sdk.tdc.tala.business.extpoint.portrait.ITalentPortraitExtPlugin;

/**
 * Customer plug-ins, registered under META-INF/services: one adds the caller's "grade" as the input
 * parameter ext.grade; the other compares conditions of ext.* parameters by equal values.
 */
public final class TestPortraitPlugins {

    private TestPortraitPlugins() {
    }

    public static class ExtraInput implements ITalentPortraitExtPlugin {
        @Override
        public void onGetExtendedInputParam(GetExtendedInputParamEventArgs eventArgs) {
            // Without a grade entry nothing is added, so ext.grade is then absent rather than
            // null.
            if (eventArgs.getCustomParam().containsKey("grade")) {
                eventArgs.getExtendedInputParam().put("ext.grade", eventArgs.getCustomParam().get("grade"));
            }
        }
    }

    public static class ExtComparator implements IRuleConditionComparatorExtPlugin {
        @Override
        public void onCompare(CompareConditionEventArgs eventArgs) {
            // Only the first expression name on each side is read, which suits rules made of one
            // condition; both lists must be non-empty.
            String firstName = eventArgs.getFirstExpressionList().get(0);
            String secondName = eventArgs.getSecondExpressionList().get(0);
            // For parameters outside ext. no result is set, so the checker gets no answer; the
            // test on hrpi_employee.name expects KDBizException in that case.
            if (eventArgs.getFirstConditionNameMap().get(firstName).getParam().startsWith("ext.")) {
                eventArgs.setConflictResult(Objects.equals(eventArgs.getFirstConditionNameMap().get(firstName).getValue(),
                        eventArgs.getSecondConditionNameMap().get(secondName).getValue()));
            }
        }
    }
}
