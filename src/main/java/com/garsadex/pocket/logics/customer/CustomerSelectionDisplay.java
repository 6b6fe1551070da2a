/*
 * Adds no behaviour to the customername display. The constructor passes its arguments up, and init
 * is overridden only to return this subtype, so a chain such as new CustomerSelectionDisplay(c,
 * l).init() keeps this type.
 */
package com.garsadex.pocket.logics.customer;

import android.content.Context;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.logics.LogicListener;

import java.util.List;

/**
 * {@link com.garsadex.pocket.logics.customername.CustomerSelectionDisplay} under the package and
 * method names some screens use.
 */
public class CustomerSelectionDisplay extends com.garsadex.pocket.logics.customername.CustomerSelectionDisplay {

    public CustomerSelectionDisplay(Context context, LogicListener listener) {
        super(context, listener);
    }

    @Override
    public CustomerSelectionDisplay init() {
        super.init();
        return this;
    }
}
