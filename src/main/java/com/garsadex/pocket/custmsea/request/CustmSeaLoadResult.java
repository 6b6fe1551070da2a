package com.garsadex.pocket.custmsea.request;

import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.customer.net.CustomerFilter;
import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.List;

/**
 * What a public sea detail request sends: the sea and customers already held, the filter and the
 * page wanted.
 */
public class CustmSeaLoadResult {
    public CustmSeaInfoVo info;
    public List<CustomerLineVo> customers;
    public CustomerFilter filter;
    public int count;
    public CustomerLineVo anchor;
    public int offset;
}
