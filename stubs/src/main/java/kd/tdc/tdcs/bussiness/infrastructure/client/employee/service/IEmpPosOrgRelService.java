/*
 * Stand-in for the tdcs module's position relation client: stored hrpi_empposorgrel records by id.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmpPosOrgRelService {

    static IEmpPosOrgRelService getInstance() {
        return (selectProperties, ids) -> Arrays.stream(new HRBaseServiceHelper("hrpi_empposorgrel")
                        .query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)}))
                .collect(Collectors.toMap(record -> record.getLong("id"), Function.identity()));
    }

    Map<Long, DynamicObject> getEmpIdPosDyMappingById(String selectProperties, Set<Long> ids);
}
