/*
 * Stand-in for the rule engine's single condition: a named test of one parameter (entity.field).
 */
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionInfo {

    private String name;
    private String param;
    private String paramType;
    private String operators;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
