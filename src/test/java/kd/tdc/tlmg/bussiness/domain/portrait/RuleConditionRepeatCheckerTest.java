/*
 * Checks when the rule-condition checker reports an earlier rule as repeating a new one. The
 * operator tables show that two conditions on one parameter count as a repeat when some value can
 * satisfy both, with list values compared item by item. The further tests cover expressions over
 * several parameters, unusable entries, and types that only customer plug-ins can compare.
 */
package kd.tdc.tlmg.bussiness.domain.portrait;

import static kd.tdc.tlmg.bussiness.TestRecords.condition;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.tdc.tlmg.bussiness.domain.portrait.configcheck.RuleConditionRepeatChecker;

class RuleConditionRepeatCheckerTest {

    private static final String ORG = "hrpi_empposorgrel.adminorg";

    /** Whether a rule "first" on one parameter is reported as repeating a rule "second". */
    private static boolean repeats(String type, String firstOperator, String firstValue, String secondOperator, String secondValue) {
        // The strings follow the pattern name|parameter|type|operator|value used throughout this
        // test, so both conditions sit on parameter p and each expression is the single name.
        RuleConditionInfo first = condition("a", "a|p|" + type + "|" + firstOperator + "|" + firstValue);
        RuleConditionInfo second = condition("b", "b|p|" + type + "|" + secondOperator + "|" + secondValue);
        // A non-empty result list counts as a repeat.
        return !new RuleConditionRepeatChecker().checkConditionIsRepeat(first, Collections.singletonList(second)).isEmpty();
    }

    @Test
    void booleanComparatorOperatorPairs() {
        assertTrue(repeats("boolean", "=", "true", "=", "true"));
        assertFalse(repeats("boolean", "=", "true", "=", "false"));
        assertFalse(repeats("boolean", "=", "true", "!=", "true"));
        // = true and != false both hold for true, so they repeat, while != true and = true share
        // no value.
        assertTrue(repeats("boolean", "=", "true", "!=", "false"));
        assertFalse(repeats("boolean", "!=", "true", "=", "true"));
        assertTrue(repeats("boolean", "!=", "true", "!=", "true"));
    }

    @Test
    void dynamicObjectComparatorOperatorPairs() {
        String type = "dynamicobject";
        // 1,2 and 2,3 share 2. in 1,2 and not in 1 also share 2, but not in 1,2 leaves nothing in
        // common.
        assertTrue(repeats(type, "in", "1,2", "in", "2,3"));
        assertFalse(repeats(type, "in", "1,2", "in", "3,4"));
        assertTrue(repeats(type, "in", "1,2", "not in", "1"));
        assertFalse(repeats(type, "in", "1,2", "not in", "1,2"));
        assertFalse(repeats(type, "in", "1,2", "=", "3"));
        assertFalse(repeats(type, "in", "5", "!=", "5"));
        // in 5,6 and != 5 share 6, while in 5 alone does not.
        assertTrue(repeats(type, "in", "5,6", "!=", "5"));
        assertFalse(repeats(type, "in", "1", "is null", ""));
        assertTrue(repeats(type, "not in", "1", "in", "1,2"));
        assertFalse(repeats(type, "not in", "1,2", "in", "1,2"));
        assertFalse(repeats(type, "not in", "1,2", "=", "2"));
        // An empty value satisfies not in 1, so not in and is null repeat in either order. in, =
        // and is not null never meet is null.
        assertTrue(repeats(type, "not in", "1", "is null", ""));
        assertTrue(repeats(type, "=", "2", "in", "1,2"));
        assertFalse(repeats(type, "=", "2", "not in", "2,3"));
        assertFalse(repeats(type, "=", "2", "=", "3"));
        assertFalse(repeats(type, "=", "2", "!=", "2"));
        assertFalse(repeats(type, "=", "2", "is null", ""));
        assertFalse(repeats(type, "!=", "5", "in", "5"));
        assertFalse(repeats(type, "!=", "5", "=", "5"));
        // != 5 and != 6 share any third value, such as 7.
        assertTrue(repeats(type, "!=", "5", "!=", "6"));
        assertFalse(repeats(type, "is null", "", "=", "1"));
        assertFalse(repeats(type, "is null", "", "is not null", ""));
        assertTrue(repeats(type, "is null", "", "not in", "1"));
        assertFalse(repeats("muldynamicobject", "is not null", "", "is null", ""));
        assertTrue(repeats("muldynamicobject", "is not null", "", "in", "1"));
        // 值按整项比较，不按子串
        assertFalse(repeats(type, "in", "12,13", "=", "2"));
        assertFalse(repeats(type, "in", "1", "in", "12,13"));
        assertFalse(repeats(type, "=", "2", "in", "12,13"));
        // 2 lies outside the single item 12, so not in 12 and = 2 repeat even though the text 12
        // contains the digit 2.
        assertTrue(repeats(type, "not in", "12", "=", "2"));
        assertTrue(repeats(type, "=", "2", "not in", "12"));
        assertTrue(repeats(type, "!=", "2", "in", "12"));
        assertTrue(repeats(type, "in", "12", "!=", "2"));
    }

