/*
 * Holds list criteria as public fields. CustomerConverter.toPbFilter copies each non-null one,
 * sending sortType as its ordinal plus one; it does not read limit.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.protobuf.PB_CustmSortType;

import java.util.List;

/**
 * 客户过滤器 CustomerFilter.
 *
 */
public class CustomerFilter {

    public CustomerLabelDoc labelDoc;

    public List<Long> customerIds;

    public PB_CustmSortType sortType;

    public MapPosition position;

    public List<Long> exceptIds;

    public Long interval;

    public Integer limit;
}
