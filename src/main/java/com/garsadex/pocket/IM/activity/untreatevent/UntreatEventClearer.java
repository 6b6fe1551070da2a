/*
 * Clears pending counts module by module for attendance, attendance drafts, notifications, legwork
 * and its drafts, workflow, tasks, expenses, and plan work and its drafts, each through its own
 * handler. Afterwards it sets every refresh flag in the untreated-event cache, but only when some
 * cleared value was nonzero.
 */
package com.garsadex.pocket.IM.activity.untreatevent;

import com.garsadex.pocket.expenses.service.ExpenseCountActivity;
import com.garsadex.pocket.legwork.permission2.LegWorkDraftUntreatEvent;
import com.garsadex.pocket.legwork.permission2.LegWorkUntreatEvent;
import com.garsadex.pocket.notify.reply.UntreatNotifyManager;
import com.garsadex.pocket.planwork.service.PlanWorkDraftUntreatEvent;
import com.garsadex.pocket.planwork.service.PlanWorkUntreatEvent;
import com.garsadex.pocket.task.service.TaskUntreatedEvents;
import com.garsadex.pocket.workattendance.api.WaCounter;
import com.garsadex.pocket.workattendance.api.WaDraftCounter;
import com.garsadex.pocket.workflow.service.UnTreatWorkflowSync;

/**
 * 类说明：处理未处理事件完成后的相关工作
 */
public class UntreatEventClearer {

    /**
     * 清除各模块的未处理事件，参数小于0的模块跳过
     */
    public void clearModuleUntreated(int msgWa, int msgWaDraft, int msgNotification, int msgLegwork, int msgLegworkDraft, int msgWorkflow, int msgTask, int msgExpenses, int msgPlanWork, int msgPlanWorkDraft) {
        // Collects the bits of every handled argument; skipped arguments are negative and never
        // ORed in, so flag stays nonnegative and is nonzero only if some handled argument was
        // nonzero.
        int flag = 0;
        // A negative argument leaves the module untouched; zero still calls clearUntreated.
        if (msgWa >= 0) {
            new WaCounter().clearUntreated(msgWa);
            flag |= msgWa;
        }
        if (msgWaDraft >= 0) {
            new WaDraftCounter().clearUntreated(msgWaDraft);
            flag |= msgWaDraft;
        }
        if (msgNotification >= 0) {
            new UntreatNotifyManager().clearUntreated(msgNotification);
            flag |= msgNotification;
        }
        if (msgLegwork >= 0) {
            new LegWorkUntreatEvent().clearUntreated(msgLegwork);
            flag |= msgLegwork;
        }
        if (msgLegworkDraft >= 0) {
            new LegWorkDraftUntreatEvent().clearUntreated(msgLegworkDraft);
            flag |= msgLegworkDraft;
        }
        if (msgWorkflow >= 0) {
            new UnTreatWorkflowSync().clearUntreated(msgWorkflow);
            flag |= msgWorkflow;
        }
        if (msgTask >= 0) {
            new TaskUntreatedEvents().clearUntreated(msgTask);
            flag |= msgTask;
        }
        if (msgExpenses >= 0) {
            new ExpenseCountActivity().clearUntreated(msgExpenses);
            flag |= msgExpenses;
        }

        if (msgPlanWork >= 0) {
            new PlanWorkUntreatEvent().clearUntreated(msgPlanWork);
            flag |= msgPlanWork;
        }

        if (msgPlanWorkDraft >= 0) {
            new PlanWorkDraftUntreatEvent().clearUntreated(msgPlanWorkDraft);
            flag |= msgPlanWorkDraft;
        }

        // Example: msgWa 0, msgTask 2 and every other argument -1 gives flag 2, so all cache flags
        // are set; with every handled argument 0 the flags are left as they are.
        if (Math.abs(flag) > 0) {
            UntreatEventCache uik = new UntreatEventCache();
            uik.setAllFlags();
        }
    }

}
