/*
 * Adds nothing to StaffListController beyond a type of its own; the activity and view go straight
 * to the parent constructor, which does all of the row handling.
 */
package com.garsadex.pocket.store.activity.controller.productused.common;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.StaffListController;

/**
 * 附近的客户：按人购买的服务，显示购买了该服务的人员
 */
public class NearbyCustomerController extends StaffListController {

	public NearbyCustomerController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}
}
