/*
 * Replays requests that failed earlier and were saved in the local failed-request table.
 * retryFailedRequests checks the network, loads the pending rows and, on a BackgroundTask, passes
 * each row to dispatchRequest. dispatchRequest picks a handler from the row's operType, and for
 * some codes also from its detail type. Most handlers deserialize the row's byteArray into the
 * payload they expect and resend it with a callback that carries the row's id; the others hand the
 * whole row to a callback's onCompleted. After each dispatch the row's retryCount is raised if the
 * row still exists, and after the whole batch the task sleeps for retryDelay and starts the next
 * round.
 */
package com.garsadex.pocket.requestfailed.retry;

import android.util.Log;

import com.garsadex.pocket.IM.model.ReadStatusRecord;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.customer.callback.ModifyCustomerCallback;
import com.garsadex.pocket.customer.callback.PromoSmsRetryCallback;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.legwork.dto.ReplyRequests;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.delete.MomentDelCallback;
import com.garsadex.pocket.notepad.storage.NoteStorage;
import com.garsadex.pocket.notepad.model.NoteLikeRequest;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notify.net.NotifyRequests;
import com.garsadex.pocket.notify.pojo.NotifyMessage;
import com.garsadex.pocket.planwork.callback.PlanWorkSignInCallback;
import com.garsadex.pocket.protobuf.PB_CustomerCtrol;
import com.garsadex.pocket.protobuf.PB_ImReportReadStatusReq;
import com.garsadex.pocket.protobuf.PB_ScCtrol;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.reply.callback.ReplyLikeCallback;
import com.garsadex.pocket.reply.callback.ReplyRetryCallback;
import com.garsadex.pocket.reply.callback.ReplyUpdateCallback;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.data.ReplyListing;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyData;
import com.garsadex.pocket.requestfailed.FailedRequestDaoImpl;
import com.garsadex.pocket.requestfailed.callback.ClearFailedRequestCallback;
import com.garsadex.pocket.requestfailed.callback.DelFailedRequestCallback;
import com.garsadex.pocket.requestfailed.callback.SuccessCallback;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest.OperateDetailType;
import com.garsadex.pocket.roster.callback.ApplyCallback;
import com.garsadex.pocket.roster.callback.ApplyRequestCallback;
import com.garsadex.pocket.roster.net.RosterRequests;
import com.garsadex.pocket.roster.pojo.ApplyStatus;
import com.garsadex.pocket.roster.service.JoinApplyService;
import com.garsadex.pocket.salesopp.callback.SalesOppRetryCallback;
import com.garsadex.pocket.salesopp.callback.SalesOppUpdateCallback;
import com.garsadex.pocket.salesopp.callback.SalesOppUpdateRequest;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.pojo.SalesOppFlags;
import com.garsadex.pocket.salesopp.vo.SalesOppVo;
import com.garsadex.pocket.schedule.callback.ScheduleRequestCallback;
import com.garsadex.pocket.store.coupon.CouponSyncCallback;
import com.garsadex.pocket.store.service.InvoiceRetryCallback;
import com.garsadex.pocket.store.service.StoreService;
import com.garsadex.pocket.subscribe.callback.LookCallback;
import com.garsadex.pocket.subscribe.callback.WageStateCallback;
import com.garsadex.pocket.task.callback.TaskRetryCallback;
import com.garsadex.pocket.task.data.TaskRemote;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 异步请求失败处理，对失败请求进行重试
 */

public class SynFailedRequestManagement {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares this one object.
     */
    private static SynFailedRequestManagement instance = new SynFailedRequestManagement();

    /**
     * Pause between rounds in milliseconds: 60000 ms is one minute. It is slept on the background
     * thread after the last row of a round has been dispatched.
     */
    final private int retryDelay = 60000; // 重试间隔时间

    /**
     * Private, so the static field above holds the only instance.
     */
    private SynFailedRequestManagement() {

    }

    public static SynFailedRequestManagement getInstance() {
        return instance;
    }

