package com.garsadex.pocket.crm_order.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * CRM订单的表操作类 <br>
 */
public abstract class CrmOrderDao extends BaseDao2<CrmOrder> {

    /**
     * 根据createTime倒序 访问指定数量的订单
     * 
     * @param ownPids owner哪些联系人
     * @param createTime 只取早于此时间创建的订单，不大于0时不限制
     * @param limit 数量，小于0时不限制
     * @param hasClassCheck 为true时按ownPids过滤，否则只取可见的订单
     * @return 订单集合
     */
    public abstract List<CrmOrder> queryOrderList(List<Long> ownPids, long createTime, int limit, boolean hasClassCheck)
            throws SQLException;

    /**
     * Stores each order, updating it if it already exists; the result tells whether every insert
     * or update succeeded.
     */
    public abstract boolean batchInsertOrUpdate(List<CrmOrder> orders) throws SQLException;

    /**
     * Deletes the listed server ids that belong to the current owner and client.
     */
    public abstract void batchDelete(Set<Long> serverId) throws SQLException;

    /**
     * Sets the status column of the order with this server id.
     */
    public abstract void changeState(long serverId, int status) throws SQLException;

}
