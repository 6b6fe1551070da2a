/*
 * Adds the expiry-date display to the empty controller by handing each bound row to a
 * ValidTillController created with the activity.
 */
package com.garsadex.pocket.store.activity.controller.productused.base;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.subcontroller.ValidTillController;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 已购模块附加功能控制器<br>
 * 到期时间相关
 */
public class ProductUsedSubController extends EmptyController{

    private ValidTillController subController;

    public ProductUsedSubController(ProductInUseListActivity activity, ProductUsedView view) {
        super(activity, view);
        // One ValidTillController is created per controller and reused for every row it binds.
        subController = new ValidTillController(activity);
    }

    @Override
    public void bindItem(ViewHolder holder, ServerItemInfo info) {
        // The empty base binding runs first, then the expiry sub-controller fills the holder.
        super.bindItem(holder, info);
        subController.bind(holder, info);
    }

}
