/*
 * Holds search results: a long total, an int count, and items that each pair a name with a
 * customer.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.Customer;

import java.util.List;

public class CustomerSearchResult {

    public long total;
    public int count;
    public List<CustomerSearchItem> items;

    public static class CustomerSearchItem {
        public String name;
        public Customer customer;
    }

}
