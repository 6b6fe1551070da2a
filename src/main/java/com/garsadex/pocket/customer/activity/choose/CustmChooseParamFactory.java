/*
 * Builds the chooser parameter for picking an order's customer: a fixed title, no cancel, the
 * given list as initial customers and a single checked customer, with list type 2 and filter type
 * 5.
 */
package com.garsadex.pocket.customer.activity.choose;

import android.app.Activity;

import com.garsadex.pocket.customer.pojo.CustmListReqParam;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustmChooseParamFactory {

    public static CustmChooseParam createParam(Activity context, List<CustomerLineVo> sourceCustomers, CustomerLineVo checkedCustomer ) {
        CustmChooseParam param = new CustmChooseParam();
        param.title = context.getString(R.string.title_select_order_customer);
        param.cancelable = false;
        // The caller's list is stored as given, and the checked list always holds exactly one
        // entry, even when checkedCustomer is null.
        param.initialCustomers = sourceCustomers;
        param.checkedCustomers = new ArrayList<>();
        param.checkedCustomers.add(checkedCustomer);
        param.listReqParam = new CustmListReqParam();
        param.listReqParam.listType = 2;
        param.listReqParam.filterType = 5;

        return param;
    }
}
