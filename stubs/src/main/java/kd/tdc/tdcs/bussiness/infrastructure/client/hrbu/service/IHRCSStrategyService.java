/*
 * Stand-in for the tdcs module's strategy client: each admin org's HR business unit, as the hrcs
 * strategy service stand-in reads it from stored records.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.hrbu.service;

import java.util.List;
import java.util.Map;

import kd.hr.hrcs.mservice.HRCSStrategyService;

public interface IHRCSStrategyService {

    static IHRCSStrategyService getInstance() {
        return HRCSStrategyService::hrBuOf;
    }

    List<Map<String, Long>> getHrBuByBusinessType(List<Long> adminOrgIds);
}
