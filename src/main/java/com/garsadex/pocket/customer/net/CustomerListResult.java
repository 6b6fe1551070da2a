/*
 * Plain data holder with a boxed, possibly null total count, a start and end time, a limit, and
 * lists of customers and their ids.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.Customer;

import java.util.List;

public class CustomerListResult {
    public Integer totalCount;
    public long startTime;
    public long endTime;
    public int limit;

    public List<Customer> customers;

    public List<Long> customerIds;
}
