/*
 * Groups a customer id with its SimilarCustomerResponse and an optional similar count.
 */
package com.garsadex.pocket.customer.vo;

import com.garsadex.pocket.customer.net.SimilarCustomerResponse;

/**
 * 相似客户
 */
public class SimilarCustomerVo {
    public long customerId;
    public SimilarCustomerResponse response;
    public Integer similarCount;
}
