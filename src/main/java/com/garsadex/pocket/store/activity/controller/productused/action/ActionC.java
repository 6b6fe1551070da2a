/*
 * Controller for a third product group whose rows are bound entirely by StaffListController, with
 * the staff title, expiring-keys count and purchase-key link.
 */
package com.garsadex.pocket.store.activity.controller.productused.action;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.StaffListController;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * C类产品
 */
public class ActionC extends StaffListController {

    public ActionC(ProductInUseListActivity activity, ProductUsedView view) {
        super(activity, view);
    }

    /**
     * Pure delegation to the parent binding, which leaves room to customise only this group.
     */
    @Override
    public void bindItem(ViewHolder holder, ServerItemInfo info) {
        super.bindItem(holder, info);
    }
}
