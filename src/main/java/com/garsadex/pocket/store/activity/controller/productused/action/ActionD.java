/*
 * Controller for a fourth product group that keeps StaffListController's binding as is, showing
 * who bought the service and linking to KeyPayActivity.
 */
package com.garsadex.pocket.store.activity.controller.productused.action;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.StaffListController;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * D类产品
 */
public class ActionD extends StaffListController {

	public ActionD(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	/**
	 * Forwards to the staff-list binding unchanged, so overrides here affect only this group's
	 * rows.
	 */
	@Override
	public void bindItem(ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
	}
}
