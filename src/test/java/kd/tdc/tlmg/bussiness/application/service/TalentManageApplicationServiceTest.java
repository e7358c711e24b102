/*
 * Exercises the talent-manage application service against two stores: personnel rows written by
 * SQL into the hr route's tables, and platform records (job levels and grades, the current user's
 * permissions, import and talent-file records) kept through the test record helpers. The employee
 * filter is checked for how it turns level and grade sequence bounds into ids, and how the
 * ended-relation flag and the org permission narrow it. The other tests cover relation and
 * employee lookups, import records, the level and grade pickers and roster saves.
 */
package kd.tdc.tlmg.bussiness.application.service;

import static kd.tdc.tlmg.bussiness.TestRecords.clear;
import static kd.tdc.tlmg.bussiness.TestRecords.record;
import static kd.tdc.tlmg.bussiness.TestRecords.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.DynamicObjectDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tdc.tlmg.bussiness.domain.roster.service.TalentManageDomainService;

class TalentManageApplicationServiceTest {

    private static final DBRoute HR = new DBRoute("hr");
    private final TalentManageApplicationService service = new TalentManageApplicationService();

    /**
     * Employees 1 to 3 in org 30, 31 and 32; relation 11 of employee 1 has ended, 12 to 14 run on.
     */
    @BeforeEach
    void setUp() {
        // The tables are emptied before inserting because the hr database stays open across tests,
        // so an earlier test's rows would otherwise remain.
        Arrays.asList("t_hrpi_employee", "t_hrpi_empposorgrel", "t_hrpi_empentrel", "t_hrpi_empjobrel")
                .forEach(table -> DB.execute(HR, "delete from " + table));
        DB.execute(HR, "insert into t_hrpi_employee values (1, 'E1', 'Ann', '1'), (2, 'E2', 'Bob', '1'), (3, 'E3', 'Cid', '1'), (4, 'E4', 'Old', '0')");
        DB.execute(HR, "insert into t_hrpi_empentrel values (1, 1, 5, 1001, '1'), (2, 2, 5, 1002, '1'), (3, 3, 6, 1001, '0')");
        // Relation 11 has an end date in the past, and 15 belongs to employee 4, whose employee
        // row carries '0' where the others carry '1'.
        DB.execute(HR, "insert into t_hrpi_empposorgrel values (11, 1, '1010', '2000-01-01', 30, 40), (12, 1, '1010', '2999-12-31', 30, 41), "
                + "(13, 2, '1010', '2999-12-31', 31, 42), (14, 3, '1010', '2999-12-31', 32, 43), (15, 4, '1010', '2999-12-31', 30, 44)");
        DB.execute(HR, "insert into t_hrpi_empjobrel values (1, 1, 7, 0, 0, 0, 9, 101, 8, 201), (2, 2, 7, 0, 0, 0, 9, 103, 8, 202), "
                + "(3, 3, 7, 0, 0, 0, 9, 105, 8, 201)");
        clear("hbjm_joblevelhr", "hbjm_jobgradehr", "bos_user", "perm_userorg", "tlmg_importemployee", "tlmg_talentmanagelist",
                "tlmg_talentfile", "hrpi_empposorgrel", "haos_adminorghr");
        // Levels 101 to 105 get sequences 1 to 5 under scheme 9, and grades 201 and 202 get
        // sequences 1 and 2 under scheme 8. The filter's bounds are sequences, which it turns into
        // these ids.
        for (long level = 1; level <= 5; level++) {
            store("hbjm_joblevelhr", "id", 100 + level, "joblevelseq", (int) level, "joblevelscm", record("fbasedataid", 9L));
        }
        store("hbjm_jobgradehr", "id", 201L, "jobgradeseq", 1, "jobgradescm", record("fbasedataid", 8L));
        store("hbjm_jobgradehr", "id", 202L, "jobgradeseq", 2, "jobgradescm", record("fbasedataid", 8L));
        // User 7 is no superuser and may see org 30 only; the org-permission test starts from
        // this.
        RequestContext.get().setCurrUserId(7L);
        store("bos_user", "id", 7L, "issuperuser", "0", "allorgperm", "0");
        store("perm_userorg", "user", 7L, "org", 30L);
    }

    private static Set<Long> relations(List<Map<String, Object>> rows) {
        // Collects the empposrel values into a sorted set, so the assertions ignore row order and
        // duplicates.
        return rows.stream().map(row -> (Long) row.get("empposrel")).collect(Collectors.toCollection(TreeSet::new));
    }

