/*
 * Stand-in for the rule engine's parameter types, looked up by code.
 */
package kd.bos.ext.hr.ruleengine.enums;

import java.util.Arrays;

public enum ParamTypeEnum {
    STRING("string"),
    BOOLEAN("boolean"),
    DYNAMICOBJECT("dynamicobject"),
    MUL_DYNAMICOBJECT("muldynamicobject");

    private final String code;

    ParamTypeEnum(String code) {
        this.code = code;
    }

    public static ParamTypeEnum getEnum(String code) {
        return Arrays.stream(values()).filter(type -> type.code.equals(code)).findFirst().orElse(null);
    }
}
