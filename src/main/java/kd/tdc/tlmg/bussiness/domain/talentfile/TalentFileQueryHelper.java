/*
 * Counts talent file records that match the given filters, using one shared helper bound to the
 * tlmg_talentfile entity.
 */
package kd.tdc.tlmg.bussiness.domain.talentfile;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才档案查询的统一入口
 */
public class TalentFileQueryHelper {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tlmg_talentfile");

    public static int count(QFilter[] qFilters) {
        return HELPER.count("tlmg_talentfile", qFilters);
    }

}
