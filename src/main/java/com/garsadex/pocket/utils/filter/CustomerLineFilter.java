package com.garsadex.pocket.utils.filter;

import com.garsadex.pocket.customer.vo.CustomerLineVo;

/**
 * Matches the customer line whose id is customerId.
 */
public class CustomerLineFilter implements Filter<CustomerLineVo> {

    public long customerId;

    @Override
    public boolean matches(CustomerLineVo line) {
        return line != null && line.id == customerId;
    }
}
