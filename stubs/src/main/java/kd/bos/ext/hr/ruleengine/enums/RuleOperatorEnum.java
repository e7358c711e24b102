/*
 * Stand-in for the rule engine's condition operators, looked up by code.
 */
package kd.bos.ext.hr.ruleengine.enums;

import java.util.Arrays;

public enum RuleOperatorEnum {
    EQUAL("="),
    NOT_EQUAL("!="),
    IN("in"),
    NOT_IN("not in"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null");

    private final String code;

    RuleOperatorEnum(String code) {
        this.code = code;
    }

    public static RuleOperatorEnum getEnum(String code) {
        return Arrays.stream(values()).filter(operator -> operator.code.equals(code)).findFirst().orElse(null);
    }
}
