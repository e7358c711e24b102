/*
 * Reads data from the hrpi employee entities. Most methods pass a select string and filters
 * straight to a static HRBaseServiceHelper bound to one entity and return its result unchanged.
 * listEmployees and listEmpEntRel call the hrpi IHRPIEmployeeService remotely and log their input
 * and output. getEmpPosOrgRel and getPerserlen build their own filters and reshape the loaded
 * array into a list or a map keyed by employee id. The helpers are static, so every instance
 * shares them.
 */
package kd.tdc.tlmg.bussiness.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class HRApplicationService {

    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper HRPI_EMPJOBREL_HELPER = new HRBaseServiceHelper("hrpi_empjobrel");
    private static final HRBaseServiceHelper HRPI_EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");
    private static final HRBaseServiceHelper HRPI_PERSERLEN_HELPER = new HRBaseServiceHelper("hrpi_perserlen");
    /**
     * Service name and app code used by both remote calls in this class.
     */
    private static final String IHRPI_EMPLOYEE_SERVICE = "IHRPIEmployeeService";
    private static final String HRPI = "hrpi";
    private static final Log logger = LogFactory.getLog(HRApplicationService.class);

    /**
     * @param selectProperties 查询的字段
     * @param filters qFilter数组
     * @return hrpi_empjobrel数组
     */
    public DynamicObject[] empJobLevelQueryByFilter(String selectProperties, QFilter[] filters){
        return HRPI_EMPJOBREL_HELPER.queryOriginalArray(selectProperties, filters);
    }

    /**
     * @param selectProperties 查询的字段
     * @param filters 过滤条件
     * @return hrpi_empposorgrel数据
     */
    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectProperties, QFilter[] filters){
        return HRPI_EMPPOSORGREL_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * @param selectProperties 查询的字段
     * @param filters 过滤条件
     * @return DynamicObjectCollection
     */
    public DynamicObjectCollection employeeQueryByFilter(String selectProperties, QFilter[] filters){
        return HRPI_EMPLOYEE_HELPER.queryOriginalCollection(selectProperties, filters);
    }

    /**
     * @param selectProperties 查询的字段
     * @param filters qfilter过滤条件
     * @param orderBy 排序
     * @return hrpi_empposorgrel数据集合
     */
    public DynamicObject[] empPosOrgRelQueryByFilter(String selectProperties, QFilter[] filters, String orderBy) {
        // Differs from empPosOrgRelQueryOriginByFilter only in using query instead of
        // queryOriginalArray; both sort by orderBy.
        return HRPI_EMPPOSORGREL_HELPER.query(selectProperties, filters, orderBy);
    }

    /**
     * 根据过滤条件查询hrpi_empposorgrel数据
     * @param selectProperties 字段
     * @param filters 过滤条件
     * @param orderBy 排序字段
     * @return hrpi_empposorgrel 数组
     */
    public DynamicObject[] empPosOrgRelQueryOriginByFilter(String selectProperties, QFilter[] filters, String orderBy){
        return HRPI_EMPPOSORGREL_HELPER.queryOriginalArray(selectProperties,filters,orderBy);

    }
    /**
     * @param selectProperties 查询的字段
     * @param filters 过滤条件
     * @return 人员
     */
    public DynamicObject employeeQueryOneByFilter(String selectProperties, QFilter[] filters){
        return HRPI_EMPLOYEE_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * 查询人员信息
     * @param employeeIds           人员id
     * @return List<Map<String, Object>> 人员信息
     */
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds){

        // Passes the id list as one argument and returns the result cast to a list of maps without
        // checking it.
        List<Map<String, Object>> map = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                HRPI, IHRPI_EMPLOYEE_SERVICE, "listEmployees", new Object[]{employeeIds});

        // The {} placeholders are filled with the id list and the returned list, so both are
        // written on every call.
        logger.info(new StringBuilder().append("HRApplicationService-->listEmployees-->")
                .append("param:{} ,return personBaseInfoMap:{}")
                .toString(), employeeIds, map);

        return map;
    }

    /**
     * 批量查询人员的hrpi_perserlen附属信息
     * @param employeeIdSet 人员id集合
     */
    public List<Map<String, Object>> listEmpEntRel(Set<Long> employeeIdSet) {

        logger.info(new StringBuilder().append("HRApplicationService-->listEmpEntRel-->")
                .append("employeeIdSet:{}")
                .toString(), employeeIdSet);

        // The set is copied into an ArrayList for the remote call; the null second argument and
        // the entity name are passed as they stand.
        List<Map<String, Object>> empServeMapList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                HRPI, IHRPI_EMPLOYEE_SERVICE, "listBatchEmployeeAttachs"
                , new Object[]{new ArrayList<>(employeeIdSet), null, "hrpi_perserlen"});

        logger.info(new StringBuilder().append("HRApplicationService-->listEmpEntRel-->")
                .append("return hrpi_perserlen:{}")
                .toString(), empServeMapList);

        return empServeMapList;
    }

    /**
     * 根据id查询当前版本的人员任职经历
     * @param pkIds  人员任职经历id
     */
    public List<DynamicObject> getEmpPosOrgRel(List<Long> pkIds) {
        String selectProperties = "adminorg,isprimary,employee,startdate,businessstatus,person,company,position,job,stdposition,apositiontype,depemp";
        // The filters are ANDed: an id is kept only if its record has iscurrentversion 1. The
        // result can therefore be shorter than pkIds, and its order follows the query, not pkIds.
        DynamicObject[] empPosArr = HRPI_EMPPOSORGREL_HELPER.query(selectProperties, new QFilter[]{
                new QFilter("id", "in", pkIds),
                new QFilter("iscurrentversion", "=", "1")});
        return Arrays.stream(empPosArr).collect(Collectors.toList());
    }

    /**
     * 查询人员的hrpi_perserlen数据，按人员id分组，重复时取第一条
     * @param employeeIdSet 人员id集合
     */
    public Map<Long, DynamicObject> getPerserlen(Collection<Long> employeeIdSet) {
        logger.info(new StringBuilder().append("HRApplicationService-->getPerserlen-->")
                .append("employeeIdSet:{}")
                .toString(), employeeIdSet);


        // Loads employee, comserviceyear and socialworkage for every employee in the collection.
        DynamicObject[] perserlenArr = HRPI_PERSERLEN_HELPER.load(
                "employee, comserviceyear, socialworkage",
                new QFilter[]{new QFilter("employee", "in", employeeIdSet)});


        // Keyed by the employee's id; the merge function keeps the first row. If employee 5 has
        // rows A then B, the map holds 5 to A. Without it, toMap would throw IllegalStateException
        // on the duplicate key.
        Map<Long, DynamicObject> collect = Arrays.stream(perserlenArr)
                .collect(Collectors.toMap(x -> x.getLong("employee.id"), y -> y, (x, y) -> x));

        logger.info(new StringBuilder().append("HRApplicationService-->listEmpEntRel-->")
                .append("return hrpi_perserlen:{}")
                .toString(), collect);

        return collect;
    }
}
