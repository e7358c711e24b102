/*
 * Example: plays the host's part (stores a few records and rows), then calls some of the module's
 * jobs and prints what comes back.
 */
package kd.tdc.tlmg.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentFileAnchorApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;
import kd.tdc.tlmg.bussiness.domain.portrait.PortraitConfigServiceHelper;

public class TalentExample {

    public static void main(String[] args) {
        // The id set here is the id of the bos_user record stored on the next line, and the two
        // must agree for that record to describe the current user; that record carries issuperuser
        // "0" and allorgperm "1".
        RequestContext.get().setCurrUserId(7L);
        store("bos_user", "id", 7L, "issuperuser", "0", "allorgperm", "1");
        store("bos_org", "id", 1L, "number", "ROOT");
        // The index values run against storage order (a1 is 2, a2 is 1, a3 is 0), so the printed
        // order shows how query() orders anchors; a3 has enable "0" and the printout is labelled
        // as the enabled ones.
        store("tlmg_talentfileanchor", "number", "a1", "name", "Basic", "index", 2, "enable", "1");
        store("tlmg_talentfileanchor", "number", "a2", "name", "Career", "index", 1, "enable", "1");
        store("tlmg_talentfileanchor", "number", "a3", "name", "Hidden", "index", 0, "enable", "0");
        System.out.println("enabled anchors: " + Arrays.toString(Arrays.stream(new TalentFileAnchorApplicationService().query())
                .map(anchor -> anchor.getString("name")).toArray()));

        // two portrait configs of one scene, told apart by the employee's labour relation status
        DynamicObject scene = store("tlmg_confbizscene", "number", "promote", "name", "Promotion");
        PortraitConfigApplicationService configService = new PortraitConfigApplicationService();
        // Each pass stores one config for the promote scene and saves its rule, so the policy ends
        // with one rule per status; the second pass adds to the policy the first pass created.
        for (String status : new String[]{"1001", "1002"}) {
            // A single condition named c1 compares the employee's labour relation status with the
            // loop's status value; the expression string and expression list both name only c1.
            String condition = "{\"conditionExpressStr\":\"c1\",\"conditionExpressList\":[\"c1\"],\"conditionList\":[{\"name\":\"c1\","
                    + "\"param\":\"hrpi_empentrel.laborrelstatus\",\"paramType\":\"dynamicobject\",\"operators\":\"=\",\"value\":\"" + status + "\"}]}";
            DynamicObject config = store("tlmg_viewconfig", "number", "conf" + status, "bizscene", scene, "enable", "1",
                    "status", "C", "rulenumber", "rule" + status, "rulecondition", condition);
            Map<String, Object> saveRuleParams = new HashMap<>();
            // The id is read after store has saved the record, so the rule engine entry is tied to
            // the stored config.
            saveRuleParams.put("id", config.getString("id"));
            saveRuleParams.put("bizSceneNumber", "promote");
            // Both passes use scene number "promote", so both rules go under the same policy
            // number.
            saveRuleParams.put("policyNumber", configService.buildPolicyNumber("promote"));
            saveRuleParams.put("policyName", configService.buildPolicyName("promote", "Promotion"));
            saveRuleParams.put("ruleNumber", "rule" + status);
            saveRuleParams.put("ruleName", "rule " + status);
            saveRuleParams.put("ruleCondition", condition);
            // The configNumber is the value a successful match hands back. Here it is
            // "scheme-1001" for one rule and "scheme-1002" for the other.
            saveRuleParams.put("configNumber", "scheme-" + status);
            System.out.println("saved rule: " + configService.savePortraitConfigRuleToRuleEngine(saveRuleParams));
        }
        // The status record has id 1002 and number "1002". Employee 501's current relation points
        // to it, so the rule whose condition value is "1002" is the one that should match. The
        // printed result should then carry "scheme-1002".
        DynamicObject laborRelStatus = store("hbss_laborrelstatus", "id", 1002L, "number", "1002");
        store("hrpi_empentrel", "employee", 501L, "iscurrentdata", "1", "laborrelstatus", laborRelStatus);
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("sceneNumber", "promote");
        customParam.put("employee", 501L);
        System.out.println("portrait config of employee 501: " + PortraitConfigServiceHelper.matchPortraitSchemeId(customParam));

        // the personnel tables that the roster SQL reads
        DBRoute hr = new DBRoute("hr");
        // These rows go straight into the tables on the hr route with plain SQL, not through
        // HRBaseServiceHelper, because the roster queries read the tables directly.
        DB.execute(hr, "insert into t_hrpi_employee values (501, 'E501', 'Li Lei', '1'), (502, 'E502', 'Han Mei', '1')");
        DB.execute(hr, "insert into t_hrpi_empentrel values (1, 501, 1, 1002, '1'), (2, 502, 1, 1001, '1')");
        // The two position rows differ in their date column and last column; both carry 30, the
        // org queried below.
        DB.execute(hr, "insert into t_hrpi_empposorgrel values (9001, 501, '1010', '2999-12-31', 30, 40), "
                + "(9002, 502, '1010', '2001-01-31', 30, 41)");
        TalentManageApplicationService manageService = new TalentManageApplicationService();
        // No employee row has number E999, so only E501 can come back.
        System.out.println("hired employees by number: " + manageService.queryEmployeeInfoByNumber(Arrays.asList("E501", "E999")));
        System.out.println("current position relations in org 30: " + manageService.queryEmpposrelByAll(Collections.singleton(30L), "0"));
        System.out.println("licence units left: " + manageService.getCertCount());
    }

    /**
     * Takes alternating field names and values; an odd count throws ArrayIndexOutOfBoundsException
     * on the last name, and a non-String name throws ClassCastException. The same object is
     * returned after saving, so later records can point to it, as the configs do with scene.
     */
    private static DynamicObject store(String entityName, Object... namesAndValues) {
        DynamicObject record = new DynamicObject();
        for (int index = 0; index < namesAndValues.length; index += 2) {
            record.set((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        new HRBaseServiceHelper(entityName).save(new DynamicObject[]{record});
        return record;
    }
}