    private static Set<Long> ids(Long... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    @Test
    void filterResolvesLevelAndGradeRangesToIds() {
        HashMap<String, Object> criteria = new HashMap<>();
        // Bounds 2 to 5 under scheme 9 keep relations 13 and 14. The job rows of employees 2 and 3
        // name levels 103 and 105 (sequences 3 and 5), while employee 1's names 101 (sequence 1).
        criteria.put("joblevelscm", 9L);
        criteria.put("lowjoblevel", 2);
        criteria.put("highjoblevel", 5);
        criteria.put("position", null);
        assertEquals(ids(13L, 14L), relations(service.getEmployeeByFilter(criteria, "0", false)));
        // The call removes both bound keys from the caller's map but keeps position, even with a
        // null value, so a map reused for a second call no longer carries its bounds.
        assertEquals(new HashSet<>(Arrays.asList("joblevelscm", "position")), criteria.keySet());

        HashMap<String, Object> grade = new HashMap<>();
        // A grade bound of at most sequence 1, with labour-relation status 1001 and the flag "",
        // gives both relations of employee 1, the ended 11 included.
        grade.put("highjobgrade", 1);
        grade.put("laborrelstatus", new ArrayList<>(Collections.singletonList(1001L)));
        assertEquals(ids(11L, 12L), relations(service.getEmployeeByFilter(grade, "", false)));

        HashMap<String, Object> noLevel = new HashMap<>();
        // No level has sequence 9 or more, so the result is empty even though every job row names
        // job 7.
        noLevel.put("lowjoblevel", 9);
        noLevel.put("job", new ArrayList<>(Collections.singletonList(7L)));
        assertTrue(service.getEmployeeByFilter(noLevel, "0", false).isEmpty());
    }

    @Test
    void filterKeepsToPermittedOrgsWhateverOrgsAreGiven() {
        HashMap<String, Object> criteria = new HashMap<>();
        criteria.put("job", new ArrayList<>(Collections.singletonList(7L)));
        // With the permission flag true and only org 30 permitted, job 7 gives relation 12 alone.
        assertEquals(ids(12L), relations(service.getEmployeeByFilter(criteria, "0", true)));

        criteria.put("adminorg", new ArrayList<>(Arrays.asList(30L, 31L)));
        // Org 31 is not permitted, so asking for orgs 30 and 31 changes nothing. An empty org list
        // acts as if no orgs were given.
        assertEquals(ids(12L), relations(service.getEmployeeByFilter(criteria, "0", true)));
        criteria.put("adminorg", new ArrayList<>());
        assertEquals(ids(12L), relations(service.getEmployeeByFilter(criteria, "0", true)));

        store("perm_userorg", "user", 7L, "org", 31L);
        criteria.put("adminorg", new ArrayList<>(Collections.singletonList(31L)));
        // Once org 31 is permitted, asking for it alone gives its relation 13.
        assertEquals(ids(13L), relations(service.getEmployeeByFilter(criteria, "0", true)));

        clear("perm_userorg");
        // With no permitted org the result is empty, not unfiltered.
        assertTrue(service.getEmployeeByFilter(criteria, "0", true).isEmpty());

        store("bos_user", "id", 7L, "issuperuser", "0", "allorgperm", "1");
        // With the all-org right, an empty criteria map gives relations 12, 13 and 14, leaving out
        // ended 11 and employee 4's 15.
        assertEquals(ids(12L, 13L, 14L), relations(service.getEmployeeByFilter(new HashMap<>(), "0", true)));
    }

    @Test
    void relationsByOrgsOrEmployees() {
        // The flag "" keeps ended relation 11 and "0" drops it. A null org set means every org,
        // yet relation 15 of employee 4 still does not appear.
        assertEquals(ids(11L, 12L), relations(service.queryEmpposrelByAll(Collections.singleton(30L), "")));
        assertEquals(ids(12L), relations(service.queryEmpposrelByAll(Collections.singleton(30L), "0")));
        assertEquals(ids(12L, 13L, 14L), relations(service.queryEmpposrelByAll(null, "0")));
        assertEquals(ids(12L, 13L), relations(service.queryEmpposrelByEmployeeId(new HashSet<>(Arrays.asList(1L, 2L)), "0")));
        // A null flag acts like "" and keeps ended relation 11.
        assertEquals(ids(11L, 12L), relations(service.queryEmpposrelByEmployeeId(Collections.singleton(1L), null)));
    }

    @Test
    void hiredEmployeesByNumber() {
        // Every requested number gets an entry, and an empty map stands for nothing found. E3 is
        // stored yet comes back empty, like the unknown E9.
        Map<String, Map<String, Object>> info = service.queryEmployeeInfoByNumber(Arrays.asList("E1", "E3", "E9"));
        assertEquals("Ann", info.get("E1").get("name"));
        assertEquals(1001L, info.get("E1").get("laborrelstatus"));
        assertTrue(info.get("E3").isEmpty());
        assertTrue(info.get("E9").isEmpty());
    }

    @Test
    void licenceGrantsNoUnits() {
        store("tlmg_talentfile", "employee", 1L);
        store("tlmg_talentfile", "employee", 2L);
        // The expected -2 goes with the two talent files stored just above.
        assertEquals(-2, service.getCertCount());
    }

    @Test
    void importListQueryAndDelete() {
        store("tlmg_importemployee", "employee", 1L, "batch", "b1");
        store("tlmg_importemployee", "employee", 2L, "batch", "b2");
        QFilter[] batch1 = {new QFilter("batch", "=", "b1")};
        assertEquals(1, service.queryImportEmployee("employee", batch1).length);
        // Deleting by the batch filter removes only b1's record. An empty filter array then
        // matches the b2 record that is left.
        service.deleteImportEmployeeByFilter(batch1);
        assertEquals(0, service.queryImportEmployee("employee", batch1).length);
        assertEquals(1, service.queryImportEmployee("employee", new QFilter[0]).length);
    }

    @Test
    void levelAndGradePickers() {
        // The model has level scheme 9, no grade scheme, a high level of sequence 4 and a low
        // grade of sequence 2; no low level or high grade is chosen.
        DynamicObject entity = record("joblevelscm", record("id", 9L), "jobgradescm", null,
                "highjoblevel", record("id", 104L, "joblevelseq", 4), "lowjobgrade", record("id", 202L, "jobgradeseq", 2));
        IDataModel model = new DynamicObjectDataModel(entity);

        BeforeF7SelectEvent lowLevel = new BeforeF7SelectEvent(new ListShowParameter());
        // Picking the low level limits the list to scheme 9 and to sequences up to the chosen high
        // level's 4, highest first.
        assertTrue(service.checkJobGradeAndLevel(lowLevel, model, "lowjoblevel"));
        ListFilterParameter filter = lowLevel.getFormShowParameter().getListFilterParameter();
        assertEquals("[joblevelscm.fbasedataid = 9, joblevelseq <= 4]", filter.getQFilters().toString());
        assertEquals("joblevelseq desc", filter.getOrderBy());

        BeforeF7SelectEvent highLevel = new BeforeF7SelectEvent(new ListShowParameter());
        service.checkJobGradeAndLevel(highLevel, model, "highjoblevel");
        // With no low level chosen, the high-level picker gets only the scheme filter.
        assertEquals(1, highLevel.getFormShowParameter().getListFilterParameter().getQFilters().size());

        BeforeF7SelectEvent grade = new BeforeF7SelectEvent(new ListShowParameter());
        // Without a grade scheme, the grade picker is cancelled and the call still returns true. A
        // field that is neither a level nor a grade gives false.
        assertTrue(service.checkJobGradeAndLevel(grade, model, "highjobgrade"));
        assertTrue(grade.isCancel());
        assertFalse(service.checkJobGradeAndLevel(new BeforeF7SelectEvent(new ListShowParameter()), model, "job"));

        // After both setters, the chosen high level and low grade read null.
        service.setLevelValue(model);
        service.setGradeValue(model);
        assertNull(model.getValue("highjoblevel"));
        assertNull(model.getValue("lowjobgrade"));
    }

    @Test
    void talentInfoOfPositionRelations() {
        store("hrpi_empposorgrel", "id", 12L, "adminorg", record("id", 30L));
        store("hrpi_empposorgrel", "id", 13L, "adminorg", record("id", 31L));
        store("haos_adminorghr", "id", 30L, "hrbu", 300L);
        // Admin org 30 of relation 12 has business unit 300, which comes back as org, with 30 as
        // the affiliated admin org. Org 31 has no such record, so 13 gets a null org, and unknown
        // 99 gets an empty map.
        Map<Long, Map<String, Object>> info = service.queryEmpPosOrgRelByEmpposrelIds(new HashSet<>(Arrays.asList(12L, 13L, 99L)));
        assertEquals(300L, info.get(12L).get("org"));
        assertEquals(30L, info.get(12L).get("affiliateadminorg"));
        assertNull(info.get(13L).get("org"));
        assertTrue(info.get(99L).isEmpty());

        store("tlmg_talentfile", "empposrel", 12L, "org", 300L, "affiliateadminorg", 30L, "empgroup", 1050L);
        // Relation 13 has no talent file, so its map is empty, and a null set gives an empty
        // result rather than an error.
        Map<Long, Map<String, Object>> files = service.getTalentFileInfoByEmpposrels(new HashSet<>(Arrays.asList(12L, 13L)));
        assertEquals(300L, files.get(12L).get("org"));
        assertTrue(files.get(13L).isEmpty());
        assertTrue(service.getTalentFileInfoByEmpposrels(null).isEmpty());
    }

    @Test
    void rosterRecords() {
        TalentManageDomainService domainService = new TalentManageDomainService();
        DynamicObject roster = domainService.generateEmptyDynamicObject();
        roster.set("employee", 1L);
        // Saving and then updating the same object leaves one record for employee 2 under the
        // saved id, so the update changes that record rather than adding one.
        domainService.save(new DynamicObject[]{roster});
        roster.set("employee", 2L);
        domainService.update(new DynamicObject[]{roster});
        assertEquals(2L, domainService.queryPkId(roster.getLong("id")).getLong("employee"));
        assertEquals(1, domainService.loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "=", 2L)}).length);
    }
}
