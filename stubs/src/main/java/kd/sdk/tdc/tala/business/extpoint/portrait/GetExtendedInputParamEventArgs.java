/*
 * Stand-in for the SDK's event of ITalentPortraitExtPlugin: the caller's parameters in, the
 * extra rule-engine input parameters out.
 */
package kd.sdk.tdc.tala.business.extpoint.portrait;

import java.util.HashMap;
import java.util.Map;

public class GetExtendedInputParamEventArgs {

    private final Map<String, Object> customParam;
    private final Map<String, Object> extendedInputParam = new HashMap<>();

    public GetExtendedInputParamEventArgs(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public Map<String, Object> getExtendedInputParam() {
        return extendedInputParam;
    }
}
