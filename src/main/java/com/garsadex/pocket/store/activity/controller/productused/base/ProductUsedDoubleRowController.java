/*
 * Extends the expiry-based row binding of ProductUsedSubController for rows with two extra lines:
 * bindItem runs the parent binding first and only then sets both lines to GONE, so a subclass
 * overriding bindItem has to call super before it shows or fills either line.
 */
package com.garsadex.pocket.store.activity.controller.productused.base;

import android.view.View;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 有两行附加内容的已购模块控制器：先按到期时间绑定，两行默认隐藏，由子类填写
 */
public class ProductUsedDoubleRowController extends ProductUsedSubController {

    public ProductUsedDoubleRowController(ProductInUseListActivity activity, ProductUsedView view) {
        super(activity, view);
    }

    @Override
    public void bindItem(ViewHolder holder, ServerItemInfo info) {
        super.bindItem(holder, info);
        holder.setFirstVisibility(View.GONE);
        holder.setSecondVisibility(View.GONE);
    }
}
