/*
 * Stand-in for the hrti app's portrait view service: deletes stored portrait views
 * (hrti_portraitview: bizscene, the scene number; scheme, the scheme id) and builds the show
 * parameters of the portrait setting form.
 */
package kd.hr.hrti.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class HRTIService {

    private static final HRBaseServiceHelper VIEW_HELPER = new HRBaseServiceHelper("hrti_portraitview");

    public void deleteViewSaveOne(String sceneNumber, String schemeId) {
        VIEW_HELPER.deleteByFilter(new QFilter[]{new QFilter("bizscene", "=", sceneNumber), new QFilter("scheme", "!=", schemeId)});
    }

    public void deleteViewBeforeClose(String schemeId) {
        VIEW_HELPER.deleteByFilter(new QFilter[]{new QFilter("scheme", "=", schemeId)});
    }

    public void deleteViewByIds(List<String> schemeIds) {
        VIEW_HELPER.deleteByFilter(new QFilter[]{new QFilter("scheme", "in", schemeIds)});
    }

    public HRMServiceResult configTalentPortrait(Map<String, Object> customParamMap) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("hrti_portraitsetting");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        customParamMap.forEach(showParameter::setCustomParam);
        return HRMServiceResult.success(showParameter);
    }
}
