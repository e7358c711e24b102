/*
 * Tests PortraitConfigApplicationService together with PortraitConfigServiceHelper. Configs are
 * stored, their rule conditions are saved into brm_policy_edit as one policy per scene, and
 * matchPortraitSchemeId shows which config's scheme id employee 501 gets. setUp stores a root org,
 * the promote scene and the employee's current relation and cadre rows, and conditions read these
 * through paths such as hrpi_empentrel.laborrelstatus. A save must come before a match can
 * succeed. Enable, disable and delete then act on the saved entries, and a save with a new scene
 * moves the rule.
 */
package kd.tdc.tlmg.bussiness.application.service;

import static kd.tdc.tlmg.bussiness.TestRecords.clear;
import static kd.tdc.tlmg.bussiness.TestRecords.conditionText;
import static kd.tdc.tlmg.bussiness.TestRecords.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.domain.portrait.PortraitConfigQueryHelper;
import kd.tdc.tlmg.bussiness.domain.portrait.PortraitConfigServiceHelper;

class PortraitConfigApplicationServiceTest {

    private static final String STATUS = "hrpi_empentrel.laborrelstatus";
    private final PortraitConfigApplicationService service = new PortraitConfigApplicationService();
    private DynamicObject promote;
    private DynamicObject laborRelStatus;

    @BeforeEach
    void setUp() {
        // Entities are cleared before each test so policies and configs of one test cannot match
        // in another.
        clear("tlmg_confbizscene", "tlmg_viewconfig", "brm_policy_edit", "hrpi_empentrel", "hrpi_empcadre", "bos_org", "hrti_portraitview");
        store("bos_org", "id", 1L, "number", "ROOT");
        promote = store("tlmg_confbizscene", "number", "promote", "name", "Promotion");
        // Conditions compare against this record's id, read with getLong("id").
        laborRelStatus = store("hbss_laborrelstatus", "number", "S2");
        store("hrpi_empentrel", "employee", 501L, "iscurrentdata", "1", "laborrelstatus", laborRelStatus);
        store("hrpi_empcadre", "employee", 501L, "iscurrentdata", "1", "cadretype", "A");
    }

    /**
     * Status "C" is the state the match needs; the test below shows that "B" makes
     * isExistAuditConfig false and the match fail.
     */
    private DynamicObject config(DynamicObject scene, String ruleNumber, String condition) {
        return store("tlmg_viewconfig", "number", ruleNumber, "bizscene", scene, "enable", "1", "status", "C",
                "rulenumber", ruleNumber, "rulecondition", condition, "strschemeid", "scheme-" + ruleNumber);
    }

