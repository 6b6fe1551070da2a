/*
 * Shared helpers for received-payment lists: converting server rows into CrmBp objects and saving
 * them locally, dropping deleted rows from a list and from the store, merging local and server
 * lines into one result, prefetching the customers and contacts those lines refer to, and checking
 * per-item server results. mergeLineResult ties most of these together: it drops duplicates and
 * deleted rows, saves the server rows, warms the caches, then builds and sorts the final list. The
 * verifyResult overloads report the first failing code, with the deleted-item code handled by
 * handleError.
 */
package com.garsadex.pocket.crm_backpay.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_backpay.dao.CrmBpDaoImpl;
import com.garsadex.pocket.crm_backpay.event.CrmBpMainListEvent;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_Result;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrmBpPvService extends BaseService {

    /**
     * Null rows are skipped. A failed batch save is only logged, so the converted list is returned
     * either way. A null or empty input gives an empty list and no store call.
     */
    public static List<CrmBp> convertAndSave(List<PB_ReceivedPayments> pbPayments) {
        List<CrmBp> result = new ArrayList<CrmBp>();
        if (CollectionUtils.isNotEmpty(pbPayments)) {
            for (PB_ReceivedPayments pb : pbPayments) {
                if (pb != null) {
                    result.add(CrmBp.fromProto(pb));
                }
            }
            if (!CrmBpDaoImpl.INSTANCE.insertOrUpdateBatch(result)) {
                logWarn("CrmBpPvService", "pvSave", "CrmBpDaoImpl.dao.batchInsertOrUpdate(result) == false");
            }
        }
        return result;
    }

    static void deleteLocal(List<Long> deletedIds) {
        removeDeleted(null, deletedIds);
    }

    /**
     * Removes lines whose backpay serverId is in deletedIds from vos and deletes the same ids from
     * the local store. A null vos touches only the store, and a null or empty deletedIds does
     * nothing.
     */
    static void removeDeleted(List<CrmBpLineVo> vos, List<Long> deletedIds) {
        if (CollectionUtils.isNotEmpty(deletedIds)) {
            Set<Long> ids = new HashSet<Long>(deletedIds);
            if (vos != null) {
                for (int i = 0; i < vos.size(); i ++) {
                    if (ids.contains(vos.get(i).backpay.serverId)) {
                        // Stepping i back after a removal keeps the next element from being
                        // skipped; for example, with deleted lines at 0 and 1, removing index 0
                        // shifts the second line to 0, and i returns to 0 to check it.
                        vos.remove(i);
                        i --;
                    }
                }
            }
            try {
                CrmBpDaoImpl.INSTANCE.deleteByServerIds(ids);
            } catch (SQLException e) {
                logError("CrmBpPvService", "pvDel", "CrmBpDaoImpl.dao.batchDelete", e);
            }
        }
    }

    /**
     * Merges local lines and server rows into result.dataList, creating the list if null. The
     * caller's local list is edited in place. Server lines are appended after local ones, and the
     * whole list is sorted with CrmBpLineVo.Ordering only when local still holds lines.
     */
    static void mergeLineResult(OnReturnResultWithCode<CrmBpLineVo> result, List<CrmBpLineVo> local,
                                List<PB_ReceivedPayments> server, List<Long> deletedIds) {
        if (result.dataList == null) {
            result.dataList = new ArrayList<CrmBpLineVo>();
        }
        if (local != null) {
            if (server != null) {
                for (int i = 0; i < local.size(); i++) {
                    CrmBpLineVo vo = local.get(i);
                    if (vo.backpay != null && vo.backpay.id > 0) {
                        for (PB_ReceivedPayments pb : server) {
                            if (pb != null && pb.id != null && pb.id == vo.backpay.serverId) {
                                local.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
            result.dataList.addAll(local);
        }
        // Deleted ids are removed after local lines are added but before server rows are appended,
        // so only local lines are filtered here; the ids are also deleted from the store.
        removeDeleted(result.dataList, deletedIds);
        List<CrmBp> bps = CrmBpPvService.convertAndSave(server);
        // Customers and contacts are requested for both the saved server rows and the lines
        // already in dataList, before the server lines are appended and details are filled.
        updateRelatedCache(bps, result.dataList);
        result.dataList.addAll(CrmBpLineVo.Builder.fromBps(bps, false));
        CrmBpLineVo.Builder.fillDetails(result.dataList);
        if (CollectionUtils.isNotEmpty(local)) {
            CrmBpLineVo.Ordering.sort(result.dataList);
        }
    }

    /**
     * Collects customer ids and owner pids from both lists into sets, so repeats are dropped, and
     * hands them to CustomerService and ContactService; nothing is requested when both lists are
     * null or empty.
     */
    public static void updateRelatedCache(List<CrmBp> bps, List<CrmBpLineVo> vos) {
        if (CollectionUtils.isNotEmpty(bps) || CollectionUtils.isNotEmpty(vos)) {
            Set<Long> customerIds = new HashSet<Long>();
            Set<Long> contacts = new HashSet<Long>();
            if (CollectionUtils.isNotEmpty(bps)) {
                for (CrmBp bp : bps) {
                    customerIds.add(bp.customerId);
                    contacts.add(bp.ownerPid);
                }
            }
            if (CollectionUtils.isNotEmpty(vos)) {
                for (CrmBpLineVo vo : vos) {
                    if (vo != null && vo.backpay != null) {
                        customerIds.add(vo.backpay.customerId);
                        contacts.add(vo.backpay.ownerPid);
                    }
                }
            }
            CustomerService.fetchCustomersQuiet(customerIds, true);
            ContactService.loadContacts(contacts);
        }
    }

    /**
     * Returns true when results is null or empty, or every non-null code is zero. On the first
     * non-zero code it logs and lets handleError try the deleted case. If that does not apply, it
     * reports the code to callback. It then returns false without checking later entries.
     */
    static boolean verifyResult(final long serverId, List<PB_Result> results, final Callback callback) {
        if (CollectionUtils.isNotEmpty(results)) {
            for (PB_Result pb : results) {
                if (pb != null && pb.result != null && pb.result != 0) {
                    logError("CrmBpPvService", "verifyResult", "PB_Result result", pb.result);
                    if (!handleError(callback, pb.result, serverId)) {
                        CallbackUtils.errorCallback(callback, pb.result);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rules as the Callback overload, but the failing code is set on result instead of being
     * sent to a callback.
     */
    static boolean verifyResult(final long serverId, List<PB_Result> rsp, final OnReturnResultWithCode result) {
        if (CollectionUtils.isNotEmpty(rsp)) {
            for (PB_Result pb : rsp) {
                if (pb != null && pb.result != null && pb.result != 0) {
                    logError("CrmBpPvService", "verifyResult", "PB_Result result", pb.result);
                    if (!handleError(result, pb.result, serverId)) {
                        CallbackUtils.setError(result, pb.result);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Acts only on a positive serverId with ERROR_DELETED: it deletes the row locally, posts a
     * CrmBpMainListEvent with a line carrying just the server id, and sets the code on result. Any
     * other case returns false and leaves result untouched, so the caller reports the error.
     */
    static boolean handleError(final OnReturnResultWithCode result, int errorCode, long serverId) {
        boolean handled = true;
        if (serverId > 0 && errorCode == ErrorCodes.ERROR_DELETED) {
            try {
                CrmBpDaoImpl.INSTANCE.deleteByServerId(CrmBp.class, serverId);
            } catch (SQLException e) {
                logError("CrmBpPvService", "handleError", "CrmBpDaoImpl.dao.deleteByServerId", e);
            }
            CrmBpLineVo vo = new CrmBpLineVo();
            vo.backpay = new CrmBp();
            vo.backpay.serverId = serverId;
            EventBus.getDefault().post(new CrmBpMainListEvent(3, vo, true));
            CallbackUtils.setError(result, errorCode);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Same handling as the result overload, but the error code goes to callback.
     */
    static boolean handleError(final Callback callback, int errorCode, long serverId) {
        boolean handled = true;
        if (serverId > 0 && errorCode == ErrorCodes.ERROR_DELETED) {
            try {
                CrmBpDaoImpl.INSTANCE.deleteByServerId(CrmBp.class, serverId);
            } catch (SQLException e) {
                logError("CrmBpPvService", "handleError", "CrmBpDaoImpl.dao.deleteByServerId", e);
            }
            CrmBpLineVo vo = new CrmBpLineVo();
            vo.backpay = new CrmBp();
            vo.backpay.serverId = serverId;
            EventBus.getDefault().post(new CrmBpMainListEvent(3, vo, true));
            CallbackUtils.errorCallback(callback, errorCode);
        } else {
            handled = false;
        }
        return handled;
    }
}
