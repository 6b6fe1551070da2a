/*
 * Reads and changes payments received and refunds, using both the local store and protobuf server
 * requests. Local list reads query the DAO directly; network list reads remove rows the server
 * reports as deleted, then merge the server rows with the local rows the request carries. Detail
 * reads can check view permission first, then fetch and store the payment, and may attach its
 * order line through a further order request. Each change (create, edit, revoke, delete, restore)
 * sends a single-item request, checks the per-item fail result, updates the local rows and reports
 * through the caller's callback. Methods that return a result read it right after the request
 * call, so they depend on the synchronous delivery the class comment describes.
 */
package com.garsadex.pocket.crm_backpay.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_backpay.dao.CrmBpDaoImpl;
import com.garsadex.pocket.crm_backpay.net.CrmReceivedPaymentRequests;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDeletedLineVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDeletedListVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDetailVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.protobuf.order.PB_DelReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailReq;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCheckPermitReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCheckPermitRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetByOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailPartReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailPartRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCreateReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsModifyReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsPushChangeInfo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsRecoverReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsRecoverRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsUndoReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsUndoRsp;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Payments received and refunds (回款/退款): lists, details and changes, local store first where the
 * screens ask for it. The methods that return a result fill it from the request's callback before
 * they return, as the other CRM services do; they run on background threads.
 */
public class BackpayService extends BaseService {

    /**
     * Tag passed to logError for every failure logged by this class.
     */
    private static final String TAG = "BackpayService";

    // ------------------------------------------------------------------ lists

    /** Local rows of one model (payments or refunds): all visible ones, or only the user's own. */
    public static OnReturnResultWithCode<CrmBpLineVo> getLocalList(CrmBpLineReq req) {
        OnReturnResultWithCode<CrmBpLineVo> result = new OnReturnResultWithCode<CrmBpLineVo>();
        // The paging cursor is the created time of the last row already shown. It is 0 when there
        // is no last row or that row has no backpay, which asks the DAO for the first page.
        long cursor = req.last != null && req.last.backpay != null ? req.last.backpay.createdTime : 0;
        try {
            // isAll chooses every visible row or only the owner's rows, and req.refunds chooses
            // payments or refunds. Both DAO calls take the same cursor and count.
            List<CrmBp> bps = req.isAll ? CrmBpDaoImpl.INSTANCE.listVisible(cursor, req.count, req.refunds)
                    : CrmBpDaoImpl.INSTANCE.listByOwner(cursor, req.count, req.refunds);
            result.dataList = CrmBpLineVo.Builder.fromBps(bps, true);
        } catch (SQLException e) {
            // A failed query is logged and yields an empty list with no error code, so the screen
            // shows an empty page instead of an error.
            logError(TAG, "getLocalList", "CrmBpDaoImpl.list", e);
            result.dataList = new ArrayList<CrmBpLineVo>();
        }
        return result;
    }

