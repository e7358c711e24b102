/*
 * Stand-in for the SDK's extension point that adds rule-engine input parameters to a portrait match.
 */
package kd.sdk.tdc.tala.business.extpoint.portrait;

public interface ITalentPortraitExtPlugin {

    void onGetExtendedInputParam(GetExtendedInputParamEventArgs eventArgs);
}
