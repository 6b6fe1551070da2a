package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义属性集合
 */
public class CustomerAttrSet {
    /** 客户id **/
    public long customerId;
    /** 编辑态属性 **/
    public List<CustomerAttr> attrList = new ArrayList<CustomerAttr>();
    /** 详情用属性 **/
    public List<CustomerProperty> propertyList = new ArrayList<CustomerProperty>();
}
