/*
 * Adds nothing of its own: binding defers entirely to the base sub-controller, so the item gets
 * only the base row layout and behaviour, with no second-row setup or loading.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 占位控制器
 *
 */
public class BasicController extends ProductUsedSubController {

	public BasicController(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
	}

	@Override
	public void bindItem(ViewHolder h, ServerItemInfo info) {
		super.bindItem(h, info);
	}
}