    /**
     * The configNumber is the config's strschemeid, which is what match returns when this rule
     * wins. The rule name is taken from the config number.
     */
    private Map<String, Object> save(DynamicObject config, String sceneNumber, String condition) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", config.getString("id"));
        params.put("bizSceneNumber", sceneNumber);
        params.put("policyNumber", service.buildPolicyNumber(sceneNumber));
        params.put("policyName", service.buildPolicyName(sceneNumber, sceneNumber));
        params.put("ruleNumber", config.getString("rulenumber"));
        params.put("ruleName", config.getString("number"));
        params.put("ruleCondition", condition);
        params.put("configNumber", config.getString("strschemeid"));
        return service.savePortraitConfigRuleToRuleEngine(params);
    }

    /**
     * Extra name/value pairs go into customParam beside scene and employee, giving conditions on
     * ext.* paths their input. A failed result becomes null.
     */
    private static Object match(Object... extra) {
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("sceneNumber", "promote");
        customParam.put("employee", 501L);
        for (int index = 0; index < extra.length; index += 2) {
            customParam.put((String) extra[index], extra[index + 1]);
        }
        HRMServiceResult result = PortraitConfigServiceHelper.matchPortraitSchemeId(customParam);
        return result.isSuccess() ? result.getData() : null;
    }

    /**
     * Returns rule numbers in entry order, which the assertions depend on; it reads the policy
     * loaded by number, so it is only called once a save for that scene has created the policy.
     */
    private List<String> ruleNumbers(String sceneNumber) {
        DynamicObject policy = new HRBaseServiceHelper("brm_policy_edit")
                .loadDynamicObject(new QFilter[]{new QFilter("number", "=", service.buildPolicyNumber(sceneNumber))});
        return policy.getDynamicObjectCollection("entryrulelist").stream()
                .map(rule -> rule.getString("rulenumber")).collect(Collectors.toList());
    }

    @Test
    void namesPolicyAfterTheSceneAsTheMatchLooksItUp() {
        assertEquals("tlmg_conf_promote", service.buildPolicyNumber("promote"));
        assertTrue(service.buildPolicyName("promote", "Promotion").contains("Promotion"));
    }

    @Test
    void savedRulesMatchEmployeesAndFollowEnableDisableDelete() {
        long statusId = laborRelStatus.getLong("id");
        // Both conditions hold for employee 501: the first needs status equal to the stored id,
        // and the second needs status in (id, 9) and cadre type "A".
        String first = conditionText("c1", "c1|" + STATUS + "|dynamicobject|=|" + statusId);
        String second = conditionText("c1 and c2", "c1|" + STATUS + "|dynamicobject|in|" + statusId + ",9",
                "c2|hrpi_empcadre.cadretype|string|=|A");
        DynamicObject configA = config(promote, "ruleA", first);
        DynamicObject configB = config(promote, "ruleB", second);
        // No rule has been saved yet, so the match fails and the scheme id lookup yields an empty
        // string.
        assertNull(match());
        assertEquals("", PortraitConfigServiceHelper.getPortraitConfigSchemeId(501L, "promote"));

        // new policy, then a new rule in the existing policy
        Map<String, Object> result = save(configA, "promote", first);
        assertEquals(true, result.get("success"));
        save(configB, "promote", second);
        assertEquals(Arrays.asList("ruleA", "ruleB"), ruleNumbers("promote"));
        // Both rules hold and ruleA, the first entry, wins, giving scheme-ruleA.
        assertEquals("scheme-ruleA", match());
        assertEquals("scheme-ruleA", PortraitConfigServiceHelper.getPortraitConfigSchemeId(501L, "promote"));

        // an updated rule keeps its entry
        configA.set("strschemeid", "scheme-A2");
        // Saving the same config id again updates its entry rather than adding one, so the list
        // stays ruleA, ruleB and the new scheme id scheme-A2 is returned.
        save(configA, "promote", first);
        assertEquals(Arrays.asList("ruleA", "ruleB"), ruleNumbers("promote"));
        assertEquals("scheme-A2", match());

        DynamicObject[] configs = {configA};
        service.disablePortraitConfigRule(configs);
        // With ruleA disabled ruleB is the only rule that holds; after enabling, ruleA wins again.
        assertEquals("scheme-ruleB", match());
        service.enablePortraitConfigRule(configs);
        assertEquals("scheme-A2", match());
        service.deletePortraitConfigRule(configs);
        assertEquals(Collections.singletonList("ruleB"), ruleNumbers("promote"));
        assertNull(service.queryPortraitPolicyRule("tlmg_conf_promote", "ruleA"));
        // An empty array and null both give empty results rather than throwing.
        assertTrue(service.deletePortraitConfigRule(new DynamicObject[0]).isEmpty());
        assertTrue(service.enablePortraitConfigRule(null).isEmpty());
    }

    @Test
    void changedSceneDeletesTheOldRuleFirst() {
        String condition = conditionText("c1", "c1|hrpi_empcadre.cadretype|string|=|A");
        DynamicObject configA = config(promote, "ruleA", condition);
        save(configA, "promote", condition);
        DynamicObject transfer = store("tlmg_confbizscene", "number", "transfer", "name", "Transfer");
        // Saving with a different scene number removes the rule from the promote policy before
        // adding it under transfer; the record's bizscene is updated afterwards for the list
        // lookup below.
        save(configA, "transfer", condition);
        configA.set("bizscene", transfer);

        assertEquals(Collections.emptyList(), ruleNumbers("promote"));
        assertEquals(Collections.singletonList("ruleA"), ruleNumbers("transfer"));
        DynamicObject policy = service.queryPortraitPolicy("tlmg_conf_transfer");
        DynamicObject rule = service.queryPortraitPolicyRule("tlmg_conf_transfer", "ruleA");
        // The rule row found by policy and rule number carries the policy's own id, while entry
        // ids sit under entryrulelist.id.
        assertEquals(policy.getLong("id"), rule.getLong("id"));
        assertEquals(1, service.listPortraitPolicyRulesByListEntity(new DynamicObject[]{configA}).size());
        // The policy's business unit entry holds 1, the root org id stored in setUp.
        assertEquals(1L, new ExternalApplicationService().queryPolicyById(policy.getLong("id")).getLong("entrybulist.entitybu"));
    }

    @Test
    void matchFailsWithoutSceneOrAuditedConfigAndTakesPluginInput() {
        String condition = conditionText("g", "g|ext.grade|string|=|P7");
        DynamicObject configA = config(promote, "ruleA", condition);
        save(configA, "promote", condition);
        // The ext.grade condition reads the "grade" value passed in customParam: P7 matches and P6
        // does not.
        assertEquals("scheme-ruleA", match("grade", "P7"));
        assertNull(match("grade", "P6"));
        assertTrue(PortraitConfigServiceHelper.isExistAuditConfig("promote"));

        configA.set("status", "B");
        assertFalse(PortraitConfigServiceHelper.isExistAuditConfig("promote"));
        assertNull(match("grade", "P7"));
        assertFalse(PortraitConfigServiceHelper.isExistScene("retire"));
        assertEquals("", PortraitConfigServiceHelper.getPortraitConfigSchemeId(501L, "retire"));
    }

    @Test
    void repeatCheckComparesEnabledConfigsOfTheSceneOnly() {
        // ruleA (org = 10) is checked against the rest. ruleB (10 or 20) overlaps it and ruleC
        // (30) does not. ruleD is disabled and ruleE belongs to another scene.
        String org10 = "o|hrpi_empposorgrel.adminorg|dynamicobject|=|10";
        DynamicObject current = config(promote, "ruleA", conditionText("o", org10));
        DynamicObject clash = config(promote, "ruleB", conditionText("o", "o|hrpi_empposorgrel.adminorg|dynamicobject|in|10,20"));
        config(promote, "ruleC", conditionText("o", "o|hrpi_empposorgrel.adminorg|dynamicobject|=|30"));
        config(promote, "ruleD", conditionText("o", org10)).set("enable", "0");
        config(store("tlmg_confbizscene", "number", "transfer"), "ruleE", conditionText("o", org10));

        // The query spans both scenes and finds 4 configs: A, B, C and E, with D left out as
        // disabled.
        assertEquals(4, service.queryEnablePortraitConfig(Arrays.asList("promote", "transfer")).size());
        List<DynamicObject> repeats = service.validateRepeatRuleConditionConfig(current);
        // Only ruleB is reported: A is the current config itself, C does not overlap, D is
        // disabled and E is in another scene.
        assertEquals(Collections.singletonList(clash.getLong("id")),
                repeats.stream().map(config -> config.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void configLookupsByIdAndSchemeIds() {
        DynamicObject configA = config(promote, "ruleA", null);
        // ruleB now shares ruleA's scheme id, so a lookup by that id finds two configs.
        config(promote, "ruleB", null).set("strschemeid", "scheme-ruleA");
        config(promote, "ruleC", null);

        assertTrue(service.isExistsConfig(configA.getLong("id")));
        assertFalse(service.isExistsConfig(-1L));
        assertEquals(2, service.queryConfigBySchemeIds("id", Collections.singletonList("scheme-ruleA")).length);
        assertEquals(Arrays.asList("scheme-ruleA", "scheme-ruleC"),
                PortraitConfigServiceHelper.getPortraitConfigSchemeIds(Arrays.asList("scheme-ruleA", "scheme-ruleC")));
        assertEquals("ruleA", PortraitConfigQueryHelper.queryConfigById("number", configA.getLong("id")).getString("number"));
    }

    @Test
    void portraitViewsAndShowParameters() {
        store("hrti_portraitview", "bizscene", "promote", "scheme", "s1");
        store("hrti_portraitview", "bizscene", "promote", "scheme", "s2");
        store("hrti_portraitview", "bizscene", "transfer", "scheme", "s3");
        store("hrti_portraitview", "bizscene", "transfer", "scheme", "s4");
        HRBaseServiceHelper views = new HRBaseServiceHelper("hrti_portraitview");

        // Only promote rows other than s1 are removed, so s2 goes and the count drops from 4 to 3;
        // transfer rows stay.
        service.deleteOthersExceptScheme("promote", "s1");
        assertEquals(3, views.count("hrti_portraitview", new QFilter[0]));
        service.deleteScheme("s1");
        assertFalse(views.isExists(new QFilter[]{new QFilter("scheme", "=", "s1")}));
        service.batchDeleteScheme(Arrays.asList("s3", "s4"));
        assertEquals(0, views.count("hrti_portraitview", new QFilter[0]));

        Map<String, Object> customParam = Collections.singletonMap("scheme", "s9");
        HRMServiceResult setting = service.getOpenPortraitSettingShowParameter(customParam);
        assertEquals("s9", ((BaseShowParameter) setting.getData()).getCustomParam("scheme"));

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("talentfile", 88L);
        paramMap.put("source", "roster");
        // The talentfile value becomes the form's primary key, other entries become custom
        // parameters, and the form is tlmg_talentfile.
        BaseShowParameter talentForm = (BaseShowParameter) PortraitConfigServiceHelper.showTalentForm(paramMap).getData();
        assertEquals(88L, talentForm.getPkId());
        assertEquals("roster", talentForm.getCustomParam("source"));
        assertEquals("tlmg_talentfile", talentForm.getFormId());
    }
}
