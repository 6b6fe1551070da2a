/*
 * Converts protobuf orders into list rows, reads local orders by server id, loads a customer's
 * order pages and deletes orders. getOrdersByCustomer hands back a result holder that the response
 * callback fills in. On success the callback also notifies the listener registered for that
 * customer with registerCallback. CALLBACKS is static and shared, so every read and write of it
 * holds its lock. deleteOrder changes the server first, then the local table, then tells the
 * caller.
 */
package com.garsadex.pocket.crm_order.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_order.dao.CrmOrderDaoImpl;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.protobuf.order.PB_DelOrder;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetByCustomerReq;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客户订单: 协议数据与本地订单之间的转换, 以及客户详情里订单页的加载。
 */
public class CrmOrderConverter extends BaseService {

    /** Listeners of a customer's order pages (true) and contract pages (false), by customer id. */
    private static final Map<Boolean, Map<Long, Callback>> CALLBACKS = new HashMap<Boolean, Map<Long, Callback>>();

    /**
     * Only delegates to CrmOrderLineVo.fromPbOrders.
     */
    public static List<CrmOrderLineVo> fromProtoList(List<PB_Order> orders) {
        return CrmOrderLineVo.fromPbOrders(orders);
    }

    /** Local orders with these server ids, of the current owner and client. */
    public static List<CrmOrder> queryByServerIds(List<Long> serverIds) {
        // A null or empty id list returns an empty list without opening the database.
        if (CollectionUtils.isEmpty(serverIds)) {
            return new ArrayList<CrmOrder>();
        }
        try {
            Dao<CrmOrder, Integer> dao = (Dao<CrmOrder, Integer>) DaoResolver.daoFor(CrmOrder.class);
            QueryBuilder<CrmOrder, Integer> qb = dao.queryBuilder();
            Where<CrmOrder, Integer> where = qb.where();
            where.in("server_id", serverIds);
            // Limits the rows to the current owner and client, so another account's cached orders
            // are not returned.
            DaoUtils.addOwnerClientFilter(where);
            return qb.query();
        } catch (Exception e) {
            logException(e);
            return new ArrayList<CrmOrder>();
        }
    }

    /**
     * A page of the customer's orders with the given status codes, after the order with server id
     * lastOrderId (0: first page). findAll asks the server for orders of every owner.
     */
    public static OnReturnResultWithCode<CrmOrderLineVo> getOrdersByCustomer(final long customerId, int count,
            long lastOrderId, List<Integer> status, boolean findAll) {
        final OnReturnResultWithCode<CrmOrderLineVo> result = new OnReturnResultWithCode<CrmOrderLineVo>();
        logStart("CrmOrderConverter", "getOrdersByCustomer", "customerId=" + customerId + " last=" + lastOrderId);
        PB_OrderGetByCustomerReq req = new PB_OrderGetByCustomerReq();
        req.customer_id = customerId;
        req.count = count;
        req.last_oid = lastOrderId;
        req.status = status;
        // The server expects findall as 1 or 0, not a boolean.
        req.findall = findAll ? 1 : 0;
        CrmOrderApi.getOrdersByCustomer(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmOrderConverter", "getOrdersByCustomer", "PB_OrderGetByCustomerReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                result.dataList = fromProtoList((List<PB_Order>) info.dataList);
                // The listener is looked up when the answer arrives, so one removed in the
                // meantime is not called.
                Callback listener = getCallback(customerId, true);
                if (listener != null) {
                    CallbackUtils.successCallback(listener, result.dataList);
                }
            }
        });
        logEnd("CrmOrderConverter", "getOrdersByCustomer", result);
        return result;
    }

    /** Sets (or, with null, removes) the listener of a customer's order or contract pages. */
    public static void registerCallback(long customerId, boolean isOrder, Callback callback) {
        // Registration and lookup can happen on different threads; both hold the lock of
        // CALLBACKS.
        synchronized (CALLBACKS) {
            Map<Long, Callback> map = CALLBACKS.get(isOrder);
            // The inner map for orders or contracts is created on first registration.
            if (map == null) {
                map = new HashMap<Long, Callback>();
                CALLBACKS.put(isOrder, map);
            }
            if (callback == null) {
                map.remove(customerId);
            } else {
                map.put(customerId, callback);
            }
        }
    }

    public static Callback getCallback(long customerId, boolean isOrder) {
        synchronized (CALLBACKS) {
            Map<Long, Callback> map = CALLBACKS.get(isOrder);
            return map == null ? null : map.get(customerId);
        }
    }

    /** Deletes the order with this server id on the server, then the local row. */
    public static void deleteOrder(final long orderServerId, final Callback callback) {
        logStart("CrmOrderConverter", "deleteOrder", "orderId=" + orderServerId);
        try {
            PB_Order pbOrder = new PB_Order();
            pbOrder.order_id = orderServerId;
            PB_DelOrder del = new PB_DelOrder();
            del.order = pbOrder;
            PB_OrderDeleteReq req = new PB_OrderDeleteReq();
            req.del_orders = new ArrayList<PB_DelOrder>();
            req.del_orders.add(del);
            CrmOrderApi.deleteOrders(req, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        logError("CrmOrderConverter", "deleteOrder", "PB_OrderDeleteReq", info.errorCode);
                        CallbackUtils.errorCallback(callback, info.errorCode);
                        return;
                    }
                    // info.data holds the orders the server could not delete; the first one's
                    // result code is reported, or 10 when it has none.
                    List fails = (List) info.data;
                    if (CollectionUtils.isNotEmpty(fails)) {
                        com.garsadex.pocket.protobuf.order.PB_OrderFail fail =
                                (com.garsadex.pocket.protobuf.order.PB_OrderFail) fails.get(0);
                        CallbackUtils.errorCallback(callback, fail.result == null ? 10 : fail.result.intValue());
                        return;
                    }
                    try {
                        Set<Long> ids = new HashSet<Long>();
                        ids.add(orderServerId);
                        // A failed local delete is only logged; the caller still gets success,
                        // since the server removed the order.
                        CrmOrderDaoImpl.getInstance().batchDelete(ids);
                    } catch (Exception e) {
                        logException(e);
                    }
                    CallbackUtils.successCallback(callback);
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is reported as error 10.
            logException(e);
            CallbackUtils.errorCallback(callback, 10);
        }
    }
}
