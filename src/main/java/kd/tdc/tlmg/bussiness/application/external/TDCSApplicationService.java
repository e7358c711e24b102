/*
 * Finds cadre, certification and review records that belong to a set of employees and are in given
 * status codes. Every method ANDs an employee-in-set filter with a status filter and selects only
 * the employee reference, reached directly or through a linked record such as tenure. Callers can
 * then collect which employees have a matching record. The static helpers are each bound to one
 * entity and shared by all calls.
 */
package kd.tdc.tlmg.bussiness.application.external;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TDCSApplicationService {

    private static final HRBaseServiceHelper DISMISS_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_dismissbill");
    private static final HRBaseServiceHelper TENURE_SERVICE_HELPER = new HRBaseServiceHelper("cadm_tenure");
    private static final HRBaseServiceHelper EXPED_HELPER = new HRBaseServiceHelper("cadm_expedbill");
    private static final HRBaseServiceHelper CERAPPLY_HELPER = new HRBaseServiceHelper("caqm_cerapplybill");
    private static final HRBaseServiceHelper APPEALDEAL_HELPER = new HRBaseServiceHelper("caqm_appealdeal");
    private static final HRBaseServiceHelper EMPAPPLY_HELPER = new HRBaseServiceHelper("tjga_cerapply");

    private static final HRBaseServiceHelper REVIEWOBJECT_HELPER = new HRBaseServiceHelper("oatr_reviewobject");

    /**
     * 通过员工id获取员工相关免职单和任免信息
     *
     * @param employeeIds - 员工id
     * @return DynamicObject[] - 查询出的数据
     */
    public DynamicObject[] getDismissBillInAppointByEmployee(Set<Long> employeeIds) {
        // Rows must have appointstatus 1, an employee in the set and applykind 20; all three
        // filters must hold.
        QFilter qFilter1 = new QFilter("appointstatus", "=", "1");
        QFilter qFilter2 = new QFilter("employee", "in", employeeIds);
        QFilter qFilter3 = new QFilter("applykind", "=", "20");
        return DISMISS_BILL_REPOSITORY.query("employee", new QFilter[]{qFilter1, qFilter2, qFilter3});
    }


    /**
     * 查询员工任职状态不为40的任职数据
     *
     * @param employeeIds 员工主键id集合
     * @return DynamicObject[] - 任职数据
     */
    public DynamicObject[] queryNonLeaveDataByEmployee(Set<Long> employeeIds) {
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        // Only tenurestatus 40 is excluded; a row in any other status is returned.
        QFilter qFilterStatus = new QFilter("tenurestatus", "!=", "40");
        QFilter[] filters = new QFilter[]{qFilter, qFilterStatus};
        return TENURE_SERVICE_HELPER.query("employee", filters);
    }

    /**
     * 根据员工id获取相关的cadm_expedbill单据信息
     *
     * @param employeeIds 员工主键id集合
     * @return DynamicObject[] - 根据查询条件查询出来的动态数组
     */
    public DynamicObject[] queryExpedDataByEmployee(Set<Long> employeeIds) {
        // The employee is reached through the tenure reference, so the selected field and the
        // field callers read is tenure.employee.
        QFilter employeeQf = new QFilter("tenure.employee", "in", employeeIds);
        // With in, a row matches if expedstatus is either 20 or 30.
        QFilter statusQf = new QFilter("expedstatus", "in", Arrays.asList("20", "30"));
        QFilter[] filters = new QFilter[]{employeeQf, statusQf};
        return EXPED_HELPER.query("tenure.employee", filters);
    }


    /**
     * 根据员工id获取相关发证单数据
     * @param employeeIds 员工id
     * @return 发证单
     */
    public DynamicObject[] getCerApplyByEmployee(Set<Long> employeeIds){
        // Only certificate applications with cerstatus 20 are matched.
        QFilter qFilter1 = new QFilter("cerstatus", "=", "20");
        QFilter qFilter2 = new QFilter("employee", "in", employeeIds);
        return CERAPPLY_HELPER.query("employee", new QFilter[]{qFilter1, qFilter2});
    }

    /**
     * 根据员工id获取相关申诉处理数据
     * @param employeeIds 员工id
     * @return 处理结果
     */
    public DynamicObject[] getAppealDealByEmployee(Set<Long> employeeIds){
        QFilter qFilter1 = new QFilter("dealstatus", "in", Arrays.asList("10", "20"));
        // The employee comes from the linked cerapply record, so results carry cerapply.employee.
        QFilter qFilter2 = new QFilter("cerapply.employee", "in", employeeIds);
        return APPEALDEAL_HELPER.query("cerapply.employee", new QFilter[]{qFilter1, qFilter2});
    }


    /**
     * 根据员工id 获取相关的员工领证单
     * @param employeeIds 员工id
     * @return 领证单
     */
    public DynamicObject[] getEmpApplyByEmployee(Set<Long> employeeIds){
        // With in, a row matches if assessstatus is 10 or 20.
        QFilter qFilter1 = new QFilter("assessstatus", "in", Arrays.asList("10", "20"));
        QFilter qFilter2 = new QFilter("employee", "in", employeeIds);
        return EMPAPPLY_HELPER.query("employee", new QFilter[]{qFilter1, qFilter2});
    }

    /**
     * 根据员工ID查询员工的审核对象，状态为B、C、D
     * @param employeeIds 员工ID
     * @return  动态对象
     */
    public DynamicObject[] getReviewObjectByEmployee(Set<Long> employeeIds){
        QFilter qFilter1 = new QFilter("reviewstatus", "in", Arrays.asList("B", "C", "D"));
        // Matches through talentfile to its employee; the codes B, C and D are compared as literal
        // strings.
        QFilter qFilter2 = new QFilter("talentfile.employee", "in", employeeIds);

        return REVIEWOBJECT_HELPER.query("talentfile.employee", new QFilter[]{qFilter1, qFilter2});
    }
}
