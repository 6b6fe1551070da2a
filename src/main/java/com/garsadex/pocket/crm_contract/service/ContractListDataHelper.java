/*
 * Exchanges contract data with the server through ContractApi and turns the replies into app
 * objects. The query methods create an OnReturnResultWithCode, hand ContractApi a callback that
 * fills its data or its error, and return that holder. Create and update report through a
 * ContactEvent on the default EventBus, delete reports through a Callback, and search reports
 * through a SendingListener. toPb is the one mapping from CrmContract to the wire message and is
 * used by both create and update. Failures that carry no server code fall back to code 10.
 */
package com.garsadex.pocket.crm_contract.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.event.ContactEvent;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_contract.dao.CrmContractDao;
import com.garsadex.pocket.crm_contract.net.ContractApi;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListRsp;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_contract.vo.CrmContractDetailVo;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerSearchReq;
import com.garsadex.pocket.search.vo.CustomerSearchResult;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ContractDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetByOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetByOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractInfo;
import com.garsadex.pocket.protobuf.order.PB_ContractModifyReq;
import com.garsadex.pocket.protobuf.order.PB_ContractModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_Result;
import com.garsadex.pocket.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 合同数据: 详情、按订单取合同、新建、修改、删除。
 * 新建和修改的结果以 ContactEvent 发出 (data 为服务器返回的合同)。
 */
public class ContractListDataHelper extends BaseService {

    /**
     * The id and the customer are sent only when positive, so a new contract (serverId 0) goes
     * without an id. The other numbers are sent even when they are 0. The custom fields go as
     * value entries, and pictures are not part of this message.
     */
    public static PB_Contract toPb(CrmContract c) {
        PB_Contract pb = new PB_Contract();
        if (c.serverId > 0) {
            pb.id = c.serverId;
        }
        pb.order_id = c.orderId;
        pb.owner_pid = c.ownerPid;
        if (c.customerId > 0) {
            pb.customer = new PB_Customer();
            pb.customer.custmid = c.customerId;
        }
        pb.title = c.title;
        pb.serial_number = c.serialNumber;
        pb.start_time = c.startTime;
        pb.end_time = c.endTime;
        pb.remark = c.remark;
        pb.status = c.status;
        pb.custom_propertys = CrmContractProperty.toPbList(c.properties, false);
        return pb;
    }

    /**
     * A message with only the id set, used by the detail and delete requests.
     */
    private static PB_Contract idOnly(long contractId) {
        PB_Contract pb = new PB_Contract();
        pb.id = contractId;
        return pb;
    }

