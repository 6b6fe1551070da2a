/*
 * Groups one customer id with its list of property values, as unchecked public fields.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.CustomerProperty;

import java.util.List;

public class CustomerPropertyBundle {
    public long customerId;
    public List<CustomerProperty> properties;
}
