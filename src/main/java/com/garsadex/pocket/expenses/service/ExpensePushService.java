/*
 * Turns incoming push task text into local database changes and UI refresh events. dispatch parses
 * the text as an OpJson and routes it by app id and task type. Each handler updates storage
 * through a DAO or service, then posts EventBus events that views listen for. Database errors are
 * only logged, so the UI events are still posted after a failed write. No state is kept between
 * calls.
 */
package com.garsadex.pocket.expenses.service;

import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.CallBack;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.dao.ExpenseDaoImpl;
import com.garsadex.pocket.expenses.dao.PurchaseDaoImpl;
import com.garsadex.pocket.expenses.json.ConsumeJson;
import com.garsadex.pocket.expenses.json.IdsJson;
import com.garsadex.pocket.expenses.json.OpJson;
import com.garsadex.pocket.expenses.json.ReimProcessJson;
import com.garsadex.pocket.expenses.pojo.ApprovalStep;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.request.ConsumeParam;
import com.garsadex.pocket.expenses.request.IdWithVoParam;
import com.garsadex.pocket.expenses.request.IntParam;
import com.garsadex.pocket.expenses.request.StringParam;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.expenses.vo.SelfApprovalStepVo;
import com.garsadex.pocket.log.AppLogger;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;

public class ExpensePushService extends BaseService {

    /**
     * Does nothing when the text does not parse or appId is null. App ids other than 4 and 1, and
     * task types that match no branch, are ignored.
     */
    public static void dispatch(String taskInfo, Integer appId) {
        OpJson json = GsonUtils.parseJson(taskInfo, OpJson.class);

        // appId is boxed, and switching on a null Integer would throw, so it is checked here
        // first.
        if (json != null && appId != null) {
            AppLogger.debug("ExpensePushService", "taskType=" + json.taskType + ";opType=" + json.opType + ";data=" + json.data);

            switch (appId) {
            case 4:
                if ("reimProcess".equals(json.taskType)) {
                    handleApproval(json.data, json.opType);
                } else if ("cashier".equals(json.taskType)) {
                    handleCashier(json.data, json.opType);
                } else if ("pay".equals(json.taskType)) {
                    handlePay();
                } else if ("submit".equals(json.taskType)) {
                    // "submit" and "approve" share one handler, told apart by list type 0 or 10.
                    // That number is passed to the DAO and posted as the IntParam.
                    handleReim(json.data, 0, json.opType);
                } else if ("approve".equals(json.taskType)) {
                    handleReim(json.data, 10, json.opType);
                } else if ("consumeType".equals(json.taskType)) {
                    // 消费类型的推送不做处理
                } else if ("consume".equals(json.taskType)) {
                    handlePurchase(json.data, json.opType);
                }
                break;
            case 1:
                handleApprove(json.data, json.taskType);
                break;
            }

        }
    }

    /**
     * 处理消费记录的推送
     */
    private static void handlePurchase(String data, String opType) {
        // REMOVE and DELETE are handled the same way. The delete event is posted even if the
        // database delete failed.
        if ("REMOVE".equals(opType) || "DELETE".equals(opType)) {
            IdsJson net = GsonUtils.parseJson(data, IdsJson.class);
            if (net != null && net.ids != null) {
                // 更新数据库
                try {
                    PurchaseDaoImpl.getInstance().deleteByIds(net.ids);
                } catch (SQLException e) {
                    logError("ExpensePushService", "updatePurchase", "PurchaseDaoImpl.getPurchaseDao()"
                            + ".batchDelete", e);
                }

                // 更新UI
                ConsumeParam param = new ConsumeParam(net.ids);
                EventBus.getDefault().post(param);
            }
        } else if ("UPDATE".equals(opType)) {
            // The parsed record goes straight into toPurchase, which reads its fields, so data
            // must parse to a ConsumeJson.
            Purchase pojo = ExpenseConverter.toPurchase(GsonUtils.parseJson(data, ConsumeJson.class));
            if (pojo != null) {
                // 更新数据库
                long id = 0;
                try {
                    // save returns the local row id. If it throws, id stays 0, pojo.id becomes 0,
                    // and the UI event is still posted.
                    id = PurchaseDaoImpl.getInstance().save(pojo, pojo.serverId);
                } catch (Exception e) {
                    logError("ExpensePushService", "updatePurchase", "PurchaseDaoImpl.getPurchaseDao()"
                            + ".insertOrUpdate", e);
                }
                pojo.id = (int) id;

                // 更新UI
                EventBus.getDefault().post(new ConsumeParam(PurchaseLineVo.PurchaseLineFactory.fromPurchase(pojo)));
            }
        }

    }

