/*
 * Turns an ApprovalStep into the view of the current approval step. A null step gives loaded false
 * and no step data. Any other step gives loaded true, with status 2 when the step is done and 0
 * otherwise. Done steps carry the approver list and the first cashier id; pending steps carry only
 * the server id and pid.
 */
package com.garsadex.pocket.expenses.vo;

import com.garsadex.pocket.expenses.pojo.ApprovalStep;
import com.garsadex.pocket.utils.CollectionUtils;

/**
 * 费用报销审批步骤接口响应
 */
public class SelfApprovalStepVo {
    /** 当前审核步具体数据 */
    public ApprovalStepVo approvalStep;
    /** 是否已加载， 无审批步骤时，false */
    public boolean loaded;
    /** 审批步骤已完成时，2， 否则，0 */
    public int status;

    public static class SelfApprovalStepFactory {
        public static SelfApprovalStepVo fromStep(ApprovalStep step) {
            SelfApprovalStepVo ret = new SelfApprovalStepVo();
            if (step == null) {
                ret.loaded = false;
            } else {
                ret.loaded = true;
                if (step.isDone) {
                    // Only the first cashier is passed on, and 0 stands in when the cashier list
                    // is null or empty.
                    ret.approvalStep = ApprovalStepVo.ApprovalStepFactory.fromIds(step.serverId, step.pid, step.approvalPersons, CollectionUtils.isNotEmpty(step.cashier) ? step.cashier.get(0) : 0l);
                    ret.status = 2;
                } else {
                    ret.status = 0;
                    // Pending steps pass no approver list and cashier 0, so their approval step
                    // holds only the ids.
                    ret.approvalStep = ApprovalStepVo.ApprovalStepFactory.fromIds(step.serverId, step.pid, null, 0l);
                }
            }
            return ret;
        }
    }

    @Override
    public String toString() {
        return "SelfApprovalStepRspVo{" +
                "approvalStepVo=" + approvalStep +
                ", isLoaded=" + loaded +
                ", status=" + status +
                '}';
    }
}