    /**
     * 对缓存中的失败请求进行再次发送
     */
    public void retryFailedRequests() {
        // A call made while offline ends here and schedules nothing. Rounds repeat only from the
        // end of a running round.
        boolean availableNet = NetChangeReciver.isNetworkAvailable();
        if (!availableNet) return;

        List<FailedRequest> requests = null;
        try {
            // If loading throws SQLException, the trace is printed and requests stays null. The
            // check below then ends the call, the same as for an empty table.
            requests = loadFailedRequests();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty or unreadable table ends the retry loop, and nothing more is scheduled until
        // this method is called again.
        if (requests == null || requests.size() == 0) return;

        // Copied into a final local so the anonymous BackgroundTask can read it.
        final List<FailedRequest> retryList = requests;
        new BackgroundTask() {

            @Override
            public void run() {
                // requestCount and i find the last row, so the sleep and the next round happen
                // once per batch, after every row has been dispatched.
                int requestCount = retryList.size();
                int i = 0;
                for (FailedRequest request : retryList) {
                    AppLogger.error("SynFailedRequestManagement", request.toString());
                    // dispatchRequest logs IOException and ClassNotFoundException itself, so the
                    // retry-count bookkeeping below still runs when a payload could not be read.
                    dispatchRequest(request);
                    // 需要更新该请求重试次数
                    try {
                        FailedRequestDaoImpl helper = new FailedRequestDaoImpl();
                        // The row is looked up again because the dispatch may already have removed
                        // it. For example, handleImReadStatus deletes unreadable rows and
                        // handleNoteRequest deletes rows whose note is gone. A row that is gone is
                        // not written back.
                        FailedRequest failedRequest = helper.findRequestById(FailedRequest.class, request.id);
                        if (failedRequest != null) {
                            // The copy loaded at the start of the round is incremented and written
                            // back under the same id, not the freshly found failedRequest. For
                            // example, a row loaded with retryCount 2 is stored with 3.
                            request.retryCount = request.retryCount + 1;
                            try {
                                helper.insertWithId(request, request.id);
                            } catch (SQLException e) {
                                try {
                                    // After a failed write the row is read again and the result is
                                    // discarded. An error from that read is logged before the
                                    // original write error.
                                    helper.findById(FailedRequest.class, request.id);
                                } catch (SQLException e1) {
                                    AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e1));
                                }
                                AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e));
                            }
                        }
                    } catch (SQLException e) {
                        // A failed lookup is logged and the loop moves on, so one database error
                        // does not stop the round.
                        AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e));
                    }

                    i = i + 1;
                    // True only on the last pass; with 3 rows, i reaches 3 on the third pass.
                    if (i == requestCount) {
                        // 睡眠一定时间，重试
                        try {
                            // Blocks this background thread for one minute. An interrupt is
                            // swallowed and only shortens the wait.
                            Thread.sleep(retryDelay);
                        } catch (InterruptedException e) {
                        }

                        // Starts the next round from inside the current task. The network check
                        // and table load run again, and a non-empty table launches a fresh
                        // BackgroundTask, so rounds repeat every minute until the network is gone
                        // or no rows come back.
                        retryFailedRequests();
                    }
                }
            }
        }.execute();

    }

    /**
     * 获取待重试请求
     * 
     * @return
     */
    private List<FailedRequest> loadFailedRequests() throws SQLException {

        // A new DAO object is made for each call, as the loop above also does.
        FailedRequestDaoImpl helper = new FailedRequestDaoImpl();
        // Which rows count as retryable is decided by queryRetryRequests, not here.
        List<FailedRequest> list = helper.queryRetryRequests();

        // A null from the DAO becomes an empty list, so the caller only has to check the size.
        if (list == null) {
            return new ArrayList<FailedRequest>();
        } else {
            return list;
        }
    }

    /**
     * 请求转换并分发
     * 
     * @param request
     */
    private void dispatchRequest(FailedRequest request) {

        // operType selects the handler. The detail type is checked only for code V, for the 0x44
        // code and inside handleWageState.
        int operType = request.operType;
        OperateDetailType detailType = request.type;

        try {
            // 成员增删
            if (operType == ProtocolCodes.V && OperateDetailType.CREATE == detailType) {
                // 成员新增
                addRosters(request);
                // Every branch returns right after its handler, so a row reaches at most one
                // handler.
                return;
            } else if (operType == ProtocolCodes.V && OperateDetailType.DELETE == detailType) {
                // 成员删除
                deleteRosters(request);
                return;
            } else if (operType == ProtocolCodes.NOTIFY_ADD) {
                // 发送通知
                sendNotify(request);
                return;
            } else if (operType == ProtocolCodes.eu) {
                // 便签点赞
                handleNoteRequest(request);
                return;
            } else if (operType == ProtocolCodes.mX) {
                // 评论创建
                handleCreateReply(request);
                return;
            } else if (operType == ProtocolCodes.mZ) {
                // 评论删除
                handleDeleteReply(request);
                return;
            } else if (operType == ProtocolCodes.nb) {
                handleLikeReply(request);
                return;
            } else if (operType == ProtocolCodes.nA) {
                // 完成任务
                handleTaskState(request, operType);
                return;
            } else if (operType == ProtocolCodes.nK) {
                // 取消完成任务
                handleTaskState(request, operType);
                return;
            }
            // Reached only when no code above matched. A code matched by neither chain leaves the
            // row untouched here, though the caller still raises its retryCount.
            if (operType == ProtocolCodes.bK) {
                handleImReadStatus(request);
                return;
            } else if (operType == ProtocolCodes.oq) {
                // 商机更新
                handleSalesOppUpdate(request);
                return;
            } else if (operType == ProtocolCodes.hI) {
                // 客户-> 编辑信息
                handleCustomerRequest(request);
                return;
            } else if (request.operType == ProtocolCodes.oS) {
                // 商机阶段修改操作
                handleSalesOppRequest(request);
                return;
            } else if (request.operType == ProtocolCodes.dX) {
                // 通讯录申请处理
                handleRosterApply(request);
                return;
            } else if (request.operType == ProtocolCodes.rf) {
                // 同事圈删除
                handleMomentDelete(request);
                return;
            } else if (request.operType == 0x44) {
                // 设置发票信息
                if (request.type == OperateDetailType.SET_INVOICE) {
                    handleSetInvoice(request);
                }
                return;
            } else if (request.operType == ProtocolCodes.sp) {
                // 工资条请求，修改工资条状态
                handleWageState(request, request.type);
                return;
            } else if (request.operType == ProtocolCodes.lG) {
                // 推广短信
                handlePromoSms(request);
                return;
            } else if (request.operType == ProtocolCodes.tv) {
                // 排班签到
                handleScheduleSignIn(request);
                return;
            } else if (request.operType == ProtocolCodes.ok) {
                // 优惠券同步
                handleStoreSetStatus(request);
                return;
            } else if (request.operType == ProtocolCodes.om) {
                // 优惠券同步
                handleStoreUpdateStatus(request);
                return;
            } else if (request.operType == ProtocolCodes.qi) {
                // 日程操作
                handleScheduleRequest(request);
                return;
            }
        } catch (IOException e) {
            // Both exceptions come from payload deserialization in the handlers. They are logged,
            // and the row stays stored for the next round.
            AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e));
        } catch (ClassNotFoundException e) {
            AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e));
        }
    }

    /**
     * 签到重试
     * 
     * @param request
     */
    private void handleScheduleSignIn(FailedRequest request) throws IOException, ClassNotFoundException {
        AppLogger.info("SynFailedRequestManagement.[handleSendFreeSms]异步请求重试：设置排班签到操作");
        // Resending is left to the callback, which gets the whole stored row rather than a decoded
        // payload, as in the other onCompleted-style handlers.
        PlanWorkSignInCallback callback = new PlanWorkSignInCallback(request);
        callback.onCompleted();
    }

    /**
     * 推广短信重试
     * 
     * @param request
     */
    private void handlePromoSms(FailedRequest request) throws IOException, ClassNotFoundException {
        AppLogger.info("SynFailedRequestManagement.[handleSendFreeSms]异步请求重试：发送推广短信操作");
        // Delegates to the callback's onCompleted with the full stored row.
        PromoSmsRetryCallback callback = new PromoSmsRetryCallback(request);
        callback.onCompleted();
    }

    /**
     * 修改工资条状态重试
     * 
     * @param request
     */
    private void handleWageState(FailedRequest request, OperateDetailType type) throws IOException, ClassNotFoundException {
        AppLogger.info("SynFailedRequestManagement.[handleWageState]异步请求重试：修改工资条状态操作 type:" + type);
        // UPDATE goes through WageStateCallback and CREATE through LookCallback. Any other detail
        // type sends nothing.
        if (type == OperateDetailType.UPDATE) {
            new WageStateCallback(request).onCompleted();
        } else if (type == OperateDetailType.CREATE) {
            new LookCallback(request).onCompleted();
        }
    }

    /**
     * 同事圈删除
     * 
     * @param request
     */
    private void handleMomentDelete(FailedRequest request) throws IOException, ClassNotFoundException {
        AppLogger.info("SynFailedRequestManagement.[handleMomentDel]异步请求重试：同事圈删除操作");
        // Delegates the moment delete to the callback's onCompleted with the full stored row.
        MomentDelCallback callback = new MomentDelCallback(request);
        callback.onCompleted();
    }

    /**
     * 客户信息修改重试
     * 
     * @param request
     */
    private void handleCustomerRequest(FailedRequest request) throws IOException, ClassNotFoundException {
        // Rechecks the code that dispatchRequest already matched, so a call with another operType
        // does nothing.
        if (request.operType == ProtocolCodes.hI) {
            // A null payload skips the resend. A payload of another class throws
            // ClassCastException at the cast below.
            Object contentObj = DatabaseUtils.deserialize(request.byteArray);
            if (contentObj != null) {
                Customer customer = (Customer) contentObj;
                ModifyCustomerCallback callback = new ModifyCustomerCallback();
                PB_CustomerCtrol ctrol = new PB_CustomerCtrol();
                // Sets ctype on the control message; the other two arguments to modifyCustomer are
                // passed as null.
                ctrol.ctype = true;
                callback.customer = customer;
                // The callback holds both the customer being resent and the stored row's id.
                callback.requestId = request.id;
                CustomerRequests.modifyCustomer(customer, null, null, ctrol, callback);
            }
        }
    }

    /**
     * 设置发票信息
     * 
     * @param request
     */
    private void handleSetInvoice(FailedRequest request) throws IOException, ClassNotFoundException {
        AppLogger.info("SynFailedRequestManagement.[handleSetInvoiceInfoRequest]异步请求重试：设置发票信息");
        InvoiceRetryCallback callback = new InvoiceRetryCallback(request);
        // Delegates the invoice setting to the callback's onCompleted with the full stored row.
        callback.onCompleted();
    }

    /**
     * 商机阶段修改
     * 
     * @param request
     */
    private void handleSalesOppRequest(FailedRequest request) throws IOException, ClassNotFoundException {
        // Rechecks the matched code, as handleCustomerRequest does.
        if (request.operType == ProtocolCodes.oS) {
            Object contentObj = DatabaseUtils.deserialize(request.byteArray);
            if (contentObj != null) {
                SalesOppVo salesOppRemote = (SalesOppVo) contentObj;
                SalesOppRetryCallback callback = new SalesOppRetryCallback();
                callback.requestId = request.id;
                // The stage change is resent from the decoded SalesOppVo, and the callback holds
                // the row id.
                SalesStageService.updateStage(salesOppRemote, callback);
            }
        }
    }

    /**
     * 通讯录申请处理
     * 
     * @param request
     */
    private void handleRosterApply(FailedRequest request) throws IOException, ClassNotFoundException {
        if (request.operType == ProtocolCodes.dX) {
            Object contentObj = DatabaseUtils.deserialize(request.byteArray);
            // instanceof also rejects null, so an empty or foreign payload is skipped without an
            // exception.
            if (contentObj instanceof ApplyCallback.ApplyRequestParams) {
                ApplyCallback.ApplyRequestParams param = (ApplyCallback.ApplyRequestParams) contentObj;
                ApplyRequestCallback callback = new ApplyRequestCallback();
                callback.requestId = request.id;
                AppLogger.error("SynFailedRequestManagement",
                        "异步请求有验证发送请求 appId:" + param.appId + "  status:" + param.status);
                JoinApplyService service = new JoinApplyService();
                // A status of zero or less becomes REJECT and anything above becomes ACCEPT;
                // status 0 gives REJECT and status 2 gives ACCEPT.
                service.updateApplyStatus(param.appId, param.status <= 0 ? ApplyStatus.REJECT : ApplyStatus.ACCEPT,
                        callback);
            }
        }
    }

    /**
     * 
     * 上报消息已读
     * 
     * @param request
     */
    private void handleImReadStatus(FailedRequest request) {
        if (request.operType == ProtocolCodes.bK) {
            // A null byteArray skips the report and leaves the row stored.
            byte[] content = request.byteArray;

            if (content != null) {
                try {
                    // ImProtobufApi queues a ReadStatusRecord under this code; its fields map back
                    // onto the report request.
                    ReadStatusRecord record = (ReadStatusRecord) DatabaseUtils.deserialize(content);

                    // The read-report request is rebuilt field by field from the stored record.
                    PB_ImReportReadStatusReq req = new PB_ImReportReadStatusReq();
                    req.read_msg_id = record.readMsgId;
                    req.pid = record.pid;
                    req.read_mid = record.readMid;
                    SuccessCallback callback = new SuccessCallback();
                    callback.requestId = request.id;
                    // Of the handlers here, only this one sets deleteWhenFailed on its callback.
                    callback.deleteWhenFailed = true;

                    ImProtobufApi.reportReadStatusAsync(req, callback);
                } catch (ClassNotFoundException e) {
                    AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e));
                    // A payload that cannot be deserialized would fail the same way every round,
                    // so the row is deleted. Any error from the delete is ignored.
                    try {
                        new FailedRequestManager().deleteRequest(request.id);
                    } catch (Exception e2) {

                    }
                } catch (IOException e) {
                    AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e));
                    try {
                        // Same removal for a payload that fails with an I/O error.
                        new FailedRequestManager().deleteRequest(request.id);
                    } catch (Exception e2) {

                    }
                }
            }
        }
    }

    // 商机更新重试
    private void handleSalesOppUpdate(FailedRequest request) throws IOException, ClassNotFoundException {
        // Unlike handleSalesOppRequest, there is no operType recheck here; a null payload skips
        // the resend.
        Object contentObj = DatabaseUtils.deserialize(request.byteArray);
        if (contentObj != null) {
            SalesOppUpdateRequest.Params params = (SalesOppUpdateRequest.Params) contentObj;
            // 更新失败，重试
            SalesOppUpdateCallback callback = new SalesOppUpdateCallback();
            callback.requestId = request.id;
            // The callback gets the sales opportunity id as well as the row id.
            callback.salesOppId = params.salesOppId;

            SalesOppFlags flags = params.flags;
            // Each stored flag is copied one to one onto the control message; for example,
            // flags.priceFlag becomes ctrol.scprice.
            PB_ScCtrol ctrol = new PB_ScCtrol();
            ctrol.followers = flags.followersFlag;
            ctrol.scnote = flags.noteFlag;
            ctrol.scdeadline = flags.deadlineFlag;
            ctrol.scprice = flags.priceFlag;
            ctrol.custmid = flags.customerFlag;
            ctrol.scname = flags.nameFlag;
            ctrol.scstep = flags.stepFlag;
            // The stored user ids are sent along with the id and control message.
            SalesOppApi.updateSalesOpp(params.salesOppId, ctrol, params.userIds, callback);
        }
    }

    /**
     * 成员新增
     * 
     * @param request
     */
    private void addRosters(FailedRequest request) throws IOException, ClassNotFoundException {

        // A null list skips the call. The raw list is passed on, and its element type is not
        // checked here.
        List list = DatabaseUtils.deserializeList(request.byteArray);
        if (list != null) {
            List addList = list;
            DelFailedRequestCallback callback = new DelFailedRequestCallback();
            callback.requestId = request.id;
            // DelFailedRequestCallback gets the row id with the members to add.
            RosterRequests.addRosters(addList, callback);
        }
    }

    /**
     * 成员移除
     * 
     * @param request
     */
    private void deleteRosters(FailedRequest request) throws IOException, ClassNotFoundException {

        List list = DatabaseUtils.deserializeList(request.byteArray);
        if (list != null) {
            List addList = list;
            DelFailedRequestCallback callback = new DelFailedRequestCallback();
            callback.requestId = request.id;
            // Same flow as addRosters, but the list (held in addList) is sent to deleteRosters.
            RosterRequests.deleteRosters(addList, callback);
        }
    }

    /**
     * 单独发送通知
     * 
     * @param request
     */
    private void sendNotify(FailedRequest request) throws ClassNotFoundException, IOException {

        Object obj = DatabaseUtils.deserialize(request.byteArray);
        // A null payload returns without sending the notification.
        if (obj == null) return;
        NotifyMessage message = (NotifyMessage) obj;

        DelFailedRequestCallback callback = new DelFailedRequestCallback();
        callback.requestId = request.id;
        NotifyRequests.sendNotify(message, callback);
    }

    /**
     * 便签点赞重试，本地便签已不存在时删除该失败请求
     * 
     * @param request
     */
    private void handleNoteRequest(FailedRequest request) throws ClassNotFoundException, IOException {

        // The same storage object loads the note and, inside the callback, resends the like, so it
        // is final.
        final NoteStorage storage = new NoteStorage();

        Object obj = DatabaseUtils.deserialize(request.byteArray);
        if (obj == null) return;
        final NoteLikeRequest noteRequest = (NoteLikeRequest) obj;

        final ClearFailedRequestCallback callback = new ClearFailedRequestCallback();
        // The callback is given the row id before the asynchronous load starts.
        callback.requestId = request.id;

        // The local note is loaded first because a note deleted on this device should not be liked
        // on the server again.
        storage.loadNote(noteRequest.noteId, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // If the load reports an error, nothing is done and the row stays for the next
                // round.
                if (!info.error) {
                    // 处理正常数据
                    Note localNote = (Note) info.data;
                    if (localNote != null) {
                        // 重发点赞状态
                        storage.likeNote(noteRequest.noteId, noteRequest.groupId, noteRequest.liked, callback);
                    } else {
                        FailedRequestManager mgr = new FailedRequestManager();
                        boolean isDel = false;
                        // A single delete is attempted; if it throws, the error is logged and the
                        // stored request is left for a later round instead of blocking this
                        // callback thread.
                        if (!isDel) {
                            try {
                                // isDel becomes true when deleteRequest reports at least one
                                // removed row.
                                isDel = mgr.deleteRequest(request.id) > 0 ? true : false;
                            } catch (SQLException e) {
                                // A failed delete is logged, and the row remains stored.
                                AppLogger.error("SynFailedRequestManagement", Log.getStackTraceString(e));
                            }
                        }
                    }
                }
            }
        });
    }

    // 评论创建重试
    private void handleCreateReply(FailedRequest request) throws IOException, ClassNotFoundException {
        AppLogger.info("[SynFailedRequestManagement.handleCreateReply]异步请求重试：评论创建操作");
        Object obj = DatabaseUtils.deserialize(request.byteArray);
        if (obj == null) return;
        ReplyData vo = (ReplyData) obj;
        // The stored ReplyData is converted to a Reply before submitting.
        Reply reply = ReplyData.ReplyConverter.toReply(vo);
        ReplyUpdateCallback callback = new ReplyUpdateCallback();
        // The field named replyId receives the stored row's id, not an id taken from the reply.
        callback.replyId = request.id;
        callback.reply = reply;
        ReplyService.submitReply(reply, callback);
    }

    // 评论删除重试
    private void handleDeleteReply(FailedRequest request) throws IOException, ClassNotFoundException {
        AppLogger.info("[SynFailedRequestManagement.handleDeleteReply]异步请求重试：评论删除操作");
        Object obj = DatabaseUtils.deserialize(request.byteArray);
        if (obj == null) return;
        ReplyListing listing = (ReplyListing) obj;
        ReplyRetryCallback callback = new ReplyRetryCallback();
        callback.failedId = request.id;
        // valueOf needs listing.name to match a ReplyModule constant exactly, case included.
        // listing.items are the replies to delete.
        ReplyRequests.deleteReplies(Reply.ReplyModule.valueOf(listing.name), listing.items, callback);
    }

    // 评论点赞或者取消赞
    private void handleLikeReply(FailedRequest request) throws IOException, ClassNotFoundException {
        AppLogger.info("[SynFailedRequestManagement.handleMomentDel]异步请求重试：点赞或者取消赞操作");
        // Delegates the like or unlike to the callback's onCompleted with the full stored row.
        ReplyLikeCallback callback = new ReplyLikeCallback(request);
        callback.onCompleted();
    }

    /** 处理任务状态的请求失败 */
    private void handleTaskState(FailedRequest request, int failedType) throws IOException, ClassNotFoundException {
        Object obj = DatabaseUtils.deserialize(request.byteArray);
        if (obj == null) return;
        // The payload must be a boxed Long task id; any other type throws ClassCastException here.
        Long taskSid = (Long) obj;
        TaskRetryCallback callback = new TaskRetryCallback();
        callback.failedType = failedType;
        callback.taskSid = taskSid;
        callback.requestId = request.id;

        // failedType is the code that selected this handler: nA finishes the task and nK
        // unfinishes it. Any other value sends nothing.
        if (failedType == ProtocolCodes.nA) {
            TaskRemote.finishTask(taskSid, callback);
        } else if (failedType == ProtocolCodes.nK) {
            TaskRemote.unfinishTask(taskSid, callback);
        }
    }

    /**
     * Handles code ok. The payload must be an Integer server id; anything else, null included, is
     * skipped. false is passed as the last syncCoupon argument.
     */
    private void handleStoreSetStatus(FailedRequest request) throws IOException, ClassNotFoundException {
        Object obj = DatabaseUtils.deserialize(request.byteArray);
        if (obj instanceof Integer) {
            int serverId = (Integer) obj;
            StoreService.syncCoupon(serverId, new CouponSyncCallback(request.id), false);
        }
    }

    /**
     * Handles code om with exactly the same call as handleStoreSetStatus.
     */
    private void handleStoreUpdateStatus(FailedRequest request) throws IOException, ClassNotFoundException {
        Object obj = DatabaseUtils.deserialize(request.byteArray);
        if (obj instanceof Integer) {
            int serverId = (Integer) obj;
            StoreService.syncCoupon(serverId, new CouponSyncCallback(request.id), false);
        }
    }

    /**
     * Schedule operations are resent by ScheduleRequestCallback from the whole stored row; nothing
     * is decoded here.
     */
    private void handleScheduleRequest(FailedRequest request) throws IOException, ClassNotFoundException {
        ScheduleRequestCallback callback = new ScheduleRequestCallback(request);
        callback.onCompleted();
    }

}
