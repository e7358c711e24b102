/*
 * Prepares employee, position-relation and talent-file data for talent management callers as plain
 * maps, and restricts the job level and job grade pickers on a form. Query methods create a new
 * TalentManageDomainService or TalentFileDomainService per call and keep no state between calls.
 * DataSet-based methods read each row into a map and close the DataSet in a finally block. The two
 * position-relation lookups return the same shape: one map per requested id with org,
 * affiliateadminorg and empgroup. One builds it from admin org and HR business unit data, the
 * other from saved talent files.
 */
package kd.tdc.tlmg.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tdcs.bussiness.domain.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmpPosOrgRelService;
import kd.tdc.tdcs.bussiness.infrastructure.client.hrbu.service.IHRCSStrategyService;
import kd.tdc.tlmg.bussiness.domain.roster.service.TalentManageDomainService;
import kd.tdc.tlmg.bussiness.domain.talentfile.service.TalentFileDomainService;

public class TalentManageApplicationService {

    private static final Log LOG = LogFactory.getLog(TalentManageApplicationService.class);

    /**
     * Rows keep the order the domain query returns, and duplicates are not removed. Each row
     * becomes a map with only the employee and empposrel ids; opName and isCheckPerm are passed
     * straight to the domain query.
     */
    public List<Map<String, Object>> getEmployeeByFilter(final HashMap<String, Object> propertyValueMap,final String opName,final boolean isCheckPerm) {
        TalentManageDomainService talentManageDomainService = new TalentManageDomainService();

        List<Map<String, Object>> employeeInfoList = Lists.newArrayListWithExpectedSize(10);
        DataSet dataSet = talentManageDomainService.queryEmployeeByFilter(propertyValueMap,opName, isCheckPerm);
        // The finally block closes the DataSet even when reading a row throws, so its resources
        // are always released.
        try {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Long employeeId = next.getLong("employee");
                Long empposrelId = next.getLong("empposrel");
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
                map.put("employee", employeeId);
                map.put("empposrel", empposrelId);
                employeeInfoList.add(map);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return employeeInfoList;
    }

    /**
     * Returns how many license units are left for tlmg_talentfile by parsing the totalCount and
     * usedCount strings from verifyCert. For example, "100" and "37" give 63. If usedCount is
     * larger the result is negative, and a missing or non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    public int getCertCount(){
        Map<String, Object> certApplicationMap = TDCSCertCommonHelper.verifyCert("250E313JJAPH","tlmg_talentfile");
        int totalCount = Integer.parseInt((String)certApplicationMap.get("totalCount"));
        int usedCount = Integer.parseInt((String)certApplicationMap.get("usedCount"));
        return totalCount - usedCount;
    }

    /**
     * Passes straight through to the domain service; the select properties and filters reach the
     * query unchanged.
     */
    public DynamicObject[] queryImportEmployee(String selectProperties, QFilter[] filters){
        TalentManageDomainService talentManageDomainService = new TalentManageDomainService();
        return talentManageDomainService.queryImportEmployee(selectProperties,filters);
    }

    public void deleteImportEmployeeByFilter(QFilter[] filters){
        TalentManageDomainService talentManageDomainService = new TalentManageDomainService();
        talentManageDomainService.deleteImportEmployeeByFilter(filters);
    }

    /**
     * Produces the same employee/empposrel map list as getEmployeeByFilter, but the domain query
     * is scoped by the given admin org ids and opName.
     */
    public List<Map<String, Object>> queryEmpposrelByAll(Set<Long> adminOrgSet,final String opName){
        TalentManageDomainService talentManageDomainService = new TalentManageDomainService();

        List<Map<String, Object>> employeeInfoList = Lists.newArrayListWithExpectedSize(10);
        DataSet dataSet = talentManageDomainService.queryEmpposrelByAll(adminOrgSet,opName);
        try {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Long employeeId = next.getLong("employee");
                Long empposrelId = next.getLong("empposrel");
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
                map.put("employee", employeeId);
                map.put("empposrel", empposrelId);
                employeeInfoList.add(map);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return employeeInfoList;
    }

    /**
     * 给实际任职等级赋空值
     */
    public void setLevelValue(IDataModel dataModel){
        dataModel.setValue("lowjoblevel",null);
        dataModel.setValue("highjoblevel",null);
    }

    /**
     * 给实际任职职等赋空值
     */
    public void setGradeValue(IDataModel dataModel){
        dataModel.setValue("lowjobgrade",null);
        dataModel.setValue("highjobgrade",null);
    }

    /**
     * Returns true whenever name is one of the four level or grade fields, whether the picker was
     * filtered or cancelled. It returns false for any other field, so the caller can fall back to
     * its own handling.
     */
    public boolean checkJobGradeAndLevel(BeforeF7SelectEvent beforeF7SelectEvent,IDataModel dataModel,String name) {
        // 获取f7界面对象
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        ArrayList<QFilter> filters = new ArrayList<>();

        String orderBy = "";

        if (name.equals("lowjoblevel") || name.equals("highjoblevel")) {
            Object joblevelscmId = dataModel.getDataEntity().get("joblevelscm.id");
            // With no job level scheme on the entity there is nothing to filter by, so the picker
            // is cancelled. The field still counts as handled.
            if (HRObjectUtils.isEmpty(joblevelscmId)) {
                beforeF7SelectEvent.setCancel(true);
                return true;
            }
            QFilter joblevelQFilter = new QFilter("joblevelscm.fbasedataid","=",joblevelscmId);
            filters.add(joblevelQFilter);
            DynamicObject lowDy = (DynamicObject)dataModel.getValue("lowjoblevel");
            DynamicObject highDy = (DynamicObject)dataModel.getValue("highjoblevel");

            // Only the opposite end of the range bounds the list. For example, if highjoblevel has
            // joblevelseq 5, opening lowjoblevel offers only levels with seq <= 5. This keeps low
            // from ending above high; when the opposite field is empty, only the scheme filter
            // applies.
            if (null != highDy && "lowjoblevel".equals(name)){
                QFilter seqfilter = new QFilter("joblevelseq","<=",highDy.get("joblevelseq"));
                filters.add(seqfilter);
            }else if(null != lowDy && "highjoblevel".equals(name)){
                QFilter seqfilter = new QFilter("joblevelseq",">=",lowDy.get("joblevelseq"));
                filters.add(seqfilter);
            }
            orderBy = "joblevelseq desc";
            // setQFilters installs this list as the picker's filter set, together with the
            // descending sequence order.
            showParameter.getListFilterParameter().setQFilters(filters);
            showParameter.getListFilterParameter().setOrderBy(orderBy);
            return  true;
        }
        // Mirrors the level branch using jobgradescm, the lowjobgrade/highjobgrade fields and
        // jobgradeseq.
        if(name.equals("lowjobgrade") || name.equals("highjobgrade")){
            Object jobgradescmId = dataModel.getDataEntity().get("jobgradescm.id");
            if (HRObjectUtils.isEmpty(jobgradescmId)) {
                beforeF7SelectEvent.setCancel(true);
                return true;
            }
            QFilter jobgradeQFilter = new QFilter("jobgradescm.fbasedataid","=",jobgradescmId);
            filters.add(jobgradeQFilter);

            DynamicObject lowDy = (DynamicObject)dataModel.getValue("lowjobgrade");
            DynamicObject highDy = (DynamicObject)dataModel.getValue("highjobgrade");

            if (null != highDy && "lowjobgrade".equals(name)){
                QFilter seqfilter = new QFilter("jobgradeseq","<=",highDy.get("jobgradeseq"));
                filters.add(seqfilter);
            }else if(null != lowDy && "highjobgrade".equals(name)){
                QFilter seqfilter = new QFilter("jobgradeseq",">=",lowDy.get("jobgradeseq"));
                filters.add(seqfilter);
            }
            orderBy = "jobgradeseq desc";
            showParameter.getListFilterParameter().setQFilters(filters);
            showParameter.getListFilterParameter().setOrderBy(orderBy);
            return true;
        }
        return false;
    }

    /**
     * Results are keyed by empnumber, and if two rows share a number the later row wins. Each info
     * map holds id, name, empnumber and laborrelstatus.
     */
    public Map<String,Map<String,Object>> queryEmployeeInfoByNumber(Collection<String> numbers) {
        TalentManageDomainService talentManageDomainService = new TalentManageDomainService();
        Map<String, Map<String,Object>> ret = Maps.newHashMapWithExpectedSize(numbers.size());
        DataSet dataSet = talentManageDomainService.queryIsHiredEmployeeByNumber(numbers);
        try {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                String number = next.getString("empnumber");
                Map<String,Object> infoMap = Maps.newHashMapWithExpectedSize(4);
                infoMap.put("id",next.getLong("id"));
                infoMap.put("name",next.getString("name"));
                infoMap.put("empnumber",next.getString("empnumber"));
                infoMap.put("laborrelstatus",next.getLong("laborrelstatus"));
                ret.put(number,infoMap);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        // Every requested number gets an entry. For example, with {"A","B"} and only A returned, B
        // maps to an empty map, so callers can read fields without a null check.
        numbers.forEach(x -> {
            if(!ret.containsKey(x)) {
                ret.put(x, new HashMap<>());
            }
        });
        return ret;
    }

    /**
     * Same row-to-map conversion as getEmployeeByFilter, but the query selects by employee ids
     * under the given controlKey.
     */
    public List<Map<String, Object>> queryEmpposrelByEmployeeId(Set<Long> employeeIds, String controlKey){
        TalentManageDomainService talentManageDomainService = new TalentManageDomainService();

        List<Map<String, Object>> employeeInfoList = Lists.newArrayListWithExpectedSize(10);
        DataSet dataSet = talentManageDomainService.queryEmpposrelByEmployeeId(employeeIds,controlKey);
        try {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Long employeeId = next.getLong("employee");
                Long empposrelId = next.getLong("empposrel");
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
                map.put("employee", employeeId);
                map.put("empposrel", empposrelId);
                employeeInfoList.add(map);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return employeeInfoList;
    }

    /**
     * An empty or null id set returns an empty map before any service is called. Otherwise it
     * loads each position relation's adminorg and looks up the HR business units for all distinct
     * admin orgs in one call. It then builds one map per requested id.
     */
    public Map<Long, Map<String, Object>> queryEmpPosOrgRelByEmpposrelIds(Set<Long> empposrelIds) {
        if (HRCollUtil.isEmpty(empposrelIds)) {
            return new HashMap<>();
        }
        Map<Long, DynamicObject> empIdPosDyMappingById = IEmpPosOrgRelService.getInstance().getEmpIdPosDyMappingById("id,adminorg", empposrelIds);
        // Collecting into a Set removes duplicates, so each admin org is sent to the strategy
        // service once.
        Set<Long> adminOrgIds = empIdPosDyMappingById.values().stream().map(dynamicObject -> dynamicObject.getLong("adminorg")).collect(Collectors.toSet());
        Map<Long, Long> adminOrgBuMap = Maps.newHashMapWithExpectedSize(adminOrgIds.size());
        List<Map<String, Long>> hrBuByBusinessTypeList = IHRCSStrategyService.getInstance().getHrBuByBusinessType(Lists.newLinkedList(adminOrgIds));
        // If the strategy result lists the same adminOrgId twice, the later hrBuId overwrites the
        // earlier one.
        hrBuByBusinessTypeList.forEach(resultMap -> adminOrgBuMap.put(resultMap.get("adminOrgId"), resultMap.get("hrBuId")));
        Map<Long, Map<String, Object>> ret = new HashMap<>(empposrelIds.size());
        for (Long empposrelId : empposrelIds) {
            DynamicObject dynamicObject = empIdPosDyMappingById.get(empposrelId);
            Map<String, Object> talentInfo = new HashMap<>(3);
            // Ids without a position relation record still get an entry, but an empty one. For
            // found records, org is null when the admin org had no business unit in the strategy
            // result.
            if (null != dynamicObject) {
                long adminOrgId = dynamicObject.getLong("adminorg");
                talentInfo.put("org",adminOrgBuMap.get(adminOrgId));
                talentInfo.put("affiliateadminorg",adminOrgId);
                //默认员工组
                talentInfo.put("empgroup",1050L);
            }
            ret.put(empposrelId,talentInfo);
        }
        return ret;
    }

    /**
     * Fills the same org/affiliateadminorg/empgroup shape as queryEmpPosOrgRelByEmpposrelIds, but
     * reads the values from existing talent files in one "in" query. An empty or null input
     * returns an empty map without querying.
     */
    public Map<Long, Map<String, Object>> getTalentFileInfoByEmpposrels(Set<Long> empposrelIds) {
        if (HRCollUtil.isEmpty(empposrelIds)) {
            return new HashMap<>();
        }
        TalentFileDomainService talentFileDomainService = new TalentFileDomainService();
        DynamicObject[] talentFileDys = talentFileDomainService.queryOriginalArray("id,empposrel,org,affiliateadminorg,empgroup", new QFilter[]{new QFilter("empposrel", "in", empposrelIds)});
        // When several talent files share one empposrel, the merge function keeps the first one in
        // array order and ignores the rest.
        Map<Long, DynamicObject> talentFileDyMappingById = Arrays.stream(talentFileDys).collect(Collectors.toMap(talentFile -> talentFile.getLong("empposrel"), talentFile -> talentFile, (v1, v2) -> v1));
        Map<Long, Map<String, Object>> ret = new HashMap<>(empposrelIds.size());
        for (Long empposrelId : empposrelIds) {
            Map<String, Object> talentInfo = new HashMap<>(3);
            DynamicObject dynamicObject = talentFileDyMappingById.get(empposrelId);
            // Ids with no talent file map to an empty map, so the result has exactly one key per
            // requested id.
            if (null != dynamicObject) {
                talentInfo.put("org",dynamicObject.getLong("org"));
                talentInfo.put("affiliateadminorg",dynamicObject.getLong("affiliateadminorg"));
                talentInfo.put("empgroup",dynamicObject.getLong("empgroup"));
            }
            ret.put(empposrelId,talentInfo);
        }
        return ret;
    }
}
