/*
 * Holds the result of a nearby-customer search: a total, a customer list, two id lists and
 * customer-distance pairs. Nothing here keeps these lists aligned with each other.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.Customer;

import java.util.List;

/**
 * 搜索附近客户的返回结果 CustomerNearbyResult.java
 *
 */
public class CustomerNearbyResult {

    public int total;
    public List<Customer> customers;
    public List<Long> ids;
    public List<Long> pids;
    public List<CustomerDistance> distances;

    public static class CustomerDistance {
        public Customer customer;
        public double distance;
    }

}
