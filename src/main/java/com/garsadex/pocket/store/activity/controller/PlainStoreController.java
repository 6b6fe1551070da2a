/*
 * Store controller for a product that needs no extra setup: it passes the product and detail
 * activity to the base controller and reports itself available.
 */
package com.garsadex.pocket.store.activity.controller;

import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.entity.Product;

public class PlainStoreController extends EnterpriseServiceController {

    public PlainStoreController(Product p, BaseStoreDetailActivity a) {
        super(p, a);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
