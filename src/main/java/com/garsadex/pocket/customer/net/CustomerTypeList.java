/*
 * Holds customer types: a total and a types list that starts empty rather than null.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.CustomerType;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户类型 CustomerTypeList.
 *
 */
public class CustomerTypeList {

    public long total; // 总共有多少种分类

    public List<CustomerType> types = new ArrayList<CustomerType>(); // 每一种分类数
}
