/*
 * Stand-in for the SDK's extension point that compares rule conditions of a parameter type with
 * no built-in comparator.
 */
package kd.sdk.tdc.tala.business.extpoint.portrait;

public interface IRuleConditionComparatorExtPlugin {

    void onCompare(CompareConditionEventArgs eventArgs);
}
