/*
 * Controller with an empty row binding. StaffListController builds on it, so anything added here
 * would reach every staff-list product row.
 */
package com.garsadex.pocket.store.activity.controller.productused.base;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 一无所有的Controller
 */
public class NullController extends BaseProductUsedController{

	public NullController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	/**
	 * Does nothing, leaving subclasses to set every part of the holder themselves.
	 */
	@Override
	public void bindItem(ViewHolder holder, ServerItemInfo info) {


	}


}
