/*
 * Package-level helpers that the contract services use to keep local contract rows in step with
 * server replies. toCrmContracts turns protobuf contracts into CrmContract rows and saves them
 * through CrmContractDao. removeLocalByIds removes ids from both an in-memory list and the
 * database. mergeContracts combines these steps for a list reply. The verifyResult variants scan
 * PB_Result codes and hand CONTRACT_DELETED to handleContractDeleted*. Those delete the row and
 * post a ContractLineHolder event on the default EventBus, so listeners can drop the line.
 */
package com.garsadex.pocket.crm_contract.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_contract.dao.CrmContractDao;
import com.garsadex.pocket.crm_contract.model.ContractLineHolder;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_Result;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CrmContractPvService extends BaseService {

    /**
     * Null entries are skipped. A null or empty input returns an empty list without touching the
     * database. A failed batch save is only logged, and the converted list is still returned.
     */
    static List<CrmContract> toCrmContracts(List<PB_Contract> result) {
        List<CrmContract> pvList = new ArrayList<CrmContract>();
        if (CollectionUtils.isNotEmpty(result)) {
            for (PB_Contract pb : result) {
                if (pb == null) {
                    continue;
                }
                pvList.add(CrmContract.fromPb(pb));
            }
            if (!CrmContractDao.INSTANCE.insertOrUpdateBatch(pvList)) {
                log("CrmContractPvService", "pvSave", "CrmContractDaoImpl.dao.batchInsertOrUpdate(result) == false");
            }
        }
        return pvList;
    }

    /**
     * With no in-memory list, only the database rows are deleted.
     */
    static void removeLinesByIds(List<Long> idList) {
        removeLocalByIds(null, idList);
    }

    /**
     * Deletes by contract serverId. A null or empty idList does nothing. Duplicate ids are merged
     * by the HashSet.
     */
    static void removeLocalByIds(List<CrmContractLineVo> local, List<Long> idList) {
        if (CollectionUtils.isNotEmpty(idList)) {
            Set<Long> deleteSet = new HashSet<Long>(idList);
            if (local != null) {
                for (int i = 0; i < local.size(); i++) {
                    // Local rows with no contract are kept.
                    CrmContract contract = local.get(i).contract;
                    if (contract != null && deleteSet.contains(contract.serverId)) {
                        // i is stepped back after remove so that the element shifted into slot i
                        // is checked next. Without it, a row directly after a removed one would be
                        // skipped.
                        local.remove(i);
                        i--;
                    }
                }
            }
            try {
                // A SQLException is logged and then swallowed, so the in-memory removal above is
                // kept even if the database delete fails.
                CrmContractDao.INSTANCE.deleteByServerIds(deleteSet);
            } catch (SQLException e) {
                logError("CrmContractPvService", "pvDel", "CrmContractDaoImpl.dao.batchDelete", e);
            }
        }
    }

    /**
     * Builds result.dataList from the local lines and the server reply, in this order: drop stale
     * local lines, append the remaining local lines, remove the deleted ids, save and append the
     * server contracts, fill and sort. lineList itself is changed, because stale entries are
     * removed from it.
     */
    static void mergeContracts(OnReturnResultWithCode<CrmContractLineVo> result, List<CrmContractLineVo> lineList, List<PB_Contract> resultList, List<Long> idList) {
        if (result.dataList == null) {
            result.dataList = new ArrayList<CrmContractLineVo>();
        }
        if (lineList != null) {
            if (resultList != null) {
                // A local line is dropped when a returned contract has the same serverId, so the
                // fresh server copy appended later replaces it. For example, if local line
                // serverId 42 appears in the reply, only the reply's version stays.
                for (int i = 0; i < lineList.size(); i++) {
                    CrmContractLineVo vo = lineList.get(i);
                    if (vo.contract != null && vo.contract.id > 0) {
                        for (PB_Contract pb : resultList) {
                            if (pb == null || pb.id == null) {
                                continue;
                            }
                            if (pb.id == vo.contract.serverId) {
                                lineList.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
            result.dataList.addAll(lineList);
        }
        // Deletion is applied after the local lines are appended, so an id in idList removes both
        // the stale line and its database row.
        removeLocalByIds(result.dataList, idList);
        List<CrmContract> pvList = toCrmContracts(resultList);
        // Customers and owners are loaded before the lines are transformed and filled, for both
        // the new contracts and the local lines.
        refreshRelatedData(pvList, result.dataList);
        result.dataList.addAll(CrmContractLineVo.Transformer.transform(pvList, false));
        CrmContractLineVo.Transformer.fill(result.dataList);
        // Sorting only happens when lineList still has entries after the stale lines were removed.
        // With a server-only reply, the server's order is kept.
        if (CollectionUtils.isNotEmpty(lineList)) {
            CrmContractLineVo.Sorter.sort(result.dataList);
        }
    }

    /**
     * Collects the distinct customer and owner ids from both lists, then triggers a single
     * customer fetch and a single contact load for them. If both lists are empty, nothing is
     * called.
     */
    static void refreshRelatedData(List<CrmContract> pvList, List<CrmContractLineVo> local) {
        if (CollectionUtils.isNotEmpty(pvList) || CollectionUtils.isNotEmpty(local)) {
            Set<Long> customerIds = new HashSet<Long>();
            Set<Long> ownerIds = new HashSet<Long>();
            if (CollectionUtils.isNotEmpty(pvList)) {
                for (CrmContract pv : pvList) {
                    customerIds.add(pv.customerId);
                    ownerIds.add(pv.ownerPid);
                }
            }
            if (CollectionUtils.isNotEmpty(local)) {
                for (CrmContractLineVo vo : local) {
                    if (vo == null || vo.contract == null) {
                        continue;
                    }
                    customerIds.add(vo.contract.customerId);
                    ownerIds.add(vo.contract.ownerPid);
                }
            }
            CustomerService.fetchCustomersQuiet(customerIds, true);
            ContactService.loadContacts(ownerIds);
        }
    }

    /**
     * Returns the first non-zero code, or 0 when every entry is null, has a null result or is 0. A
     * CONTRACT_DELETED code also removes the contract locally, with no callback.
     */
    static int verifyResultCode(long serverId, List<PB_Result> result) {
        if (CollectionUtils.isNotEmpty(result)) {
            for (PB_Result pb : result) {
                if (pb == null || pb.result == null) {
                    continue;
                } else if (pb.result != 0) {
                    logError("CrmContractPvService", "verifyResult", "PB_Result result",pb.result);
                    handleContractDeleted(null, pb.result, serverId);
                    return pb.result;
                }
            }
        }
        return 0;
    }

    /**
     * Returns false on the first non-zero code. When handleContractDeleted has already sent the
     * error to the callback, the error is not sent a second time.
     */
    static boolean verifyResult(long serverId, List<PB_Result> result, Callback callback) {
        if (CollectionUtils.isNotEmpty(result)) {
            for (PB_Result pb : result) {
                if (pb == null || pb.result == null) {
                    continue;
                } else if (pb.result != 0) {
                    logError("CrmContractPvService", "verifyResult", "PB_Result result",pb.result);
                    if (!handleContractDeleted(callback, pb.result, serverId)) {
                        CallbackUtils.errorCallback(callback, pb.result);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works like verifyResult, but records the error on an OnReturnResultWithCode instead of
     * calling a Callback.
     */
    static boolean verifyResultToCallback(long serverId, List<PB_Result> result, OnReturnResultWithCode callback) {
        if (CollectionUtils.isNotEmpty(result)) {
            for (PB_Result pb : result) {
                if (pb == null || pb.result == null) {
                    continue;
                } else if (pb.result != 0) {
                    logError("CrmContractPvService", "verifyResult", "PB_Result result",pb.result);
                    if (!handleContractDeletedToCallback(callback, pb.result, serverId)) {
                        CallbackUtils.setError(callback, pb.result);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Acts only on CONTRACT_DELETED with a positive serverId, and returns true only in that case.
     * The local row is removed even if the database delete fails, since the SQLException is only
     * logged.
     */
    public static boolean handleContractDeleted(Callback callback, int error, long serverId) {
        if (serverId > 0 && error == ErrorCodes.CONTRACT_DELETED) {
            try {
                CrmContractDao.INSTANCE.deleteByServerId(CrmContract.class, serverId);
            } catch (SQLException e) {
                logError("CrmContractPvService", "handleError", "CrmContractDaoImpl.dao.deleteByServerId", e);
            }
            // The event carries a stub line holding only the serverId, with the code 3 passed to
            // ContractLineHolder, for listeners to match against their own rows.
            CrmContractLineVo deleted = new CrmContractLineVo();
            deleted.contract = new CrmContract();
            deleted.contract.serverId = serverId;
            EventBus.getDefault().post(new ContractLineHolder(3, deleted));
            if (callback != null) {
                CallbackUtils.errorCallback(callback, error);
            }
            return true;
        }
        return false;
    }

    /**
     * Same steps as handleContractDeleted, except that the error is always set on the given
     * result, without a null check.
     */
    public static boolean handleContractDeletedToCallback(OnReturnResultWithCode callback, int error, long serverId) {
        if (serverId > 0 && error == ErrorCodes.CONTRACT_DELETED) {
            try {
                CrmContractDao.INSTANCE.deleteByServerId(CrmContract.class, serverId);
            } catch (SQLException e) {
                logError("CrmContractPvService", "handleError", "CrmContractDaoImpl.dao.deleteByServerId", e);
            }
            CrmContractLineVo deleted = new CrmContractLineVo();
            deleted.contract = new CrmContract();
            deleted.contract.serverId = serverId;
            EventBus.getDefault().post(new ContractLineHolder(3, deleted));
            CallbackUtils.setError(callback, error);
            return true;
        }
        return false;
    }
}
