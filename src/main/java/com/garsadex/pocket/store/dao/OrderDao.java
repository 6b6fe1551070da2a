/*
 * Persists Order entities through an ORMLite DAO from DaoResolver, with lookups by order_id or
 * trade_id narrowed by DaoUtils.addOwnerClientFilter. saveOrder loads the stored order by id and
 * then either inserts or overwrites it. Both write paths call order.onBeforeSave and stamp the
 * server id and did before writing, and getOrderById and getOrderByTradeId call onAfterSave on
 * what they load. saveOrder and the lookups throw IllegalArgumentException on a null or empty
 * argument, while insertOrder and updateOrder only log a null order and return -1.
 */
package com.garsadex.pocket.store.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.entity.Order;

import java.sql.SQLException;
import java.util.List;

public class OrderDao extends BaseDao2 {
    public static final String TAG = OrderDao.class.getSimpleName();

    private static OrderDao instance;

    /**
     * Shared instance; the private constructor leaves getInstance as the only way to obtain one,
     * and synchronization keeps it single under concurrent first calls.
     */
    public static synchronized OrderDao getInstance() {
        if (instance == null) {
            instance = new OrderDao();
        }
        return instance;
    }

    private OrderDao() {
    }

    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        return insertOrder(dao, (Order) obj);
    }

    @Override
    public long update(Dao dao, Object obj, Object originalObj) throws SQLException {
        return updateOrder(dao, (Order) obj, (Order) originalObj);
    }

    /**
     * Writes order over the row of originalOrder, taking its id, so originalOrder must be non-null
     * whenever order is. Returns that id, or -1 for a null order.
     */
    public long updateOrder(Dao<?, Integer> dao, Order order, Order originalOrder) throws SQLException {
        long id = -1;
        if (order == null) {
            AppLogger.info("[update]order == null!!!");
        } else {
            order.onBeforeSave();
            // The server id and did are copied only when positive; otherwise the order keeps its
            // current ownId and clientId.
            long ownId = ApplicationUtils.getServerId();
            if (ownId > 0) {
                order.setOwnId(ownId);
            }
            long did = ApplicationUtils.getDid();
            if (did > 0) {
                order.clientId = did;
            }
            order.setId(originalOrder.id);
            ((Dao<Order, Integer>) dao).update(order);
            id = order.id;
        }
        return id;
    }

    public long insertOrder(Dao<?, Integer> dao, Order order) throws SQLException {
        long id = -1;
        if (order == null) {
            AppLogger.info("[insert]order == null!!!");
        } else {
            // A zeroed id makes the object look new to createIfNotExists, whatever id it arrived
            // with.
            order.setId(0);
            order.onBeforeSave();
            long ownId = ApplicationUtils.getServerId();
            if (ownId > 0) {
                order.setOwnId(ownId);
            }
            long did = ApplicationUtils.getDid();
            if (did > 0) {
                order.clientId = did;
            }
            Order savedOrder = ((Dao<Order, Integer>) dao).createIfNotExists(order);
            id = savedOrder.id;
        }
        return id;
    }

    public long saveOrder(Order order, String orderId) throws SQLException {
        if (order == null) {
            throw new IllegalArgumentException("T is null");
        }
        if (TextUtils.isEmpty(orderId)) {
            throw new IllegalArgumentException("\"orderId is not empty; orderId = " + orderId);
        }
        // The DAO comes from the order's runtime class, while the lookup below always goes through
        // Order.class.
        Dao<Order, Integer> dao = (Dao<Order, Integer>) DaoResolver.daoFor(order.getClass());
        // getOrderById also runs onAfterSave on the stored order; only its id is used after this.
        Order tmpOrder = getOrderById(orderId);
        long id = -1;
        if (tmpOrder == null) {
            id = insertOrder(dao, order);
        } else {
            id = updateOrder(dao, order, tmpOrder);
        }
        return id;
    }

    /**
     * Returns the first row matching order_id as loaded, without calling onAfterSave, or null on
     * no match; clazz chooses which DAO is queried.
     */
    public Order findByOrderId(Class<?> clazz, String orderId) throws SQLException {
        if (clazz == null) {
            throw new IllegalArgumentException("T is null");
        }
        if (TextUtils.isEmpty(orderId)) {
            throw new IllegalArgumentException("orderId must > 0; orderId = " + orderId);
        }
        Dao<Order, Integer> dao = (Dao<Order, Integer>) DaoResolver.daoFor(clazz);
        QueryBuilder<Order, Integer> qb = dao.queryBuilder();
        Where<Order, Integer> where = qb.where();
        where.eq("order_id", orderId);
        DaoUtils.addOwnerClientFilter(where);
        List<Order> queryList = null;
        queryList = qb.query();
        if (queryList == null || queryList.size() < 1) {
            return null;
        } else {
            return queryList.get(0);
        }
    }

    /**
     * Same lookup through Order.class, followed by onAfterSave when a row is found; null means no
     * match.
     */
    public Order getOrderById(String orderId) throws SQLException {
        Order order = findByOrderId(Order.class, orderId);
        if (null != order) {
            order.onAfterSave();
        }
        return order;
    }

    /**
     * Like getOrderById but matched on trade_id: an empty tradeId throws, and only the first
     * matching row is returned, after onAfterSave.
     */
    public Order getOrderByTradeId(String tradeId) throws SQLException {
        if (TextUtils.isEmpty(tradeId)) {
            throw new IllegalArgumentException("orderId must > 0; tradeId = " + tradeId);
        }
        Dao<Order, Integer> dao = (Dao<Order, Integer>) DaoResolver.daoFor(Order.class);
        QueryBuilder<Order, Integer> qb = dao.queryBuilder();
        Where<Order, Integer> where = qb.where();
        where.eq("trade_id", tradeId);
        DaoUtils.addOwnerClientFilter(where);
        List<Order> queryList = null;
        queryList = qb.query();
        if (queryList == null || queryList.size() < 1) {
            return null;
        } else {
            Order order = queryList.get(0);
            if (null != order) {
                order.onAfterSave();
            }
            return order;
        }
    }

}