    /** The contracts of one order, from the server, as the order's contract list shows them (filled rows). */
    public static OnReturnResultWithCode<CrmContractLineVo> getContractsByOrder(long orderServerId) {
        // dataList is set only on success. On error the holder gets the server's code instead.
        final OnReturnResultWithCode<CrmContractLineVo> result = new OnReturnResultWithCode<CrmContractLineVo>();
        PB_ContractGetByOrderReq req = new PB_ContractGetByOrderReq();
        req.order_id = orderServerId;
        ContractApi.getContractsByOrder(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("ContractListDataHelper", "getContractsByOrder", "PB_ContractGetByOrderReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_ContractGetByOrderRsp rsp = (PB_ContractGetByOrderRsp) info.data;
                List<CrmContract> contracts = new ArrayList<CrmContract>();
                if (rsp != null && rsp.contracts != null) {
                    for (PB_Contract pb : rsp.contracts) {
                        contracts.add(CrmContract.fromPb(pb));
                    }
                }
                // The rows are built through CrmContractLineVoFactory from the converted
                // contracts.
                result.dataList = CrmContractLineVo.CrmContractLineVoFactory.fromContracts(contracts);
            }
        });
        return result;
    }

    /** The detail of one contract from the server; with loadOrder also its order's line (shown on the detail screen). */
    public static OnReturnResultWithCode<CrmContractDetailVo> getContractDetail(long contractId, boolean loadOrder) {
        final OnReturnResultWithCode<CrmContractDetailVo> result = queryContractDetail(contractId);
        // The holder is read right after queryContractDetail returns. The order is fetched only
        // when the detail is already there without an error and names an order id above 0.
        if (loadOrder && !result.error && result.data != null && result.data.contract.orderId > 0) {
            CrmOrderDataProvider.getOrderInfoNet(result.data.contract.orderId, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (!info.error && info.data instanceof CrmOrderInfoVo) {
                        // This writes into the same detail object the caller got. When the order
                        // call fails, or returns something other than a CrmOrderInfoVo, the detail
                        // keeps no order line.
                        result.data.orderLine = ((CrmOrderInfoVo) info.data).lineVo;
                    }
                }
            });
        }
        return result;
    }

    public static OnReturnResultWithCode<CrmContractDetailVo> queryContractDetail(long contractId) {
        final OnReturnResultWithCode<CrmContractDetailVo> result = new OnReturnResultWithCode<CrmContractDetailVo>();
        PB_ContractGetDeatilReq req = new PB_ContractGetDeatilReq();
        req.contracts = new ArrayList<PB_Contract>();
        // One id per request, and only the first returned contract is used.
        req.contracts.add(idOnly(contractId));
        ContractApi.getContractDetail(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("ContractListDataHelper", "queryContractDetail", "PB_ContractGetDeatilReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_ContractGetDeatilRsp rsp = (PB_ContractGetDeatilRsp) info.data;
                if (rsp != null && CollectionUtils.isNotEmpty(rsp.contracts)) {
                    result.data = CrmContractDetailVo.fromPb(rsp.contracts.get(0), null);
                } else if (CrmContractPvService.verifyResultToCallback(contractId, rsp == null ? null : rsp.fail_result, result)) {
                    CallbackUtils.setError(result, 10);
                }
            }
        });
        return result;
    }

    /**
     * Takes the first failure's code. For example, [{result: 3}] gives 3, while an empty list or a
     * missing code gives 10.
     */
    private static int failCode(List<PB_Result> fails) {
        if (CollectionUtils.isNotEmpty(fails) && fails.get(0).result != null) {
            return fails.get(0).result.intValue();
        }
        return 10;
    }

    /**
     * A transport error goes straight to the callback with its code. Otherwise verifyResult
     * decides, and only when it returns true is the local line removed, before the success
     * callback, so a listener that reloads no longer sees it.
     */
    public static void deleteContract(long contractId, final Callback callback) {
        PB_ContractDeleteReq req = new PB_ContractDeleteReq();
        req.contracts = new ArrayList<PB_Contract>();
        req.contracts.add(idOnly(contractId));
        ContractApi.deleteContract(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("ContractListDataHelper", "deleteContract", "PB_ContractDeleteReq", info.errorCode);
                    CallbackUtils.errorCallback(callback, info.errorCode);
                } else if (CrmContractPvService.verifyResult(contractId, ((PB_ContractDeleteRsp) info.data).fail_result, callback)) {
                    CrmContractPvService.removeLinesByIds(Collections.singletonList(contractId));
                    CallbackUtils.successCallback(callback);
                }
            }
        });
    }

    /**
     * Same as createContract with hasPhoto false.
     */
    public static void createContract(CrmContract contract) {
        createContract(contract, false);
    }

    /** Sends a new contract (photos, if any, already uploaded); the result comes as a ContactEvent. */
    public static void createContract(CrmContract contract, boolean hasPhoto) {
        // hasPhoto is only logged here; the create request does not use it.
        logStart("ContractListDataHelper", "createContract", "hasPhoto=" + hasPhoto);
        PB_ContractCreateReq req = new PB_ContractCreateReq();
        req.contracts = new ArrayList<PB_Contract>();
        req.contracts.add(toPb(contract));
        ContractApi.createContract(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    postResult(false, info.errorCode, null);
                    return;
                }
                PB_ContractCreateRsp rsp = (PB_ContractCreateRsp) info.data;
                if (rsp != null && CollectionUtils.isNotEmpty(rsp.contracts)) {
                    // Success posts the contract parsed from the server's first reply entry.
                    // Failure posts null data with the code from failCode.
                    postResult(true, 0, CrmContract.fromPb(rsp.contracts.get(0)));
                } else {
                    postResult(false, failCode(rsp == null ? null : rsp.fail_result), null);
                }
            }
        });
    }

    public static void updateContract(CrmContract contract) {
        updateContract(contract, false);
    }

    /** Sends every field of the edited contract; the result comes as a ContactEvent. */
    public static void updateContract(final CrmContract contract, boolean hasPhoto) {
        logStart("ContractListDataHelper", "updateContract", "hasPhoto=" + hasPhoto);
        // The modify request flags each field to change. Title, serial number, dates and remark
        // are always flagged, and the picture flag follows hasPhoto. property_id lists every
        // custom field's propId; for example, fields 3 and 8 give [3, 8].
        PB_ContractInfo ci = new PB_ContractInfo();
        ci.contract = toPb(contract);
        ci.title = true;
        ci.serial_number = true;
        ci.start_time = true;
        ci.end_time = true;
        ci.remark = true;
        ci.picture = hasPhoto;
        ci.property_id = new ArrayList<Long>();
        if (contract.properties != null) {
            for (CrmContractProperty p : contract.properties) {
                ci.property_id.add((long) p.propId);
            }
        }
        PB_ContractModifyReq req = new PB_ContractModifyReq();
        req.contract_info = new ArrayList<PB_ContractInfo>();
        req.contract_info.add(ci);
        ContractApi.modifyContract(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // A code of 0 means success. The code comes from the transport error or from
                // verifyResultCode. Success posts the caller's own contract object, not a copy
                // from the server.
                int code = info.error ? info.errorCode
                        : CrmContractPvService.verifyResultCode(contract.serverId, ((PB_ContractModifyRsp) info.data).fail_result);
                postResult(code == 0, code, code == 0 ? contract : null);
            }
        });
    }

    /**
     * Posts one event per create or update to the default EventBus. data is null whenever success
     * is false.
     */
    private static void postResult(boolean success, int errorCode, CrmContract contract) {
        ContactEvent<CrmContract> event = new ContactEvent<CrmContract>();
        event.success = success;
        event.errorCode = errorCode;
        event.data = contract;
        EventBus.getDefault().post(event);
    }

    /** The first page of the contract list as stored locally: the user's own, or all visible ones. */
    public static OnReturnResultWithCode<CrmContractLineVo> queryLocal(CrmContractLineReq req) {
        OnReturnResultWithCode<CrmContractLineVo> result = new OnReturnResultWithCode<CrmContractLineVo>();
        try {
            // Always the first page (offset 0) with req.count rows. isMe picks only the user's own
            // contracts, otherwise all visible ones.
            List<CrmContract> contracts = req.isMe
                    ? CrmContractDao.INSTANCE.queryOwnContracts(0L, req.count)
                    : CrmContractDao.INSTANCE.queryVisibleContracts(0L, req.count);
            result.dataList = CrmContractLineVo.Transformer.transform(contracts, true);
        } catch (Exception e) {
            // Any exception from the query or the transform is logged and reported as code 10,
            // leaving dataList unset.
            logException(e);
            CallbackUtils.setError(result, 10);
        }
        return result;
    }

    /** A page of the contract list from the server merged with the local rows; changed rows are stored and deleted ones removed locally. */
    public static OnReturnResultWithCode<CrmContractLineVo> queryNet(CrmContractLineReq req) {
        final OnReturnResultWithCode<CrmContractLineVo> result = new OnReturnResultWithCode<CrmContractLineVo>();
        logStart("ContractListDataHelper", "queryNet", req);
        ContractApi.getContractList(req.buildRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("ContractListDataHelper", "queryNet", "PB_ContractGetListReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_ContractGetListRsp rsp = (PB_ContractGetListRsp) info.data;
                // the server sends only what the local rows lack: merge them (mergeContracts stores and deletes)
                List<CrmContractLineVo> local = req.local == null ? null : new ArrayList<CrmContractLineVo>(req.local);
                // mergeContracts gets a copy of the local rows, not req.local itself, along with
                // the server's updates and deletions. Both of those are null when the response is
                // null, and it fills result.
                CrmContractPvService.mergeContracts(result, local, rsp == null ? null : rsp.updates, rsp == null ? null : rsp.dels);
            }
        });
        // This logs the holder as it stands when the call returns.
        logEnd("ContractListDataHelper", "queryNet", result);
        return result;
    }

    /**
     * Searches the customers that have contracts (type 1) or payments (type 0) by keyword; the
     * page reaches the listener as a CustomerSearchResult on the NET channel.
     */
    public static void searchContracts(String query, CustomerEditField scope, int propId, final int offset, int count,
                                       int type, final SendingListener listener) {
        PB_OrderCustomerSearchReq req = new PB_OrderCustomerSearchReq();
        req.key = query;
        if (scope != null) {
            // The scope is sent as its enum ordinal, so reordering CustomerEditField changes the
            // values sent to the server.
            req.scope = scope.ordinal();
            if (scope == CustomerEditField.CUSTOMER_PROPERTY || scope == CustomerEditField.CONTACT_PROPERTY) {
                // prop_id is sent only for the customer-property and contact-property scopes;
                // otherwise it stays unset.
                req.prop_id = propId;
            }
        }
        req.from = offset;
        req.size = count;
        req.type = type;
        ContractApi.searchOrderCustomer(req, scope, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                SendingListener.SendingInfo<CustomerSearchResult> net = new SendingListener.SendingInfo<CustomerSearchResult>();
                net.channel = SendingListener.SendingChannel.NET;
                net.error = info.error;
                net.errorCode = info.errorCode;
                if (!info.error) {
                    CustomerSearchResult result = (CustomerSearchResult) info.data;
                    // When the server gives no total (0 or less), the total becomes offset plus
                    // the rows on this page. For example, offset 20 with 15 rows gives 35, and
                    // null customerLines counts as 0 rows.
                    if (result != null && result.totalCount <= 0) {
                        result.totalCount = offset + (result.customerLines != null ? result.customerLines.size() : 0);
                    }
                    net.data = result;
                }
                // The listener is called on success and on failure alike. On failure data stays
                // null and errorCode carries the code.
                listener.deliver(net);
            }
        });
    }
}
