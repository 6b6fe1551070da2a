package com.garsadex.pocket.customer.vo;

import com.garsadex.pocket.customer.pojo.Customer;

/**
 * A value object tied to one customer by id; the customer itself is filled in afterwards (see
 * VoHelper.fillCustomers).
 */
public class BaseCustmVo {
    public long customerId;
    public Customer customer;
}
