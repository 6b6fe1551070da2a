/*
 * Holds the list activity that each item row controller uses for strings and for starting other
 * screens.
 */
package com.garsadex.pocket.store.activity.controller.productused.subcontroller;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;

public abstract class BaseItemController {
    protected ProductInUseListActivity activity;

    public BaseItemController(ProductInUseListActivity activity) {
        this.activity = activity;
    }
}
