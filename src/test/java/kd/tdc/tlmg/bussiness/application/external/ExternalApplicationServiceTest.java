/*
 * Tests the read methods that ExternalApplicationService, HRApplicationService and
 * TDCSApplicationService offer over other modules' entities. Each test clears the entities it
 * uses, stores records with TestRecords, and asserts what the reads return. The cases cover
 * current-data flags, the current user's org permissions, query ordering, and status fields that
 * decide which records count. The employees helper turns results into sorted id lists, so
 * assertions do not depend on query order.
 */
package kd.tdc.tlmg.bussiness.application.external;

import static kd.tdc.tlmg.bussiness.TestRecords.clear;
import static kd.tdc.tlmg.bussiness.TestRecords.record;
import static kd.tdc.tlmg.bussiness.TestRecords.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

class ExternalApplicationServiceTest {

    private final ExternalApplicationService service = new ExternalApplicationService();

    /**
     * Reads a long at a field path, dotted paths included, from each record and sorts the values.
     */
    private static List<Long> employees(DynamicObject[] records, String path) {
        return Arrays.stream(records).map(one -> one.getLong(path)).sorted().collect(Collectors.toList());
    }

    @Test
    void otherModulesRecords() {
        clear("haos_adminorghr", "hrpi_empentrel", "hrpi_empcadre", "bos_org", "hbjm_joblevelhr", "hbjm_jobgradehr");
        store("haos_adminorghr", "id", 30L, "hrbu", 300L);
        // An empty list of org ids gives an empty list, not null.
        assertTrue(service.getHrBuByBusinessType(Collections.emptyList()).isEmpty());
        // Org 31 has no admin org record, so one map comes back, keyed "hrBuId".
        List<Map<String, Long>> hrBu = service.getHrBuByBusinessType(Arrays.asList(30L, 31L));
        assertEquals(1, hrBu.size());
        assertEquals(300L, hrBu.get(0).get("hrBuId"));

        // Employee 5 has two relation rows; only the one with iscurrentdata "1" ("now") is
        // expected back.
        store("hrpi_empentrel", "employee", 5L, "iscurrentdata", "0", "number", "old");
        store("hrpi_empentrel", "employee", 5L, "iscurrentdata", "1", "number", "now");
        // Here the employee is a nested record with id 5, while the relation rows above store a
        // plain long.
        store("hrpi_empcadre", "employee", record("id", 5L), "iscurrentdata", "1", "number", "cadre");
        assertEquals("now", service.getEmpentrel(5L).getString("number"));
        assertEquals("cadre", service.getCadreInfo(5L).getString("number"));
        assertNull(service.getCadreInfo(6L));

        store("bos_org", "id", 1L, "number", "ROOT");
        assertEquals("ROOT", service.getBosOrg(1L, "number").getString("number"));
        // For id 0 or null the test expects an object whose fields are null, not a null object,
        // since it reads fields off the result.
        assertNull(service.getBosOrg(0L, "number").getString("number"));
        assertNull(service.getBosOrg(null, "number").get("id"));

        store("hbjm_joblevelhr", "id", 101L, "joblevelseq", 1);
        store("hbjm_joblevelhr", "id", 102L, "joblevelseq", 2);
        store("hbjm_jobgradehr", "id", 201L, "jobgradeseq", 1);
        // Only ids of rows that meet the filter come back: joblevelseq >= 2 keeps 102 and drops
        // 101.
        assertEquals(Collections.singletonList(102L), service.queryJobLevelIds(new QFilter[]{new QFilter("joblevelseq", ">=", 2)}));
        assertEquals(Collections.singletonList(201L), service.queryJobGradeIds(new QFilter[]{new QFilter("jobgradeseq", "<=", 1)}));
    }

    @Test
    void adminOrgsOfTheCurrentUser() {
        clear("bos_user", "perm_userorg");
        RequestContext.get().setCurrUserId(8L);
        store("bos_user", "id", 8L, "allorgperm", "0");
        // With allorgperm "0" and no perm_userorg rows the result is an empty set.
        assertEquals(Collections.emptySet(), service.getAdminOrgSetByPermItem("tlmg", "tlmg_talentfile", "p", "org"));
        store("perm_userorg", "user", 8L, "org", 30L);
        // A duplicate row for org 30 and a row of user 9 for org 31 still give {30}: rows collapse
        // into a set and only the current user's rows count.
        store("perm_userorg", "user", 8L, "org", 30L);
        store("perm_userorg", "user", 9L, "org", 31L);
        assertEquals(Collections.singleton(30L), service.getAdminOrgSetByPermItem("tlmg", "tlmg_talentfile", "p", "org"));
        store("bos_user", "id", 8L, "allorgperm", "1");
        // With allorgperm "1" the result is null rather than a set, so callers must tell null
        // apart from an empty set.
        assertNull(service.getAdminOrgSetByPermItem("tlmg", "tlmg_talentfile", "p", "org"));
    }

