/*
 * Test helpers that play the host's part. record fills a DynamicObject from name/value pairs,
 * store also saves it under an entity name and returns the same object for use as a reference in
 * later records, and clear empties entities before a test. condition builds a RuleConditionInfo
 * from pipe-separated condition strings, and conditionText gives its Gson JSON, the form configs
 * keep in rulecondition.
 */
package kd.tdc.tlmg.bussiness;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The host's part in tests: stores records and builds rule conditions.
 */
public final class TestRecords {

    private TestRecords() {
    }

    /**
     * Pairs are read two at a time; an odd count throws on the last name.
     */
    public static DynamicObject record(Object... namesAndValues) {
        DynamicObject record = new DynamicObject();
        for (int index = 0; index < namesAndValues.length; index += 2) {
            record.set((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        return record;
    }

    public static DynamicObject store(String entityName, Object... namesAndValues) {
        DynamicObject record = record(namesAndValues);
        new HRBaseServiceHelper(entityName).save(new DynamicObject[]{record});
        return record;
    }

    /**
     * An empty QFilter array adds no condition, so tests call this to remove earlier records
     * before storing their own.
     */
    public static void clear(String... entityNames) {
        Arrays.stream(entityNames).forEach(name -> new HRBaseServiceHelper(name).deleteByFilter(new QFilter[0]));
    }

    /**
     * A condition is "name param type operator value", split on '|'.
     */
    public static RuleConditionInfo condition(String expression, String... conditions) {
        RuleConditionInfo info = new RuleConditionInfo();
        List<String> names = new ArrayList<>();
        List<ConditionInfo> conditionList = new ArrayList<>();
        for (String text : conditions) {
            // The -1 limit keeps trailing empty fields, so "c1|p|string|=|" yields five parts with
            // an empty value rather than four; fewer than four separators still throws at
            // parts[4].
            String[] parts = text.split("\\|", -1);
            ConditionInfo condition = new ConditionInfo();
            condition.setName(parts[0]);
            condition.setParam(parts[1]);
            condition.setParamType(parts[2]);
            condition.setOperators(parts[3]);
            condition.setValue(parts[4]);
            names.add(parts[0]);
            conditionList.add(condition);
        }
        // The expression string is set as given and is not checked against the condition names,
        // which are listed in argument order.
        info.setConditionExpressStr(expression);
        info.setConditionExpressList(names);
        info.setConditionList(conditionList);
        return info;
    }

    public static String conditionText(String expression, String... conditions) {
        return new Gson().toJson(condition(expression, conditions));
    }
}