    @Test
    void checkerGroupsExpressionsByParameter() {
        RuleConditionRepeatChecker checker = new RuleConditionRepeatChecker();
        RuleConditionInfo current = condition("(a or b) and c",
                "a|" + ORG + "|dynamicobject|=|10", "b|" + ORG + "|dynamicobject|=|20", "c|flag|boolean|=|true");
        // sameOrg shares org 20. otherOrg's 40 lies outside 10 and 20, and otherFlag agrees on org
        // 10 but wants flag false.
        RuleConditionInfo sameOrg = condition("x", "x|" + ORG + "|dynamicobject|in|20,30");
        RuleConditionInfo otherOrg = condition("x and y", "x|" + ORG + "|dynamicobject|=|40", "y|flag|boolean|=|true");
        RuleConditionInfo otherFlag = condition("x and y", "x|" + ORG + "|dynamicobject|=|10", "y|flag|boolean|=|false");
        // A rule on another parameter alone meets no contradiction, so it is reported.
        RuleConditionInfo otherParameterOnly = condition("z", "z|position|dynamicobject|=|7");
        // An expression with an unclosed bracket is not reported, and the null entry is passed
        // over without error.
        RuleConditionInfo unparsable = condition("x and (y", "x|" + ORG + "|dynamicobject|=|10", "y|flag|boolean|=|true");
        List<RuleConditionInfo> repeats = checker.checkConditionIsRepeat(current,
                Arrays.asList(sameOrg, otherOrg, otherFlag, otherParameterOnly, unparsable, null));
        // The results keep the order of the list passed in.
        assertEquals(Arrays.asList(sameOrg, otherParameterOnly), repeats);
    }

    @Test
    void typesWithoutComparatorGoToPlugins() {
        RuleConditionRepeatChecker checker = new RuleConditionRepeatChecker();
        // The string pair on ext.grade is decided by the test plug-in, which compares values: A
        // matches A but not B.
        RuleConditionInfo current = condition("a", "a|ext.grade|string|=|A");
        RuleConditionInfo same = condition("b", "b|ext.grade|string|=|A");
        RuleConditionInfo other = condition("b", "b|ext.grade|string|=|B");
        assertEquals(Collections.singletonList(same), checker.checkConditionIsRepeat(current, Arrays.asList(same, other)));

        // No plug-in answers for hrpi_employee.name, and the checker then throws KDBizException.
        RuleConditionInfo unanswered = condition("a", "a|hrpi_employee.name|string|=|Li");
        assertThrows(KDBizException.class, () -> checker.checkConditionIsRepeat(unanswered,
                Collections.singletonList(condition("b", "b|hrpi_employee.name|string|=|Li"))));
    }
}
