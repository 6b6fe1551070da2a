/*
 * Carries a total count and customer items, each with a distance that starts at -1 until it is
 * set.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.Customer;

import java.util.List;

public class CustomerDistanceResult {

    public int count;
    public List<CustomerDistanceItem> items;

    public static class CustomerDistanceItem {
        public Customer customer;
        public double distance = -1;
    }

}
