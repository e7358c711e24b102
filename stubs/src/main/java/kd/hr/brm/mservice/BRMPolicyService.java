/*
 * Stand-in for the brm app's policy service: writes policies into the stored brm_policy_edit
 * records. Header values are set as given; a list value names an entry list (entryrulelist,
 * entrybulist) whose maps update the entry with that id, add a new entry, or, with delete true,
 * remove the entry.
 */
package kd.hr.brm.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BRMPolicyService {

    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy_edit");

    public Map<String, Object> addPolicy(Map<String, Object> policyParams) {
        return write(POLICY_HELPER.generateEmptyDynamicObject(), policyParams);
    }

    public Map<String, Object> modifyPolicy(Map<String, Object> policyParams) {
        DynamicObject policy = POLICY_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", policyParams.get("id"))});
        if (policy == null) {
            throw new KDBizException("no policy " + policyParams.get("id"));
        }
        return write(policy, policyParams);
    }

    public Map<String, Object> batchModifyPolicy(List<Map<String, Object>> policyParamsList) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", true);
        result.put("data", policyParamsList.stream().map(this::modifyPolicy).map(one -> one.get("data")).collect(Collectors.toList()));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> write(DynamicObject policy, Map<String, Object> policyParams) {
        policyParams.forEach((key, value) -> {
            if (!(value instanceof List)) {
                policy.set(key, value);
                return;
            }
            DynamicObjectCollection entries = policy.getDynamicObjectCollection(key);
            for (Map<String, Object> entryParams : (List<Map<String, Object>>) value) {
                DynamicObject entry = entries.stream()
                        .filter(one -> entryParams.get("id") != null && one.getLong("id") == ((Number) entryParams.get("id")).longValue())
                        .findFirst().orElse(null);
                if (Boolean.TRUE.equals(entryParams.get("delete"))) {
                    entries.remove(entry);
                    continue;
                }
                if (entry == null) {
                    entry = new DynamicObject();
                    entries.add(entry);
                }
                entryParams.forEach(entry::set);
            }
        });
        POLICY_HELPER.save(new DynamicObject[]{policy});
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", true);
        result.put("data", policy.getLong("id"));
        return result;
    }
}
