/*
 * Order operations against the server and the local order table: detail reads, withdraw, delete,
 * restore, the order customer chooser, list pages, deleted orders, creation and push handling.
 * Calls that take a Callback report through it; calls that return an OnReturnResultWithCode fill
 * that holder in the response callback. Failures carry the transport error code, else the first
 * PB_OrderFail result, else 10. Successful detail and create answers are saved to the local table
 * before the caller or the event hears of them. Creation reports only through a CrmOrderInfoResult
 * event on EventBus.
 */
package com.garsadex.pocket.crm_order.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_order.dao.CrmOrderDaoImpl;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.pojo.CrmOrderMyProp;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.event.CrmOrderInfoResult;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateRsp;
import com.garsadex.pocket.crm_order.event.IndexedOrderLine;
import com.garsadex.pocket.protobuf.order.PB_OrderPushChangeInfo;
import com.garsadex.pocket.utils.tools.task.ProtoParser;
import org.greenrobot.eventbus.EventBus;
import com.garsadex.pocket.crm_order.req.CrmOrderListParam;
import com.garsadex.pocket.crm_order.req.OrderLineReq;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderVo;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.order.PB_DelOrder;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerListGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerListGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_OrderFail;
import com.garsadex.pocket.protobuf.order.PB_OrderGetDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderRecoveryReq;
import com.garsadex.pocket.protobuf.order.PB_OrderUndoReq;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailReq;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 客户订单数据: 订单详情、撤销、删除、恢复, 以及有订单的客户列表。
 */
public class CrmOrderDataProvider extends BaseService {

    /** The order detail as stored locally: the order row only, no fields or contracts. */
    public static CrmOrderInfoVo getOrderInfo(long orderServerId) {
        logStart("CrmOrderDataProvider", "getOrderInfo", "orderId=" + orderServerId);
        CrmOrderInfoVo info = null;
        // Goes through CrmOrderConverter.queryByServerIds, so the owner and client filter applies
        // and a database error gives null here too.
        List<CrmOrder> orders = CrmOrderConverter.queryByServerIds(Collections.singletonList(orderServerId));
        if (CollectionUtils.isNotEmpty(orders)) {
            info = new CrmOrderInfoVo();
            info.lineVo = new CrmOrderLineVo();
            // Only the first match is used, and only its order row is set; owner, customer, fields
            // and contracts stay empty.
            info.lineVo.order = orders.get(0);
        }
        logEnd("CrmOrderDataProvider", "getOrderInfo", info);
        return info;
    }

    public static CrmOrderInfoVo fetchOrderInfo(Long orderServerId) {
        // A null id returns null without a query.
        return orderServerId == null ? null : getOrderInfo(orderServerId.longValue());
    }

