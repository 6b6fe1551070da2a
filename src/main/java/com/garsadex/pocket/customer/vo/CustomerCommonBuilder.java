/*
 * Turns a positional list of integers into a CustomerCommon config. The position of each entry
 * picks which field its control stands for, and the integer is passed along with it. Index 0 is
 * the customer, and indexes 1 to 6 are contact name, mobile, address, map, title and IM. Null
 * entries and entries past index 6 are skipped, so the control list can be shorter than the input.
 * A null or empty list gives null rather than an empty config.
 */
package com.garsadex.pocket.customer.vo;

import com.garsadex.pocket.customer.pojo.CustomerCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按列表下标顺序生成客户常用控件配置
 *
 */
public class CustomerCommonBuilder {
    public HashMap<String, Integer> controlIndexes;

    public static CustomerCommon toCustomerCommon(List<Integer> list) {
        if (list != null && list.size() != 0) {
            CustomerCommon commonConfig = new CustomerCommon();
            List<CustomerCommon.CustomerControl> customerControls = new ArrayList<CustomerCommon.CustomerControl>();
            // Example: [3, null, 5] gives two controls, the customer with 3 and the contact mobile
            // with 5. The null at index 1 produces no contact-name control.
            for (int i = 0; i < list.size(); i++) {
                Integer integer = list.get(i);
                if (integer != null) {
                    CustomerCommon.CustomerControl llControl = null;
                    if (i == 0) {
                        llControl = new CustomerCommon.CustomerControl(CustomerCommon.CommonName.NM_CUSTMOMER, integer);
                    } else if (i == 1) {
                        llControl = new CustomerCommon.CustomerControl(CustomerCommon.CommonName.NM_CONTACT_NAME, integer);
                    } else if (i == 2) {
                        llControl = new CustomerCommon.CustomerControl(CustomerCommon.CommonName.NM_CONTACT_MOBILE, integer);
                    } else if (i == 3) {
                        llControl = new CustomerCommon.CustomerControl(CustomerCommon.CommonName.NM_CONTACT_ADDR, integer);
                    } else if (i == 4) {
                        llControl = new CustomerCommon.CustomerControl(CustomerCommon.CommonName.NM_CONTACT_MAP, integer);
                    } else if (i == 5) {
                        llControl = new CustomerCommon.CustomerControl(CustomerCommon.CommonName.NM_CONTACT_TITLE, integer);
                    } else if (i == 6) {
                        llControl = new CustomerCommon.CustomerControl(CustomerCommon.CommonName.NM_CONTACT_IM, integer);
                    }
                    // llControl stays null for index 7 and above, so extra entries are dropped
                    // without notice.
                    if (llControl != null)
                        customerControls.add(llControl);
                }
            }
            commonConfig.customerControls = customerControls;
            return commonConfig;
        }
        return null;
    }
}
