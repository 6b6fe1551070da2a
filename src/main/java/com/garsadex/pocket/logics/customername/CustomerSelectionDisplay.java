/*
 * Turns a customer list into one display string: a count message when there are more than maxCount
 * customers, otherwise their names joined by a separator.
 */
package com.garsadex.pocket.logics.customername;

import android.content.Context;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 客户选择名显示格式化
 * 
 * 
 */
public class CustomerSelectionDisplay extends BaseLogic {
    // 最多显示 N 个客户名
    private int maxCount = 3;
    private String separator;

    @Override
    public BaseLogic configure() {
        return init();
    }

    public CustomerSelectionDisplay(Context context, LogicListener listener) {
        super(context, listener);
    }

    public CustomerSelectionDisplay init() {
        super.configure();
        return this;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String formatNames(List<CustomerLineVo> customers) {
        String display;
        // Past maxCount (3 unless setMaxCount changed it) only the size is shown, so 5 customers
        // give the d_custms string formatted with 5; a null list takes the else branch and yields
        // an empty string.
        if(customers != null && customers.size() > maxCount) {
            display = context.getString(R.string.d_custms, customers.size());
        } else {
            StringBuilder customerBuilder = new StringBuilder();
            if(customers != null) {
                // The separator is read from the comma resource on first use and then kept for
                // later calls.
                if(separator == null) {
                    separator = context.getString(R.string.comma);
                }
                for(int i = 0; i < customers.size(); i++) {
                    CustomerLineVo customer = customers.get(i);
                    // The separator goes only between names, so three customers give name,
                    // separator, name, separator, name.
                    if(i > 0) {
                        customerBuilder.append(separator);
                    }
                    customerBuilder.append(customer.name);
                }
            }
            display = customerBuilder.toString();
        }
        return display;
    }
}
