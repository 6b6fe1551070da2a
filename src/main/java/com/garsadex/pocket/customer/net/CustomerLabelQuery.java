package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;

/**
 * 客户标签查询封装类
 */
public class CustomerLabelQuery {
    /**
     * 查询集合
     */
    public CustomerAttrSet query;
    /**
     * 标签
     */
    public CustomerLabelDoc labelDoc;
}
