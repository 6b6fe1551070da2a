/*
 * Holds a page of customers together with the total count and the page size.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.Customer;

import java.util.List;

public class CustomerListResult2 {

    public int total;
    public int pageSize;
    public List<Customer> customers;
}
