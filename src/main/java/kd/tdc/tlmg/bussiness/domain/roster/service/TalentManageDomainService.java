/*
 * Reads and writes talent-roster records and builds raw SQL over the HR personnel tables to find
 * position-relation rows (id and employee id) matching caller-supplied criteria. FIELD_SQL_MAP is
 * shared by the query builders: each key names a criterion and gives the join group it needs plus
 * the WHERE fragment that a value list or id is appended to. queryEmployeeByFilter is the general
 * path: it runs dealLevelGradeSql first, which turns job level/grade ranges into concrete id lists
 * and removes the range entries from the caller's map, then walks the remaining entries to add
 * joins and conditions, and finally limits the result to permitted admin orgs. Every query is
 * logged and then run on the "hr" route.
 */
package kd.tdc.tlmg.bussiness.domain.roster.service;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人员盘点库领域服务
 */
public class TalentManageDomainService {

    private static final Log LOGGER = LogFactory.getLog(TalentManageDomainService.class);

    /**
     * Repository for the tlmg_talentmanagelist entity, used by the load, save, update and
     * empty-object methods below.
     */
    private static final HRBaseServiceHelper TALENTMANAGE_REPOSITORY = new HRBaseServiceHelper("tlmg_talentmanagelist");

    /**
     * Repository for the tlmg_importemployee entity, used only by queryImportEmployee and
     * deleteImportEmployeeByFilter.
     */
    private static final HRBaseServiceHelper IMPORTEMPLOYEE_REPOSITORY = new HRBaseServiceHelper("tlmg_importemployee");

    /**
     * Maps a criterion name to (join group key, WHERE fragment); fragments without an operator are
     * completed by appendIn, and the join group key tells queryEmployeeByFilter which extra table
     * join the fragment's alias needs.
     */
    private static final Map<String, Pair<String, String>> FIELD_SQL_MAP;

    static {
        ImmutableMap.Builder<String, Pair<String, String>> mapBuilder = new ImmutableMap.Builder<>();
        mapBuilder.put("laborreltype", Pair.of("empentrelSql", " and t2.flaborreltypeid "));
        mapBuilder.put("laborrelstatus", Pair.of("empentrelSql", " and t2.flaborrelstatusid "));
        mapBuilder.put("adminorg", Pair.of("posOrgJoinSql", " and t0.fadminorgid "));
        mapBuilder.put("position", Pair.of("posOrgJoinSql", " and t0.fpositionid "));
        mapBuilder.put("job", Pair.of("jobRelJoinSql", " and t4.fjobid "));
        mapBuilder.put("jobseq", Pair.of("jobRelJoinSql", " and t4.fjobseqid "));
        mapBuilder.put("jobfamily", Pair.of("jobRelJoinSql", " and t4.fjobfamilyid "));
        mapBuilder.put("jobclass", Pair.of("jobRelJoinSql", " and t4.fjobclassid "));
        // Ends in "= " because a single Long value is concatenated straight after it in
        // queryEmployeeByFilter, e.g. 5 gives " and t4.fjoblevelscmid = 5".
        mapBuilder.put("joblevelscm", Pair.of("jobRelJoinSql", " and t4.fjoblevelscmid = "));
        mapBuilder.put("joblevel", Pair.of("jobRelJoinSql", " and t4.fjoblevelid "));
        mapBuilder.put("jobgradescm", Pair.of("jobRelJoinSql", " and t4.fjobgradescmid = "));
        mapBuilder.put("jobgrade", Pair.of("jobRelJoinSql", " and t4.fjobgradeid "));
        mapBuilder.put("employee", Pair.of("employeeSql", " and t1.fid "));
        mapBuilder.put("number", Pair.of("employeeSql", " and t1.fempnumber "));
        // Not a field but the opName "0" switch: its %s is filled with today's date as yyyy-MM-dd,
        // keeping only relations whose end date is later than today.
        mapBuilder.put("0", Pair.of("posOrgJoinSql", " and t0.fenddate > '%s' "));
        FIELD_SQL_MAP = mapBuilder.build();
    }

