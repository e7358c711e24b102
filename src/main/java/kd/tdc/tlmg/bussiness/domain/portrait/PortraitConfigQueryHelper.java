/*
 * Loads one tlmg_viewconfig record by primary key with only the requested select fields, through
 * one static helper shared by all callers.
 */
package kd.tdc.tlmg.bussiness.domain.portrait;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PortraitConfigQueryHelper {
    private static final HRBaseServiceHelper HELPER =
            new HRBaseServiceHelper("tlmg_viewconfig");

    public static DynamicObject queryConfigById(String selectFields,long pkId){
        return HELPER.queryOriginalOne(selectFields,pkId);
    }
}