    @Test
    void personnelReads() {
        clear("hrpi_employee", "hrpi_empposorgrel", "hrpi_empjobrel", "hrpi_perserlen");
        HRApplicationService hr = new HRApplicationService();
        DynamicObject ann = store("hrpi_employee", "id", 1L, "name", "Ann");
        store("hrpi_employee", "id", 2L, "name", "Bob");
        // Ann has three position rows: 11 current with startdate 2, 12 not current with startdate
        // 1, 13 current with startdate 3.
        store("hrpi_empposorgrel", "id", 11L, "employee", ann, "iscurrentversion", "1", "startdate", 2);
        store("hrpi_empposorgrel", "id", 12L, "employee", ann, "iscurrentversion", "0", "startdate", 1);
        store("hrpi_empposorgrel", "id", 13L, "employee", ann, "iscurrentversion", "1", "startdate", 3);
        store("hrpi_empjobrel", "employee", ann, "joblevel", 101L);
        store("hrpi_perserlen", "employee", ann, "comserviceyear", 3);
        store("hrpi_perserlen", "employee", ann, "comserviceyear", 4);
        QFilter[] ofAnn = {new QFilter("employee", "=", 1L)};

        assertEquals(101L, hr.empJobLevelQueryByFilter("joblevel", ofAnn)[0].getLong("joblevel"));
        // Rows 11, 12 and 13 all meet ofAnn, and 11 is expected.
        assertEquals(11L, hr.empPosOrgRelQueryOneByQFilter("id", ofAnn).getLong("id"));
        assertEquals("Bob", hr.employeeQueryByFilter("name", new QFilter[]{new QFilter("id", "=", 2L)}).get(0).getString("name"));
        // Descending startdate gives 13, 11, 12, and row 12 is included, so this query does not
        // filter on iscurrentversion.
        assertEquals(Arrays.asList(13L, 11L, 12L), Arrays.stream(hr.empPosOrgRelQueryByFilter("id", ofAnn, "startdate desc"))
                .map(one -> one.getLong("id")).collect(Collectors.toList()));
        assertEquals(12L, hr.empPosOrgRelQueryOriginByFilter("id", ofAnn, "startdate asc")[0].getLong("id"));
        assertEquals("Ann", hr.employeeQueryOneByFilter("name", new QFilter[]{new QFilter("id", "=", 1L)}).getString("name"));
        // Of ids 11, 12 and 13 only 11 and 13 come back, the rows with iscurrentversion "1".
        assertEquals(Arrays.asList(11L, 13L), hr.getEmpPosOrgRel(Arrays.asList(11L, 12L, 13L)).stream()
                .map(one -> one.getLong("id")).collect(Collectors.toList()));
        // Ann has two service-length rows, 3 and 4; the map keyed by employee id holds the one
        // with 3.
        assertEquals(3, hr.getPerserlen(Collections.singleton(1L)).get(1L).getLong("comserviceyear"));
        assertEquals("Bob", hr.listEmployees(Arrays.asList(2L, 3L)).get(0).get("name"));
        assertEquals(2, hr.listEmpEntRel(new HashSet<>(Collections.singleton(1L))).size());
    }

    @Test
    void cadreCertificateAndReviewRecords() {
        TDCSApplicationService tdcs = new TDCSApplicationService();
        Set<Long> employees = new HashSet<>(Arrays.asList(1L, 2L));
        clear("cadm_dismissbill", "cadm_tenure", "cadm_expedbill", "caqm_cerapplybill", "caqm_appealdeal", "tjga_cerapply", "oatr_reviewobject");
        store("cadm_dismissbill", "employee", 1L, "appointstatus", "1", "applykind", "20");
        store("cadm_dismissbill", "employee", 2L, "appointstatus", "1", "applykind", "10");
        store("cadm_tenure", "employee", 1L, "tenurestatus", "40");
        DynamicObject tenure = store("cadm_tenure", "employee", 2L, "tenurestatus", "10");
        store("cadm_expedbill", "tenure", tenure, "expedstatus", "30");
        DynamicObject cerApply = store("caqm_cerapplybill", "employee", 2L, "cerstatus", "20");
        store("caqm_cerapplybill", "employee", 1L, "cerstatus", "10");
        store("caqm_appealdeal", "cerapply", cerApply, "dealstatus", "20");
        store("tjga_cerapply", "employee", 1L, "assessstatus", "10");
        store("tjga_cerapply", "employee", 3L, "assessstatus", "10");
        store("oatr_reviewobject", "talentfile", record("employee", 1L), "reviewstatus", "A");
        store("oatr_reviewobject", "talentfile", record("employee", 2L), "reviewstatus", "C");

        // Both dismissal bills have appointstatus "1", so applykind decides: only employee 1's
        // bill is returned.
        assertEquals(Collections.singletonList(1L), employees(tdcs.getDismissBillInAppointByEmployee(employees), "employee"));
        // Of the two tenure rows only employee 2's comes back; the tenurestatus value decides
        // which.
        assertEquals(Collections.singletonList(2L), employees(tdcs.queryNonLeaveDataByEmployee(employees), "employee"));
        // The exped bill points to employee 2's tenure record, so the employee is read through
        // "tenure.employee".
        assertEquals(Collections.singletonList(2L), employees(tdcs.queryExpedDataByEmployee(employees), "tenure.employee"));
        assertEquals(Collections.singletonList(2L), employees(tdcs.getCerApplyByEmployee(employees), "employee"));
        // The appeal points to employee 2's certificate application, read through
        // "cerapply.employee".
        assertEquals(Collections.singletonList(2L), employees(tdcs.getAppealDealByEmployee(employees), "cerapply.employee"));
        // Employee 3's row is outside the requested set, so only employee 1 remains.
        assertEquals(Collections.singletonList(1L), employees(tdcs.getEmpApplyByEmployee(employees), "employee"));
        // The review objects differ only in reviewstatus; employee 2's row with "C" is the one
        // expected.
        assertEquals(Collections.singletonList(2L), employees(tdcs.getReviewObjectByEmployee(employees), "talentfile.employee"));
    }
}