    public DynamicObject queryPkId(Object pkId) {
        return TALENTMANAGE_REPOSITORY.queryOne(pkId);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return TALENTMANAGE_REPOSITORY.loadDynamicObjectArray(filters);
    }

    public void save(DynamicObject[] dynamicObjects) {
        TALENTMANAGE_REPOSITORY.save(dynamicObjects);
    }

    public void update(DynamicObject[] dynamicObjects) {
        TALENTMANAGE_REPOSITORY.update(dynamicObjects);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return TALENTMANAGE_REPOSITORY.generateEmptyDynamicObject();
    }

    /**
     * Builds "select ... from t_hrpi_empposorgrel t0 left join t_hrpi_employee t1 ... where ...",
     * keeping rows whose position status is '1010' and whose employee row is the current version.
     */
    public DataSet queryEmpposrelByEmployeeId(Set<Long> employeeIds, String opName) {
        String headSelectSql = "select t0.fid empposrel , t0.femployeeid employee from t_hrpi_empposorgrel t0";
        String dayStr = HRDateTimeUtils.format(HRDateTimeUtils.getNowDate(), "yyyy-MM-dd");
        String whereSql = "where t0.fposstatus = '1010' and t1.fiscurrentversion = '1'";
        String employeeSelectSql = "left join t_hrpi_employee t1 on t0.femployeeid = t1.fid ";
        SqlBuilder joinHalfSql = new SqlBuilder();
        joinHalfSql.append(headSelectSql, new Object[0]).append(employeeSelectSql, new Object[0]);
        SqlBuilder whereHalfSql = new SqlBuilder();
        whereHalfSql.append(whereSql, new Object[0]);
        // Any other opName, including null, skips the end-date condition, so ended relations are
        // returned too.
        if ("0".equals(opName)) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get(opName);
            whereHalfSql.append(String.format(sqlPair.getValue(), dayStr), new Object[0]);
        }
        // A null or empty set adds no employee condition, so the query then covers all matching
        // relations.
        if (!CollectionUtils.isEmpty(employeeIds)) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get("employee");
            whereHalfSql.appendIn(sqlPair.getValue(), employeeIds.toArray());
        }
        // The WHERE part is built separately and appended last so that joins can be added before
        // it regardless of when conditions are known.
        joinHalfSql.appendSqlBuilder(whereHalfSql).append(";", new Object[0]);
        LOGGER.info(
            MessageFormat.format("TalentManageQueryEmpposrelByEmployeeId##final query sql: {0}", joinHalfSql.toString()));
        return DB.queryDataSet("TalentManageQueryEmpposrelByEmployeeId", new DBRoute("hr"), joinHalfSql);
    }

    /**
     * Returns id, employee number, name and labour-relation status for current-version employees
     * joined to their current labour-relation row, optionally limited to the given employee
     * numbers.
     */
    public DataSet queryIsHiredEmployeeByNumber(Collection<String> numbers) {
        String employeeSelectSql = "select t1.fid as id, t1.fempnumber as empnumber, t1.fname as name , t2.flaborrelstatusid as laborrelstatus from t_hrpi_employee t1 left join t_hrpi_empentrel t2 on t1.fid = t2.femployeeid ";
        String headWhereSql = "where t1.fiscurrentversion = '1' and t2.fiscurrentdata = '1' ";
        SqlBuilder joinHalfSql = new SqlBuilder();
        joinHalfSql.append(employeeSelectSql, new Object[0]).append(headWhereSql, new Object[0]);
        // With no numbers, every current employee with a current labour-relation row is returned.
        if (!CollectionUtils.isEmpty(numbers)) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get("number");
            joinHalfSql.appendIn(sqlPair.getValue(), numbers.toArray());
        }
        LOGGER.info(
            MessageFormat.format("TalentManageQueryEmployeeByNumber##final query sql: {0}", joinHalfSql.toString()));
        return DB.queryDataSet("TalentManageQueryEmployeeByNumber", new DBRoute("hr"), joinHalfSql);
    }

    /**
     * Same query shape as queryEmpposrelByEmployeeId, but the optional restriction is on the
     * relation's admin org instead of the employee id.
     */
    public DataSet queryEmpposrelByAll(Set<Long> adminOrgSet, String opName) {
        String headSelectSql = "select t0.fid empposrel , t0.femployeeid employee from t_hrpi_empposorgrel t0";
        String dayStr = HRDateTimeUtils.format(HRDateTimeUtils.getNowDate(), "yyyy-MM-dd");
        String headWhereSql = "where t0.fposstatus = '1010' and t1.fiscurrentversion = '1' ";
        String employeeSelectSql = "left join t_hrpi_employee t1 on t0.femployeeid = t1.fid ";
        SqlBuilder joinHalfSql = new SqlBuilder();
        joinHalfSql.append(headSelectSql, new Object[0]).append(employeeSelectSql, new Object[0]);
        SqlBuilder whereHalfSql = new SqlBuilder();
        whereHalfSql.append(headWhereSql, new Object[0]);
        if ("0".equals(opName)) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get(opName);
            whereHalfSql.append(String.format(sqlPair.getValue(), dayStr), new Object[0]);
        }
        if (!CollectionUtils.isEmpty(adminOrgSet)) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get("adminorg");
            whereHalfSql.appendIn(sqlPair.getValue(), adminOrgSet.toArray());
        }
        joinHalfSql.appendSqlBuilder(whereHalfSql).append(";", new Object[0]);
        LOGGER.info(MessageFormat.format("TalentManageQueryEmployeeByAll##final query sql: {0}", joinHalfSql.toString()));
        return DB.queryDataSet("TalentManageQueryEmployeeByAll", new DBRoute("hr"), joinHalfSql);
    }

    /**
     * Values in propertyValueMap may be a List of ids (an IN condition when not empty), a Long
     * (appended as a literal), or null (skipped); any other type adds the join but no condition.
     * The map is changed in place because the job level/grade range entries are removed.
     */
    public DataSet queryEmployeeByFilter(HashMap<String, Object> propertyValueMap, String opName, boolean isCheckPerm) {
        ExternalApplicationService externalApplicationService = new ExternalApplicationService();
        Set<Long> adminOrgSet = null;
        // Without permission checking the set stays null, as for a user with all-org permission:
        // no admin-org scope is added. An empty permitted set means no org at all.
        if (isCheckPerm) {
            adminOrgSet = externalApplicationService.getAdminOrgSetByPermItem("tlmg", "tlmg_talentfile",
                "47150e89000000ac", "affiliateadminorg");
        }
        String headSelectSql = "select t0.fid empposrel , t0.femployeeid employee from t_hrpi_empposorgrel t0";
        String employeeSelectSql = "left join t_hrpi_employee t1 on t0.femployeeid = t1.fid ";
        String dayStr = HRDateTimeUtils.format(HRDateTimeUtils.getNowDate(), "yyyy-MM-dd");
        String headWhereSql = "where t0.fposstatus = '1010' and t1.fiscurrentversion = '1' ";
        String empentrelSelectSql = "join t_hrpi_empentrel t2 on t1.fid = t2.femployeeid and t2.fiscurrentdata = '1' ";
        String jobRelJoinSql = " join t_hrpi_empjobrel t4 on t1.fid = t4.femployeeid ";
        boolean empentrelFlag = false;
        boolean adminOrgFlag = false;
        boolean posOrgJoin = false;
        boolean jobRelJoin = false;
        SqlBuilder joinHalfSql = new SqlBuilder();
        joinHalfSql.append(headSelectSql, new Object[0]).append(employeeSelectSql, new Object[0]);
        SqlBuilder whereHalfSql = new SqlBuilder();
        whereHalfSql.append(headWhereSql, new Object[0]);
        if ("0".equals(opName)) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get(opName);
            whereHalfSql.append(String.format(sqlPair.getValue(), dayStr), new Object[0]);
        }
        // Must run before the loop: it removes the range entries and may already append the t4
        // join, and the returned flag stops the loop from appending that join a second time.
        jobRelJoin = dealLevelGradeSql(propertyValueMap, jobRelJoinSql, jobRelJoin, joinHalfSql, whereHalfSql);
        for (Map.Entry<String, Object> entry : propertyValueMap.entrySet()) {
            String field = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // 任职经历人员范围管控,根据行政组织和员工范围
            if (adminOrgSet != null) {
                // With a permitted set, only a non-empty "adminorg" list that lies wholly within it
                // sets the flag, so that list is used in place of the permission scope; any other
                // criterion leaves the scope to be added after the loop.
                if (StringUtils.equals("adminorg", field) && !adminOrgFlag && value instanceof List
                    && !((List<?>) value).isEmpty() && adminOrgSet.containsAll((List<?>) value)) {
                    // 用filter就全有
                    adminOrgFlag = true;
                }
            } else {
                adminOrgFlag = true;
            }
            // Keys not in FIELD_SQL_MAP, such as removed range fields, add nothing, but they have
            // already counted toward adminOrgFlag above.
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get(field);
            if (sqlPair == null) {
                continue;
            }
            // The labour-relation join is appended once, on the first criterion that needs alias
            // t2.
            if (!empentrelFlag && StringUtils.equals(sqlPair.getKey(), "empentrelSql")) {
                empentrelFlag = true;
                joinHalfSql.append(empentrelSelectSql, new Object[0]);
            }
            if (!posOrgJoin && StringUtils.equals(sqlPair.getKey(), "posOrgJoinSql")) {
                posOrgJoin = true;
            }
            if (!jobRelJoin && StringUtils.equals(sqlPair.getKey(), "jobRelJoinSql")) {
                jobRelJoin = true;
                joinHalfSql.append(jobRelJoinSql, new Object[0]);
            }
            // The value is cast to ArrayList, so a List of another implementation fails here with
            // a ClassCastException; an empty list adds no condition.
            if (value instanceof List) {
                ArrayList<Long> collection = (ArrayList) value;
                if (collection.size() != 0) {
                    whereHalfSql.appendIn(sqlPair.getValue(), collection.toArray());
                }
            } else if (value instanceof Long) {
                Long id = (Long)value;
                whereHalfSql.append(sqlPair.getValue(), new Object[0]).append("" + id, new Object[0]);
            }
        }
        // 范围管控,默认行政组织
        if (!adminOrgFlag && adminOrgSet != null) {
            // Reached when no admin-org criterion replaced the permitted set, e.g. permitted {10,
            // 20} with only "job" given adds "and t0.fadminorgid in (10, 20)". With no non-null
            // values at all the flag stays false, so this also runs when the set is empty and then
            // matches no row.
            Pair<String, String> adminOrgSqlPair = FIELD_SQL_MAP.get("adminorg");
            whereHalfSql.appendIn(adminOrgSqlPair.getValue(), adminOrgSet.toArray());
        }
        joinHalfSql.appendSqlBuilder(whereHalfSql).append(";", new Object[0]);
        LOGGER.info(MessageFormat.format("TalentManageDomainService##final query sql: {0}", joinHalfSql.toString()));
        return DB.queryDataSet("TalentManageDomainService", new DBRoute("hr"), joinHalfSql);
    }

    /**
     * Adds IN conditions on t4 for the job level and grade ids resolved by getLevelGradeIdMap, and
     * appends the t4 join when either list was resolved. A resolved but empty id list matches no
     * row.
     */
    private boolean dealLevelGradeSql(HashMap<String, Object> propertyValueMap, String jobRelJoinSql, boolean jobRelJoin,
        SqlBuilder joinHalfSql, SqlBuilder whereHalfSql) {
        Map<String, List<Long>> levelGradeIdMap = getLevelGradeIdMap(propertyValueMap);
        List<Long> jobLevelIds = levelGradeIdMap.get("joblevel");
        List<Long> jobGradeIds = levelGradeIdMap.get("jobgrade");
        if (jobLevelIds != null) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get("joblevel");
            whereHalfSql.appendIn(sqlPair.getValue(), jobLevelIds.toArray());
            jobRelJoin = true;
        }
        if (jobGradeIds != null) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get("jobgrade");
            whereHalfSql.appendIn(sqlPair.getValue(), jobGradeIds.toArray());
            jobRelJoin = true;
        }
        // The flag passed in is always false from its only caller, so the join is appended exactly
        // when an id condition was added.
        if (jobRelJoin) {
            joinHalfSql.append(jobRelJoinSql, new Object[0]);
        }
        return jobRelJoin;
    }

    /**
     * Collects level and grade QFilters from the six special fields and resolves them to ids
     * through ExternalApplicationService. The "joblevel" or "jobgrade" key is present only when at
     * least one range bound was given.
     */
    private Map<String, List<Long>> getLevelGradeIdMap(HashMap<String, Object> propertyValueMap) {
        ExternalApplicationService externalApplicationService = new ExternalApplicationService();
        List<QFilter> jobLevelFilters = Lists.newArrayListWithExpectedSize(2);
        List<QFilter> jobGradeFilters = Lists.newArrayListWithExpectedSize(2);
        List<String> specialFields = Lists.newArrayList("joblevelscm", "lowjoblevel", "highjoblevel", "jobgradescm",
            "lowjobgrade", "highjobgrade");
        boolean levelFlag = false;
        boolean gradeFlag = false;
        Iterator<Map.Entry<String, Object>> iterator = propertyValueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String fieldName = entry.getKey();
            // Only the six range and scheme fields are examined; all other entries stay in the
            // caller's map untouched.
            if (!specialFields.contains(fieldName)) {
                continue;
            }
            Object value = entry.getValue();
            switch (fieldName) {
                case "joblevelscm":
                    // Scheme entries stay in the map, so the main loop still adds the
                    // t4.fjoblevelscmid condition for them; here they only narrow which level ids
                    // qualify.
                    jobLevelFilters.add(new QFilter("joblevelscm.fbasedataid", "=", value));
                    break;
                case "lowjoblevel":
                    levelFlag = true;
                    // Low and high bounds are removed from the caller's map through the iterator,
                    // which is the only removal that is allowed during iteration, so they leave
                    // this method only as the resolved id list.
                    iterator.remove();
                    jobLevelFilters.add(new QFilter("joblevelseq", ">=", value));
                    break;
                case "highjoblevel":
                    levelFlag = true;
                    iterator.remove();
                    jobLevelFilters.add(new QFilter("joblevelseq", "<=", value));
                    break;
                case "jobgradescm":
                    jobGradeFilters.add(new QFilter("jobgradescm.fbasedataid", "=", value));
                    break;
                case "lowjobgrade":
                    gradeFlag = true;
                    iterator.remove();
                    jobGradeFilters.add(new QFilter("jobgradeseq", ">=", value));
                    break;
                case "highjobgrade":
                    gradeFlag = true;
                    iterator.remove();
                    jobGradeFilters.add(new QFilter("jobgradeseq", "<=", value));
                    break;
            }
        }
        // 存在职级/职等范围条件时，查询对应的职级/职等ID
        Map<String, List<Long>> levelGradeMap = Maps.newHashMapWithExpectedSize(2);
        // A scheme value alone leaves levelFlag false, so no level ids are looked up; e.g.
        // lowjoblevel 3 with joblevelscm 9 filters joblevelseq >= 3 within scheme 9.
        if (levelFlag && !CollectionUtils.isEmpty(jobLevelFilters)) {
            List<Long> jobLevelIds = externalApplicationService.queryJobLevelIds(jobLevelFilters.toArray(new QFilter[0]));
            levelGradeMap.put("joblevel", jobLevelIds);
        }
        if (gradeFlag && !CollectionUtils.isEmpty(jobGradeFilters)) {
            List<Long> jobGradeIds = externalApplicationService.queryJobGradeIds(jobGradeFilters.toArray(new QFilter[0]));
            levelGradeMap.put("jobgrade", jobGradeIds);
        }
        return levelGradeMap;
    }

    /**
     * Returns the selected properties of import-employee rows matching the filters.
     */
    public DynamicObject[] queryImportEmployee(String selectProperties, QFilter[] filters) {
        return IMPORTEMPLOYEE_REPOSITORY.queryOriginalArray(selectProperties, filters);
    }

    /**
     * Deletes every import-employee row matching the filters.
     */
    public void deleteImportEmployeeByFilter(QFilter[] filters) {
        IMPORTEMPLOYEE_REPOSITORY.deleteByFilter(filters);
    }

}