    /** The order detail from the server; the callback's data is a CrmOrderInfoVo. */
    public static void getOrderInfoNet(final long orderServerId, final Callback callback) {
        logStart("CrmOrderDataProvider", "getOrderInfoNet", "orderId=" + orderServerId);
        try {
            // The request names the order only by its id.
            PB_Order local = new PB_Order();
            local.order_id = orderServerId;
            PB_OrdersGetDetailReq req = new PB_OrdersGetDetailReq();
            req.local_orders = new ArrayList<PB_Order>();
            req.local_orders.add(local);
            CrmOrderApi.getOrdersDetail(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        logError("CrmOrderDataProvider", "getOrderInfoNet", "PB_OrdersGetDetailReq", info.errorCode);
                        CallbackUtils.errorCallback(callback, info.errorCode);
                        return;
                    }
                    PB_OrdersGetDetailRsp rsp = (PB_OrdersGetDetailRsp) info.data;
                    // No order returned: the first failure's code is reported if there is one,
                    // otherwise 10.
                    if (rsp == null || CollectionUtils.isEmpty(rsp.orders)) {
                        if (rsp != null && CollectionUtils.isNotEmpty(rsp.fails)) {
                            PB_OrderFail fail = rsp.fails.get(0);
                            CallbackUtils.errorCallback(callback, fail.result == null ? 10 : fail.result.intValue());
                        } else {
                            CallbackUtils.errorCallback(callback, 10);
                        }
                        return;
                    }
                    // Only the first returned order is used.
                    CrmOrderInfoVo vo = toInfoVo(rsp.orders.get(0));
                    // Saved before the callback, so a local read made from the callback sees the
                    // fresh row.
                    saveOrder(vo.lineVo.order);
                    CallbackUtils.successCallback(callback, vo);
                }
            });
        } catch (Exception e) {
            logException(e);
            CallbackUtils.errorCallback(callback, 10);
        }
    }

    private static CrmOrderInfoVo toInfoVo(PB_Order pb) {
        CrmOrderInfoVo vo = new CrmOrderInfoVo();
        vo.lineVo = CrmOrderLineVo.fromPb(pb);
        // Fields come from myprops; null contract or payment lists below become empty lists.
        vo.myPropList = CrmOrderMyProp.fromPbList(pb.myprops);
        vo.contracts = new ArrayList<CrmContract>();
        if (pb.contract != null) {
            for (PB_Contract c : pb.contract) {
                vo.contracts.add(CrmContract.fromPb(c));
            }
        }
        vo.receivePayments = new ArrayList<CrmBp>();
        if (pb.receive_payments != null) {
            for (PB_ReceivedPayments p : pb.receive_payments) {
                vo.receivePayments.add(CrmBp.fromProto(p));
            }
        }
        return vo;
    }

    private static void saveOrder(CrmOrder order) {
        if (order == null) {
            return;
        }
        try {
            List<CrmOrder> list = new ArrayList<CrmOrder>();
            list.add(order);
            // A save failure is only logged; callers still report success.
            CrmOrderDaoImpl.getInstance().batchInsertOrUpdate(list);
        } catch (Exception e) {
            logException(e);
        }
    }

    /** Withdraws the order from approval; the local row is refreshed from the server when asked. */
    public static void undoOrder(final long orderServerId, final boolean refresh, final Callback callback) {
        logStart("CrmOrderDataProvider", "undoOrder", "orderId=" + orderServerId);
        try {
            PB_Order pb = new PB_Order();
            pb.order_id = orderServerId;
            PB_OrderUndoReq req = new PB_OrderUndoReq();
            req.orders = new ArrayList<PB_Order>();
            req.orders.add(pb);
            CrmOrderApi.undoOrder(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        logError("CrmOrderDataProvider", "undoOrder", "PB_OrderUndoReq", info.errorCode);
                        CallbackUtils.errorCallback(callback, info.errorCode);
                    } else if (refresh) {
                        getOrderInfoNet(orderServerId, callback);
                    } else {
                        CallbackUtils.successCallback(callback);
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
            CallbackUtils.errorCallback(callback, 10);
        }
    }

    /** Deletes the order on the server with the reason given, then the local row. */
    public static void deleteOrder(final long orderServerId, String reason, final Callback callback) {
        logStart("CrmOrderDataProvider", "deleteOrder", "orderId=" + orderServerId);
        try {
            PB_Order pb = new PB_Order();
            pb.order_id = orderServerId;
            PB_DelOrder del = new PB_DelOrder();
            del.order = pb;
            // Unlike CrmOrderConverter.deleteOrder, this request carries the reason the user gave.
            del.reason = reason;
            PB_OrderDeleteReq req = new PB_OrderDeleteReq();
            req.del_orders = new ArrayList<PB_DelOrder>();
            req.del_orders.add(del);
            CrmOrderApi.deleteOrders(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        logError("CrmOrderDataProvider", "deleteOrder", "PB_OrderDeleteReq", info.errorCode);
                        CallbackUtils.errorCallback(callback, info.errorCode);
                        return;
                    }
                    List<PB_OrderFail> fails = (List<PB_OrderFail>) info.data;
                    if (CollectionUtils.isNotEmpty(fails)) {
                        PB_OrderFail fail = fails.get(0);
                        CallbackUtils.errorCallback(callback, fail.result == null ? 10 : fail.result.intValue());
                        return;
                    }
                    // The local row goes only after the server confirmed the delete with no
                    // failures.
                    deleteLocal(orderServerId);
                    CallbackUtils.successCallback(callback);
                }
            });
        } catch (Exception e) {
            logException(e);
            CallbackUtils.errorCallback(callback, 10);
        }
    }

    private static void deleteLocal(long orderServerId) {
        try {
            Set<Long> ids = new HashSet<Long>();
            ids.add(orderServerId);
            CrmOrderDaoImpl.getInstance().batchDelete(ids);
        } catch (Exception e) {
            logException(e);
        }
    }

    /** Restores a deleted order. */
    public static void restoreCrmOrder(long orderServerId, final Callback callback) {
        logStart("CrmOrderDataProvider", "restoreCrmOrder", "orderId=" + orderServerId);
        PB_OrderRecoveryReq req = new PB_OrderRecoveryReq();
        req.order_id = new ArrayList<Long>();
        req.order_id.add(orderServerId);
        // The local table is not touched here; the restored order appears locally only after it is
        // fetched again.
        CrmOrderApi.recoverOrders(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmOrderDataProvider", "restoreCrmOrder", "PB_OrderRecoveryReq", info.errorCode);
                    CallbackUtils.errorCallback(callback, info.errorCode);
                    return;
                }
                List<PB_OrderFail> fails = (List<PB_OrderFail>) info.data;
                if (CollectionUtils.isNotEmpty(fails)) {
                    PB_OrderFail fail = fails.get(0);
                    CallbackUtils.errorCallback(callback, fail.result == null ? 10 : fail.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback);
                }
            }
        });
    }

    /** A page of the customers an order may be for, of the given type, from offset: the chooser's rows (id and name). */
    public static OnReturnResultWithCode getOrderCustomers(int offset, int count, int type) {
        final OnReturnResultWithCode<Object> result = new OnReturnResultWithCode<Object>();
        logStart("CrmOrderDataProvider", "getOrderCustomers", "offset=" + offset + " type=" + type);
        PB_OrderCustomerListGetReq req = new PB_OrderCustomerListGetReq();
        req.from = offset;
        req.size = count;
        req.type = type;
        CrmOrderApi.getOrderCustomerList(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmOrderDataProvider", "getOrderCustomers", "PB_OrderCustomerListGetReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_OrderCustomerListGetRsp rsp = (PB_OrderCustomerListGetRsp) info.data;
                result.dataList = new ArrayList<Object>();
                if (rsp != null && rsp.custms != null) {
                    for (PB_Customer c : rsp.custms) {
                        // Each customer becomes an ItemCustomerValue of id and name for the
                        // chooser.
                        result.dataList.add(new ItemCustomerValue(c.custmid, c.name));
                    }
                }
                // total is set only when the server sends one.
                if (rsp != null && rsp.total != null) {
                    result.total = rsp.total.intValue();
                }
            }
        });
        logEnd("CrmOrderDataProvider", "getOrderCustomers", result);
        return result;
    }

    /** A page of orders from the server for the request; the rows are also stored locally. */
    public static OnReturnResultWithCode<CrmOrderLineVo> fetchOrderLines(OrderLineReq req) {
        final OnReturnResultWithCode<CrmOrderLineVo> result = new OnReturnResultWithCode<CrmOrderLineVo>();
        logStart("CrmOrderDataProvider", "fetchOrderLines", req);
        try {
            CrmOrderApi.getOrder(OrderLineReq.toPb(req), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        logError("CrmOrderDataProvider", "fetchOrderLines", "PB_OrderGetReq", info.errorCode);
                        CallbackUtils.setError(result, info.errorCode);
                        return;
                    }
                    PB_OrderGetRsp rsp = (PB_OrderGetRsp) info.data;
                    result.dataList = CrmOrderLineVo.fromPbOrders(rsp == null ? null : rsp.orders);
                    List<CrmOrder> orders = new ArrayList<CrmOrder>();
                    for (CrmOrderLineVo vo : result.dataList) {
                        if (vo.order != null) {
                            orders.add(vo.order);
                        }
                    }
                    try {
                        if (!orders.isEmpty()) {
                            // Returned rows are stored; orders the server lists in del_orders are
                            // removed, so the local table drops orders deleted elsewhere.
                            CrmOrderDaoImpl.getInstance().batchInsertOrUpdate(orders);
                        }
                        if (rsp != null && CollectionUtils.isNotEmpty(rsp.del_orders)) {
                            CrmOrderDaoImpl.getInstance().batchDelete(new HashSet<Long>(rsp.del_orders));
                        }
                    } catch (Exception e) {
                        // Storage errors are only logged; the result still holds the fetched rows.
                        logException(e);
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
            // An exception from building or sending the request sets error 10 on the holder.
            CallbackUtils.setError(result, 10);
        }
        logEnd("CrmOrderDataProvider", "fetchOrderLines", result);
        return result;
    }

    /** A page of the order list from the server, for the list screen's filters. */
    public static OnReturnResultWithCode<CrmOrderLineVo> loadNet(CrmOrderListParam param) {
        OrderLineReq req = new OrderLineReq();
        req.isMyOwner = param.mine;
        req.count = param.count;
        req.lastCrmOrderVo = param.lastItem;
        req.orderedTime = param.timeParam;
        req.lookPerson = param.lookPerson;
        // Only Integer states are copied; any other object in the raw list is dropped.
        if (param.states != null) {
            for (Object state : param.states) {
                if (state instanceof Integer) {
                    req.statusList.add((Integer) state);
                }
            }
        }
        req.sortType = param.orderType;
        return fetchOrderLines(req);
    }

    /** The first page of the order list as stored locally: the user's own orders, or all visible ones. */
    public static OnReturnResultWithCode<CrmOrderLineVo> loadLocal(CrmOrderListParam param) {
        OnReturnResultWithCode<CrmOrderLineVo> result = new OnReturnResultWithCode<CrmOrderLineVo>();
        try {
            List<Long> owners = null;
            // With mine the query is limited to the current user as owner; otherwise owners stays
            // null.
            if (param.mine) {
                owners = new ArrayList<Long>();
                owners.add(ApplicationUtils.getServerId());
            }
            // Offset 0 and param.count give the first page only; states, time range, chosen people
            // and sort are not applied locally.
            List<CrmOrder> orders = CrmOrderDaoImpl.getInstance().queryOrderList(owners, 0L, param.count, param.mine);
            result.dataList = new ArrayList<CrmOrderLineVo>();
            if (orders != null) {
                for (CrmOrder order : orders) {
                    CrmOrderLineVo vo = new CrmOrderLineVo();
                    vo.order = order;
                    result.dataList.add(vo);
                }
            }
        } catch (Exception e) {
            logException(e);
            // A database error gives error 10 and leaves whatever rows were added before it.
            CallbackUtils.setError(result, 10);
        }
        return result;
    }

    /** A page of deleted orders, deleted before lastDeleteTime (0: the newest). */
    public static OnReturnResultWithCode<CrmOrderVo> getDeletedOrders(int count, long lastDeleteTime) {
        final OnReturnResultWithCode<CrmOrderVo> result = new OnReturnResultWithCode<CrmOrderVo>();
        PB_OrderGetDeleteReq req = new PB_OrderGetDeleteReq();
        req.count = count;
        req.last_del_time = lastDeleteTime;
        CrmOrderApi.getDeletedOrder(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmOrderDataProvider", "getDeletedOrders", "PB_OrderGetDeleteReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_OrderGetDeleteRsp rsp = (PB_OrderGetDeleteRsp) info.data;
                // A missing response gives an empty list rather than null.
                result.dataList = rsp == null ? new ArrayList<CrmOrderVo>() : CrmOrderVo.fromPbList(rsp.del_orders);
                if (rsp != null && rsp.total_cnt != null) {
                    result.total = rsp.total_cnt.intValue();
                }
            }
        });
        return result;
    }

    /** Sends a new order with its fields, products and contracts; the result comes as a CrmOrderInfoResult event. */
    public static void createOrder(CrmOrderInfoVo infoVo) {
        logStart("CrmOrderDataProvider", "createOrder", infoVo);
        PB_Order pb = null;
        if (infoVo != null && infoVo.lineVo != null && infoVo.lineVo.order != null) {
            CrmOrderLineVo line = infoVo.lineVo;
            pb = CrmOrder.toPb(line.order);
            // the new-order screen gives the owner and the customer as line.owner and line.customer
            pb.owner_pid = line.order.ownerPid > 0 || line.owner == null ? line.order.ownerPid : line.owner.serverId;
            pb.status = line.order.status;
            long custmId = line.order.custmPid > 0 || line.customer == null ? line.order.custmPid : line.customer.serverId;
            // The customer is attached only for a positive id, chosen the same way as the owner.
            if (custmId > 0) {
                pb.customer = new PB_Customer();
                pb.customer.custmid = custmId;
            }
            pb.product = CrmOrderProduct.toPbList(line.products);
            pb.myprops = CrmOrderMyProp.toPbList(infoVo.myPropList);
            // Contracts are set only when the info has a list; otherwise pb.contract keeps what
            // CrmOrder.toPb gave.
            if (infoVo.contracts != null) {
                pb.contract = new ArrayList<PB_Contract>();
                for (CrmContract c : infoVo.contracts) {
                    pb.contract.add(ContractListDataHelper.toPb(c));
                }
            }
        }
        if (pb == null) {
            postCreateResult(false, 10, null, null);
            return;
        }
        // hasPhoto is only written to the log by syncOrder.
        syncOrder(pb, false);
    }

    /** Sends the order (photos, if any, already uploaded) and posts the CrmOrderInfoResult event. */
    public static void syncOrder(PB_Order order, boolean hasPhoto) {
        logStart("CrmOrderDataProvider", "syncOrder", "hasPhoto=" + hasPhoto);
        PB_OrderCreateReq req = new PB_OrderCreateReq();
        req.orders = new ArrayList<PB_Order>();
        req.orders.add(order);
        try {
            CrmOrderApi.createOrder(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    PB_OrderCreateRsp rsp = (PB_OrderCreateRsp) info.data;
                    // A positive limit_cnt is checked first, even before info.error. The event
                    // carries the limit as total, success false and info.errorCode as it is.
                    if (rsp != null && rsp.limit_cnt != null && rsp.limit_cnt > 0) {
                        postCreateResult(false, info.errorCode, null, rsp.limit_cnt);
                    } else if (info.error || rsp == null) {
                        logError("CrmOrderDataProvider", "syncOrder", "PB_OrderCreateReq", info.errorCode);
                        // A zero error code becomes 10, so a failure event never reads 0.
                        postCreateResult(false, info.errorCode == 0 ? 10 : info.errorCode, null, null);
                    } else if (CollectionUtils.isNotEmpty(rsp.fails)) {
                        PB_OrderFail fail = rsp.fails.get(0);
                        postCreateResult(false, fail.result == null ? 10 : fail.result.intValue(), null, null);
                    } else if (CollectionUtils.isEmpty(rsp.orders)) {
                        // A response with no failures and no orders counts as failure 10.
                        postCreateResult(false, 10, null, null);
                    } else {
                        CrmOrderInfoVo vo = toInfoVo(rsp.orders.get(0));
                        // The created order is stored before the success event, so listeners can
                        // read it locally.
                        saveOrder(vo.lineVo.order);
                        postCreateResult(true, 0, vo, null);
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
            postCreateResult(false, 10, null, null);
        }
    }

    private static void postCreateResult(boolean success, int errorCode, CrmOrderInfoVo vo, Integer limit) {
        CrmOrderInfoResult result = new CrmOrderInfoResult();
        result.success = success;
        result.errorCode = errorCode;
        result.data = vo;
        result.total = limit;
        // Posted to the default EventBus on the thread where the response arrives; subscribers
        // choose their own thread mode.
        EventBus.getDefault().post(result);
    }

    /**
     * Pushes of server 81. A changed order is fetched again and stored, and the lists are told to
     * replace its row (event index 2); changed settings or approvers are fetched again into
     * their caches.
     */
    public static void handlePush(int type, byte[] data) {
        try {
            if (type == CrmOrderApi.ORDER_CHANGE_PUSH) {
                // A push that does not parse to a payload with an order id is ignored.
                PB_OrderPushChangeInfo push = ProtoParser.parse(data, PB_OrderPushChangeInfo.class);
                if (push == null || push.order_id == null) {
                    return;
                }
                logPush("CrmOrderDataProvider", "handlePush", type, "订单变更 " + push.order_id);
                // getOrderInfoNet saves the fresh row; the list event is posted only when that
                // fetch succeeds, and a failed fetch is dropped silently.
                getOrderInfoNet(push.order_id, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (!info.error && info.data instanceof CrmOrderInfoVo) {
                            CrmOrderInfoVo vo = (CrmOrderInfoVo) info.data;
                            EventBus.getDefault().post(new IndexedOrderLine(2, vo.lineVo));
                        }
                    }
                });
            } else if (type == CrmOrderApi.ORDER_SETTING_CHANGE_PUSH) {
                logPush("CrmOrderDataProvider", "handlePush", type, "订单设置变更");
                CrmOrderConfigService.getInfoSettingNetSync();
            } else if (type == CrmOrderApi.VERIFY_PERSON_CHANGE_PUSH) {
                logPush("CrmOrderDataProvider", "handlePush", type, "订单审批人变更");
                CrmOrderConfigService.getVerifyPersonNet();
            }
        } catch (Exception e) {
            // Parse or handling errors are logged; push types not matched above are ignored.
            logException(e);
        }
    }
}
