/*
 * Stand-in for the host platform's permission service, answering from stored records: bos_user
 * (issuperuser and allorgperm, "1" when granted) and perm_userorg (user, org) for permitted orgs.
 */
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");
    private static final HRBaseServiceHelper USER_ORG_HELPER = new HRBaseServiceHelper("perm_userorg");

    public static boolean isSuperUser(long userId) {
        return isGranted(userId, "issuperuser");
    }

    /**
     * orgViewType, appId, entityNumber and permItemId are ignored, so every org linked to the user
     * counts; the platform narrows the permitted orgs by them.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber,
                                                  String permItemId) {
        List<Long> orgIds = Arrays.stream(USER_ORG_HELPER.query("org", new QFilter[]{new QFilter("user", "=", userId)}))
                .map(userOrg -> userOrg.getLong("org"))
                .collect(Collectors.toList());
        return new HasPermOrgResult(isGranted(userId, "allorgperm"), orgIds);
    }

    private static boolean isGranted(long userId, String property) {
        DynamicObject user = USER_HELPER.queryOne(property, (Object) userId);
        return user != null && "1".equals(user.getString(property));
    }
}