    /** A page from the server, merged with the local rows the request carries. */
    public static OnReturnResultWithCode<CrmBpLineVo> getNetList(final CrmBpLineReq req) {
        final OnReturnResultWithCode<CrmBpLineVo> result = new OnReturnResultWithCode<CrmBpLineVo>();
        // The callback fills result before this method returns it. On error, only the error code
        // is set and dataList stays unset.
        CrmReceivedPaymentRequests.getReceivedPayments(req.toGetRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError(TAG, "getNetList", "PB_ReceivedPaymentsGetReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_ReceivedPaymentsGetRsp rsp = (PB_ReceivedPaymentsGetRsp) info.data;
                // The merge works on a copy, so whatever it does to its list, the request's
                // localVos stays as it was.
                List<CrmBpLineVo> local = req.localVos == null ? null : new ArrayList<CrmBpLineVo>(req.localVos);
                // Rows reported deleted leave the store before the merge runs. A null response
                // passes null for both the deletions and the server rows.
                CrmBpPvService.deleteLocal(rsp == null ? null : rsp.del_rps);
                CrmBpPvService.mergeLineResult(result, local, rsp == null ? null : rsp.rps, rsp == null ? null : rsp.del_rps);
            }
        });
        return result;
    }

    /** Payments of one order, from the server (fromServer) or the local store. */
    public static OnReturnResultWithCode<CrmBpLineVo> getBpLines(CrmBpLineByOrderReq req) {
        // The local branch mirrors getLocalList, but it is filtered by order sid and req.mode and
        // uses the same created-time cursor.
        if (!req.fromServer) {
            OnReturnResultWithCode<CrmBpLineVo> result = new OnReturnResultWithCode<CrmBpLineVo>();
            long cursor = req.last != null && req.last.backpay != null ? req.last.backpay.createdTime : 0;
            try {
                result.dataList = CrmBpLineVo.Builder.fromBps(
                        CrmBpDaoImpl.INSTANCE.listByOrder(req.orderSid, cursor, req.count, req.mode), true);
            } catch (SQLException e) {
                // As with getLocalList, a database failure gives an empty list with no error.
                logError(TAG, "getBpLines", "CrmBpDaoImpl.listByOrder", e);
                result.dataList = new ArrayList<CrmBpLineVo>();
            }
            return result;
        }
        final OnReturnResultWithCode<CrmBpLineVo> result = new OnReturnResultWithCode<CrmBpLineVo>();
        // The network branch delegates to getBpLinesNet and copies its dataList into result, using
        // an unchecked cast of the list that callback delivers.
        getBpLinesNet(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    result.dataList = (List<CrmBpLineVo>) info.dataList;
                }
            }
        });
        return result;
    }

    /** Payments of one order from the server; the callback gets the rows as dataList. */
    public static void getBpLinesNet(final CrmBpLineByOrderReq req, final Callback callback) {
        // When the order is not valid, the callback gets an empty success at once and no request
        // is sent.
        if (!req.isValidOrder()) {
            CallbackUtils.successCallback(callback, new ArrayList<CrmBpLineVo>());
            return;
        }
        CrmReceivedPaymentRequests.getReceivedPaymentByOrder(req.toPbRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError(TAG, "getBpLinesNet", "PB_ReceivedPaymentGetByOrderReq", info.errorCode);
                    CallbackUtils.errorCallback(callback, info.errorCode);
                    return;
                }
                PB_ReceivedPaymentGetByOrderRsp rsp = (PB_ReceivedPaymentGetByOrderRsp) info.data;
                // merged is a temporary holder for the merge. Only its dataList reaches the
                // callback, so anything else the merge sets on it is dropped.
                OnReturnResultWithCode<CrmBpLineVo> merged = new OnReturnResultWithCode<CrmBpLineVo>();
                List<CrmBpLineVo> local = req.local == null ? null : new ArrayList<CrmBpLineVo>(req.local);
                CrmBpPvService.deleteLocal(rsp == null ? null : rsp.del_rps);
                // This response names the rows receive_payments, unlike rps in getNetList, but the
                // merge works the same way.
                CrmBpPvService.mergeLineResult(merged, local, rsp == null ? null : rsp.receive_payments,
                        rsp == null ? null : rsp.del_rps);
                CallbackUtils.successCallback(callback, merged.dataList);
            }
        });
    }

    /** Deleted payments (or refunds, by type) after the given row, newest deletion first. */
    public static OnReturnResultWithCode<CrmBpDeletedListVo> getDeletedLines(int count, CrmBpDeletedLineVo last, int type) {
        final OnReturnResultWithCode<CrmBpDeletedListVo> result = new OnReturnResultWithCode<CrmBpDeletedListVo>();
        PB_ReceivedPaymentsGetDeleteReq req = new PB_ReceivedPaymentsGetDeleteReq();
        req.count = count;
        req.refunds = type;
        // The cursor is set only when the last row has a positive delete time. Otherwise the field
        // stays unset and the first page is asked for.
        if (last != null && last.deleteTime > 0) {
            req.last_del_time = last.deleteTime;
        }
        CrmReceivedPaymentRequests.getDeletedReceivedPayments(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError(TAG, "getDeletedLines", "PB_ReceivedPaymentsGetDeleteReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    // On success the whole response becomes one page vo in result.data, not a
                    // dataList.
                    result.data = CrmBpDeletedListVo.fromPb((PB_ReceivedPaymentsGetDeleteRsp) info.data);
                }
            }
        });
        return result;
    }

    // ------------------------------------------------------------------ detail

    /** The stored payment, with its order line when hasOrder; null data when it is not stored. */
    public static OnReturnResultWithCode<CrmBpDetailVo> loadDetail(long bpId, boolean hasOrder) {
        OnReturnResultWithCode<CrmBpDetailVo> result = new OnReturnResultWithCode<CrmBpDetailVo>();
        // This reads only the store. queryLocal also returns null on a database error, so a failed
        // read looks the same as a payment that is not stored.
        CrmBp bp = queryLocal(bpId);
        if (bp != null) {
            // With no proto, toDetail takes the pay way from the stored row or derives it. When
            // hasOrder is set and the payment has an order, it still makes a network call for the
            // order line.
            result.data = toDetail(bp, null, hasOrder);
        }
        return result;
    }

    /** Whether the user may see the payment (data true) or not. */
    public static OnReturnResultWithCode<Boolean> checkViewPermission(final long bpId) {
        final OnReturnResultWithCode<Boolean> result = new OnReturnResultWithCode<Boolean>();
        PB_ReceivedPaymentCheckPermitReq req = new PB_ReceivedPaymentCheckPermitReq();
        req.rp_id = bpId;
        CrmReceivedPaymentRequests.checkReceivedPaymentPermit(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    // handleError gets the first chance at the error code for this payment. The
                    // raw code is set only when it returns false.
                    if (!CrmBpPvService.handleError(result, info.errorCode, bpId)) {
                        CallbackUtils.setError(result, info.errorCode);
                    }
                } else {
                    PB_ReceivedPaymentCheckPermitRsp rsp = (PB_ReceivedPaymentCheckPermitRsp) info.data;
                    // data is true only when permit is exactly 1. A null response, a null permit
                    // or any other value gives false.
                    result.data = rsp != null && rsp.permit != null && rsp.permit == 1;
                }
            }
        });
        return result;
    }

    /** Checks the permission first; without it the result is the permission error. */
    public static OnReturnResultWithCode<CrmBpDetailVo> fetchDetail(long bpId, boolean withOrder) {
        // This runs the permission check synchronously before any detail request. A check that
        // failed has its error code copied onto a fresh detail result.
        OnReturnResultWithCode<Boolean> permit = checkViewPermission(bpId);
        if (permit.error) {
            OnReturnResultWithCode<CrmBpDetailVo> result = new OnReturnResultWithCode<CrmBpDetailVo>();
            CallbackUtils.setError(result, permit.errorCode);
            return result;
        }
        // data left null by the check, for example after handleError dealt with the error, counts
        // the same as false and gives NO_PERMISSION.
        if (permit.data == null || !permit.data) {
            OnReturnResultWithCode<CrmBpDetailVo> result = new OnReturnResultWithCode<CrmBpDetailVo>();
            CallbackUtils.setError(result, com.garsadex.pocket.common.config.ErrorCodes.NO_PERMISSION);
            return result;
        }
        return fetchDetailWithoutCheck(bpId, withOrder);
    }

    /** The payment from the server (stored locally on the way), with its order line when withOrder. */
    public static OnReturnResultWithCode<CrmBpDetailVo> fetchDetailWithoutCheck(final long bpId, final boolean withOrder) {
        final OnReturnResultWithCode<CrmBpDetailVo> result = new OnReturnResultWithCode<CrmBpDetailVo>();
        PB_ReceivedPaymentGetDetailReq req = new PB_ReceivedPaymentGetDetailReq();
        // The detail request takes a list of ids. Here it holds only this payment.
        req.rp_id = Collections.singletonList(bpId);
        CrmReceivedPaymentRequests.getReceivedPaymentDetail(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    if (!CrmBpPvService.handleError(result, info.errorCode, bpId)) {
                        CallbackUtils.setError(result, info.errorCode);
                    }
                    return;
                }
                PB_ReceivedPaymentGetDetailRsp rsp = (PB_ReceivedPaymentGetDetailRsp) info.data;
                // verifyResult checks the per-item fail result for bpId. When it returns false, or
                // the response is null, the method stops with data unset.
                if (rsp == null || !CrmBpPvService.verifyResult(bpId, rsp.fail_result, result)) {
                    return;
                }
                // Every returned payment is saved, but the detail is built from the first saved
                // row and the first proto, so both are expected to be in the same order.
                if (CollectionUtils.isNotEmpty(rsp.receive_payments)) {
                    PB_ReceivedPayments pb = rsp.receive_payments.get(0);
                    List<CrmBp> saved = CrmBpPvService.convertAndSave(rsp.receive_payments);
                    // If saving yields no rows, data stays null even though the server returned a
                    // payment.
                    if (CollectionUtils.isNotEmpty(saved)) {
                        result.data = toDetail(saved.get(0), pb, withOrder);
                    }
                }
            }
        });
        return result;
    }

    /** The payment as another form (approval, deleted list) shows it: read through the detail-part call. */
    public static OnReturnResultWithCode<CrmBpDetailVo> fetchLatestOtherFormDetail(final long bpId, final boolean withOrder) {
        // Unlike fetchDetailWithoutCheck, nothing is saved: CrmBp.fromProto builds a row in memory
        // only.
        final OnReturnResultWithCode<CrmBpDetailVo> result = new OnReturnResultWithCode<CrmBpDetailVo>();
        PB_ReceivedPaymentGetDetailPartReq req = new PB_ReceivedPaymentGetDetailPartReq();
        req.rp_id = bpId;
        CrmReceivedPaymentRequests.getReceivedPaymentDetailPart(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    if (!CrmBpPvService.handleError(result, info.errorCode, bpId)) {
                        CallbackUtils.setError(result, info.errorCode);
                    }
                    return;
                }
                PB_ReceivedPaymentGetDetailPartRsp rsp = (PB_ReceivedPaymentGetDetailPartRsp) info.data;
                PB_ReceivedPayments pb = rsp == null ? null : rsp.receive_payments;
                // When there is no live payment, the deleted record's payment is used, so deleted
                // payments can still be shown.
                if (pb == null && rsp != null && rsp.del_rp != null) {
                    pb = rsp.del_rp.receive_payments;
                }
                if (pb != null) {
                    result.data = toDetail(CrmBp.fromProto(pb), pb, withOrder);
                }
            }
        });
        return result;
    }

    // ------------------------------------------------------------------ changes

    public static void createBackpay(CrmBp bp, final Callback callback) {
        // The new payment goes out as the only item of the create request.
        PB_ReceivedPaymentsCreateReq req = new PB_ReceivedPaymentsCreateReq();
        req.receive_payments = Collections.singletonList(bp.toProto());
        CrmReceivedPaymentRequests.createReceivedPayments(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    // Create errors go straight to the callback without handleError, unlike edit,
                    // revoke and delete.
                    CallbackUtils.errorCallback(callback, info.errorCode);
                    return;
                }
                PB_ReceivedPaymentsCreateRsp rsp = (PB_ReceivedPaymentsCreateRsp) info.data;
                // 0 is passed as the id to verifyResult, while the other changes pass the
                // payment's own id.
                if (rsp == null || !CrmBpPvService.verifyResult(0, rsp.fail_result, callback)) {
                    return;
                }
                List<CrmBp> saved = CrmBpPvService.convertAndSave(rsp.receive_payments);
                // The callback gets line vos built from the rows saved from the response.
                CallbackUtils.successCallback(callback, CrmBpLineVo.Builder.fromBps(saved, true));
            }
        });
    }

    public static void editBackpay(final CrmBpPaymentConverter converter, final Callback callback) {
        // serverId is 0 when the converter has no payment. The same id goes to both handleError
        // and verifyResult.
        final long serverId = converter.bp == null ? 0 : converter.bp.serverId;
        PB_ReceivedPaymentsModifyReq req = new PB_ReceivedPaymentsModifyReq();
        req.receive_payments = Collections.singletonList(converter.toPbPayments());
        CrmReceivedPaymentRequests.modifyReceivedPayments(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    if (!CrmBpPvService.handleError(callback, info.errorCode, serverId)) {
                        CallbackUtils.errorCallback(callback, info.errorCode);
                    }
                    return;
                }
                PB_ReceivedPaymentsModifyRsp rsp = (PB_ReceivedPaymentsModifyRsp) info.data;
                if (rsp == null || !CrmBpPvService.verifyResult(serverId, rsp.fail_result, callback)) {
                    return;
                }
                List<CrmBp> saved = CrmBpPvService.convertAndSave(rsp.receive_payments);
                CallbackUtils.successCallback(callback, CrmBpLineVo.Builder.fromBps(saved, true));
            }
        });
    }

    /** Withdraws a payment awaiting approval. */
    public static void revoke(final long bpId, final Callback callback) {
        PB_ReceivedPaymentsUndoReq req = new PB_ReceivedPaymentsUndoReq();
        // Only the id is set on the payment sent for withdrawal.
        PB_ReceivedPayments pb = new PB_ReceivedPayments();
        pb.id = bpId;
        req.receive_payments = Collections.singletonList(pb);
        CrmReceivedPaymentRequests.undoReceivedPayments(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    if (!CrmBpPvService.handleError(callback, info.errorCode, bpId)) {
                        CallbackUtils.errorCallback(callback, info.errorCode);
                    }
                    return;
                }
                PB_ReceivedPaymentsUndoRsp rsp = (PB_ReceivedPaymentsUndoRsp) info.data;
                if (rsp == null || !CrmBpPvService.verifyResult(bpId, rsp.fail_result, callback)) {
                    return;
                }
                List<CrmBp> saved = CrmBpPvService.convertAndSave(rsp.receive_payments);
                CallbackUtils.successCallback(callback, CrmBpLineVo.Builder.fromBps(saved, true));
            }
        });
    }

    /** Deletes a payment with the given reason; the local row goes too. */
    public static void delete(final long bpId, String reason, final Callback callback) {
        PB_ReceivedPaymentsDeleteReq req = new PB_ReceivedPaymentsDeleteReq();
        PB_DelReceivedPayments del = new PB_DelReceivedPayments();
        PB_ReceivedPayments pb = new PB_ReceivedPayments();
        pb.id = bpId;
        // The delete item wraps the payment, holding only its id, together with the reason.
        del.receive_payments = pb;
        del.reason = reason;
        req.receive_payments = Collections.singletonList(del);
        CrmReceivedPaymentRequests.deleteReceivedPayments(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    if (!CrmBpPvService.handleError(callback, info.errorCode, bpId)) {
                        CallbackUtils.errorCallback(callback, info.errorCode);
                    }
                    return;
                }
                PB_ReceivedPaymentsDeleteRsp rsp = (PB_ReceivedPaymentsDeleteRsp) info.data;
                if (rsp == null || !CrmBpPvService.verifyResult(bpId, rsp.fail_result, callback)) {
                    return;
                }
                // The local row is removed only after the server confirms the delete, so a failed
                // request leaves it stored.
                CrmBpPvService.deleteLocal(Collections.singletonList(bpId));
                CallbackUtils.successCallback(callback);
            }
        });
    }

    /** Deletes a payment from an approval (no reason). */
    public static void deleteBackpay(long bpId, Callback callback) {
        // Passes a null reason.
        delete(bpId, null, callback);
    }

    /** Restores a deleted payment; the callback gets its id. */
    public static void restoreDeleted(final long bpId, final Callback callback) {
        PB_ReceivedPaymentsRecoverReq req = new PB_ReceivedPaymentsRecoverReq();
        req.rp_id = bpId;
        CrmReceivedPaymentRequests.recoverReceivedPayments(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    // Restore errors skip handleError and go straight to the callback.
                    CallbackUtils.errorCallback(callback, info.errorCode);
                    return;
                }
                PB_ReceivedPaymentsRecoverRsp rsp = (PB_ReceivedPaymentsRecoverRsp) info.data;
                // The recovered payment is saved only when the response carries it, but the
                // callback gets bpId on success either way.
                if (rsp != null && rsp.receive_payments != null) {
                    CrmBpPvService.convertAndSave(Collections.singletonList(rsp.receive_payments));
                }
                CallbackUtils.successCallback(callback, Long.valueOf(bpId));
            }
        });
    }

    /** A pushed status change: the stored row takes the new status. */
    public static void handleChange(PB_ReceivedPaymentsPushChangeInfo info) {
        // A push with no id or status is ignored.
        if (info == null || info.id == null || info.status == null) {
            return;
        }
        try {
            // The status is changed in place by server id. A database error is only logged, so the
            // push is otherwise lost.
            CrmBpDaoImpl.INSTANCE.updateStatusByServerId(info.id, info.status);
        } catch (SQLException e) {
            logError(TAG, "handleChange", "CrmBpDaoImpl.updateStatusByServerId", e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static CrmBp queryLocal(long bpId) {
        try {
            // Looks the row up by server id. A database error is logged and reads as not stored.
            return CrmBpDaoImpl.INSTANCE.queryByServerId(CrmBp.class, bpId);
        } catch (SQLException e) {
            logError(TAG, "queryLocal", "CrmBpDaoImpl.queryByServerId", e);
            return null;
        }
    }

    /**
     * The pay way is chosen in order: the proto's pay way, then the row's stored one, then one
     * derived by filling a line vo. The choice is written back onto bp, so the returned vo and its
     * bp agree; this does not save it.
     */
    private static CrmBpDetailVo toDetail(CrmBp bp, PB_ReceivedPayments pb, boolean withOrder) {
        CrmBpDetailVo vo = new CrmBpDetailVo();
        vo.bp = bp;
        if (pb != null && pb.pay_way != null) {
            vo.payWay = CrmBpPayWay.fromProto(pb.pay_way);
        } else if (bp.payWay != null) {
            vo.payWay = bp.payWay;
        } else {
            CrmBpLineVo line = new CrmBpLineVo(bp);
            line.fill();
            vo.payWay = line.bpTypeVo;
        }
        bp.payWay = vo.payWay;
        // The order line is fetched only when it is asked for and the payment has a positive order
        // id. Otherwise orderLine stays null.
        if (withOrder && bp.orderId > 0) {
            vo.orderLine = fetchOrderLine(bp.orderId);
        }
        return vo;
    }

    /** The order of a payment, from the server; null when it cannot be read. */
    private static CrmOrderLineVo fetchOrderLine(long orderId) {
        // The one-element array lets the anonymous callback hand back a value. It is read as soon
        // as getOrdersDetail returns.
        final CrmOrderLineVo[] line = new CrmOrderLineVo[1];
        PB_OrdersGetDetailReq req = new PB_OrdersGetDetailReq();
        PB_Order order = new PB_Order();
        order.order_id = orderId;
        // The order is requested by id inside local_orders, and only the first returned order is
        // used.
        req.local_orders = Collections.singletonList(order);
        try {
            CrmOrderApi.getOrdersDetail(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (!info.error) {
                        PB_OrdersGetDetailRsp rsp = (PB_OrdersGetDetailRsp) info.data;
                        if (rsp != null && CollectionUtils.isNotEmpty(rsp.orders)) {
                            line[0] = CrmOrderLineVo.fromPb(rsp.orders.get(0));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception is logged and gives null, the same as an error callback or an empty
            // response.
            logError(TAG, "fetchOrderLine", "CrmOrderApi.getOrdersDetail", e);
        }
        return line[0];
    }
}