    /**
     * 处理审批流的推送
     */
    private static void handleApproval(String data, String opType) {
        // Removal saves the step without a callback and posts event code 3 with no view. Update
        // posts code 2 with a view, but only once saveStepFromJson delivers the saved step.
        if ("REMOVE".equals(opType) || "DELETE".equals(opType)) {
            // 更新本地审批记录
            ApprovalService.saveStepFromJson(data, (CallBack) null);

            // 更新UI
            EventBus.getDefault().post(new IdWithVoParam(3, null));
        } else if ("UPDATE".equals(opType)) {
            CallBack step = new CallBack() {
                @Override
                public <T> void deliver(CallBack.CallBackInfo<T> info) {
                    // 更新UI
                    SelfApprovalStepVo stepv = SelfApprovalStepVo.SelfApprovalStepFactory.fromStep((ApprovalStep) info.data);
                    EventBus.getDefault().post(new IdWithVoParam(2, stepv));
                }
            };
            ApprovalService.saveStepFromJson(data, step);
        }
    }

    /**
     * 处理出纳类提交
     */
    private static void handleCashier(String data, String opType) {
        // REMOVE or DELETE turns off the local cashier flag, and UPDATE turns it on. Other op
        // types change nothing.
        if ("REMOVE".equals(opType) || "DELETE".equals(opType)) {// 取消出纳
            // 更新本地数据
            ExpenseService.changeLocalCashierState(false);
        } else if ("UPDATE".equals(opType)) {// 设为出纳
            // 更新本地数据
            ExpenseService.changeLocalCashierState(true);
        }
    }

    /**
     * 被打款
     */
    private static void handlePay() {
        // 更新本地数据
        ExpenseService.reimReordCountSync.fetch(null, false);

        // 更新UI
        EventBus.getDefault().post(new IntParam(20));
    }

    /**
     * 处理审批类的推送
     */
    private static void handleApprove(String data, String taskType) {
        // For app id 1, only the "approve" task type is handled. The record is always saved into
        // list type 10, whatever the op type.
        ReimProcessJson json = GsonUtils.parseJson(data, ReimProcessJson.class);
        if (json != null && "approve".equals(taskType)) {
            // 更新数据库
            Expense e = ExpenseConverter.toExpense(json);
            try {
                ExpenseDaoImpl.getExpenseDao().save(e, null, 10);
            } catch (SQLException ex) {
                logError("ExpensePushService", "updateReimList", "ExpenseDaoImpl.getExpenseDao()"
                        + ".insertOrUpdate", ex);
            }
            ExpenseLineVo ev = ExpenseLineVo.ExpenseLineFactory.fromExpense(e);
            VoHelper.loadContact(ev);

            // 更新UI
            EventBus.getDefault().post(new IntParam(10));
            // Besides the list refresh, the process id is posted so any open view of that
            // reimbursement can refresh. A full sync follows.
            EventBus.getDefault().post(new StringParam(ev.processInstId));

            ExpenseService.syncAll();
        }
    }

    /**
     * 处理报销级的推送
     */
    private static void handleReim(String data, final int type, String opType) {
        // Nothing happens if data does not parse. Removal deletes by server id within the given
        // list type, and update saves into it.
        ReimProcessJson json = GsonUtils.parseJson(data, ReimProcessJson.class);
        if (json != null) {
            if ("REMOVE".equals(opType) || "DELETE".equals(opType)) {
                // 更新数据库
                try {
                    ExpenseDaoImpl.getExpenseDao().deleteByServerId(json.processInstId, type);
                } catch (SQLException e1) {
                    logError("ExpensePushService", "delReim", "ExpenseDaoImpl.getExpenseDao()"
                            + ".deleteByServerId", e1);
                }

                // 更新UI
                EventBus.getDefault().post(new IntParam(type));
                // Only the approval list (type 10) also posts the process id and triggers syncAll.
                // The submit list (type 0) posts just the refresh code.
                if (type == 10) {
                    EventBus.getDefault().post(new StringParam(json.processInstId));
                    ExpenseService.syncAll();
                }
            } else if ("UPDATE".equals(opType)) {
                // 更新数据库
                Expense e = ExpenseConverter.toExpense(json);
                try {
                    ExpenseDaoImpl.getExpenseDao().save(e, null, type);
                } catch (SQLException ex) {
                    logError("ExpensePushService", "updateReimList", "ExpenseDaoImpl.getExpenseDao()"
                            + ".insertOrUpdate", ex);
                }
                ExpenseLineVo ev = ExpenseLineVo.ExpenseLineFactory.fromExpense(e);
                VoHelper.loadContact(ev);

                // 更新UI
                EventBus.getDefault().post(new IntParam(type));
                // Same follow-up as after a removal: the approval list alone gets the process id
                // event and a full sync.
                if (type == 10) {
                    EventBus.getDefault().post(new StringParam(ev.processInstId));
                    ExpenseService.syncAll();
                }
            }
        }
    }
}
