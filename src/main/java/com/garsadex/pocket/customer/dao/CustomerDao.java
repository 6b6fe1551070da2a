package com.garsadex.pocket.customer.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.customer.pojo.Customer;

import java.sql.SQLException;

/**
 * Subclasses supply the lookup by customer id and saving a customer by its server id; other
 * persistence comes from BaseDao2.
 */
public abstract class CustomerDao extends BaseDao2<Customer> {
    /**
     * 查询客户
     * @param customerId 客户id
     */
    public abstract Customer findById(long customerId) throws SQLException;

    /**
     * 保存或更新客户
     * @param customer 客户
     * @param serverId 客户的服务器id
     */
    public abstract long saveOrUpdate(Customer customer, long serverId) throws SQLException;
}
