/*
 * Stand-in for the licence server: it always refuses, granting no units (totalCount "0"); usedCount
 * is the number of stored records of the licensed entity.
 */
package kd.tdc.tdcs.bussiness.domain.license;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TDCSCertCommonHelper {

    public static Map<String, Object> verifyCert(String appId, String entityNumber) {
        Map<String, Object> cert = new HashMap<>(2);
        cert.put("totalCount", "0");
        cert.put("usedCount", String.valueOf(new HRBaseServiceHelper(entityNumber).count(entityNumber, new QFilter[0])));
        return cert;
    }
}
