/*
 * Handles ordinary rows of the products-in-use list: bindItem only delegates to the base
 * ProductUsedSubController binding and adds no editable-mode branch, click handler, data load or
 * result handling of its own.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 那种大多数项目, 普普通通, 也啥都不干
 */
public class PlainItemController extends ProductUsedSubController {

	public PlainItemController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	@Override
	public void bindItem(ProductInUseListActivity.ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
	}
}
