/*
 * Stand-in for the hrpi app's employee service: the stored records of the given employees, as maps.
 */
package kd.hr.hrpi.mservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIEmployeeService {

    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        return toMaps(new HRBaseServiceHelper("hrpi_employee").query("", new QFilter[]{new QFilter("id", "in", employeeIds)}));
    }

    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, Object properties, String entityName) {
        return toMaps(new HRBaseServiceHelper(entityName).query("", new QFilter[]{new QFilter("employee", "in", employeeIds)}));
    }

    private static List<Map<String, Object>> toMaps(DynamicObject[] records) {
        return Arrays.stream(records).map(DynamicObject::getValues).collect(Collectors.toList());
    }
}
