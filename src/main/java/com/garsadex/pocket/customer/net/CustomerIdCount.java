package com.garsadex.pocket.customer.net;

/**
 * 客户id和数量的数据封装类
 */
public class CustomerIdCount {
    /**
     * id
     */
    public long id;
    /**
     * 数量
     */
    public int count;
}
