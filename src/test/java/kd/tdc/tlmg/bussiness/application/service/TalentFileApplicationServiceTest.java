/*
 * Checks the talent-file reads of the application service against records stored before each test:
 * employee 1 has files in orgs 30 and 31, and employee 2 has one file with data status 1 and one
 * with data status 0. The visibility test then changes the current user's flags, permitted orgs
 * and data rules step by step and checks what a query by employee ids returns.
 */
package kd.tdc.tlmg.bussiness.application.service;

import static kd.tdc.tlmg.bussiness.TestRecords.clear;
import static kd.tdc.tlmg.bussiness.TestRecords.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tlmg.bussiness.domain.talentfile.TalentFileQueryHelper;

class TalentFileApplicationServiceTest {

    private final TalentFileApplicationService service = new TalentFileApplicationService();
    private DynamicObject first;

    @BeforeEach
    void setUp() {
        // Users and permissions are cleared along with the files, so records stored by one test
        // cannot change what the next one sees.
        clear("tlmg_talentfile", "tdcs_talentfile", "tlmg_talentfileanchor", "bos_user", "perm_userorg", "perm_datarule");
        first = store("tlmg_talentfile", "employee", 1L, "datastatus", "1", "org", 30L, "level", "A");
        store("tlmg_talentfile", "employee", 1L, "datastatus", "1", "org", 31L, "level", "B");
        store("tlmg_talentfile", "employee", 2L, "datastatus", "1", "org", 30L, "level", "B");
        store("tlmg_talentfile", "employee", 2L, "datastatus", "0", "org", 30L, "level", "A");
        store("tdcs_talentfile", "employee", 1L, "source", "tdcs");
    }

    private List<Long> filesOf(Long... employeeIds) {
        // Encodes each returned file as org times 10 plus employee, so org 30 with employee 1
        // reads 301; the list keeps the service's order.
        return Arrays.stream(service.queryTalentFileByEmployeeIds(Arrays.asList(employeeIds)))
                .map(file -> file.getLong("org") * 10 + file.getLong("employee")).collect(Collectors.toList());
    }

    @Test
    void readsTalentFiles() {
        QFilter[] ofEmployee2 = {new QFilter("employee", "=", 2L)};
        long id = first.getLong("id");
        assertEquals(2L, service.loadDynamicObject(ofEmployee2).getLong("employee"));
        assertEquals("tdcs", service.loadDynamicObjectTdcs(new QFilter[]{new QFilter("employee", "=", 1L)}).getString("source"));
        assertEquals("A", service.queryOriginalOneById("level", id).getString("level"));
        assertEquals(30L, service.queryFilter("org", id).getLong("org"));
        // Of employee 2's two files, queryOne gives level B, that of the file with data status 1,
        // and an unmatched filter gives null.
        assertEquals("B", service.queryOne("level", ofEmployee2).getString("level"));
        assertNull(service.queryOne("level", new QFilter[]{new QFilter("employee", "=", 9L)}));
        // The count helper counts both files of employee 2, the one with data status 0 included.
        assertEquals(2, TalentFileQueryHelper.count(ofEmployee2));
    }

    @Test
    void talentFilesAsTheCurrentUserMaySee() {
        RequestContext.get().setCurrUserId(7L);
        store("bos_user", "id", 7L, "issuperuser", "1");
        // A superuser gets only three of the four files, with 302 once, although two files of
        // employee 2 sit in org 30.
        assertEquals(Arrays.asList(301L, 311L, 302L), filesOf(1L, 2L));

        // Without superuser or all-org rights, only files in the permitted org 30 remain.
        store("bos_user", "id", 7L, "issuperuser", "0", "allorgperm", "0");
        store("perm_userorg", "user", 7L, "org", 30L);
        assertEquals(Arrays.asList(301L, 302L), filesOf(1L, 2L));
        // A data rule of level = A on this entity narrows the result to 301.
        store("perm_datarule", "user", 7L, "entitynumber", "tlmg_talentfile", "property", "level", "cp", "=", "value", "A");
        assertEquals(Arrays.asList(301L), filesOf(1L, 2L));
        // The all-org right brings back no more files, since the level rule still applies.
        store("bos_user", "id", 7L, "issuperuser", "0", "allorgperm", "1");
        assertEquals(Arrays.asList(301L), filesOf(1L, 2L));
    }

    @Test
    void enabledAnchorsInIndexOrder() {
        // a3 is disabled, so only a2 (index 1) and a1 (index 3) come back, ordered by index rather
        // than by storage order.
        store("tlmg_talentfileanchor", "number", "a1", "index", 3, "enable", "1");
        store("tlmg_talentfileanchor", "number", "a2", "index", 1, "enable", "1");
        store("tlmg_talentfileanchor", "number", "a3", "index", 2, "enable", "0");
        assertEquals(Arrays.asList("a2", "a1"), Arrays.stream(new TalentFileAnchorApplicationService().query())
                .map(anchor -> anchor.getString("number")).collect(Collectors.toList()));
    }
}
