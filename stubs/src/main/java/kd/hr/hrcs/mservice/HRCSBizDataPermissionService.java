/*
 * Stand-in for the hrcs app's data permission service: the admin orgs a user may use, from the
 * same stored records as the host's permission service.
 */
package kd.hr.hrcs.mservice;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRCSBizDataPermissionService {

    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entityNumber,
                                                        String permItemId, String propKey) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "", appId, entityNumber, permItemId);
        return new AuthorizedOrgResult(permOrgs.hasAllOrgPerm(), permOrgs.getHasPermOrgs());
    }
}
