/*
 * Stand-in for the hrcs app's strategy service: the HR business unit of each admin org, read from
 * the stored haos_adminorghr records (field hrbu).
 */
package kd.hr.hrcs.mservice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSStrategyService {

    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        return hrBuOf(orgId2BusinessType.keySet());
    }

    public static List<Map<String, Long>> hrBuOf(Collection<Long> adminOrgIds) {
        return Arrays.stream(ADMIN_ORG_HELPER.query("id,hrbu", new QFilter[]{new QFilter("id", "in", adminOrgIds)}))
                .map(adminOrg -> {
                    Map<String, Long> hrBu = new HashMap<>(2);
                    hrBu.put("adminOrgId", adminOrg.getLong("id"));
                    hrBu.put("hrBuId", adminOrg.getLong("hrbu"));
                    return hrBu;
                })
                .collect(Collectors.toList());
    }
}
