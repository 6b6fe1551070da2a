/*
 * Only a named subclass of StaffListController; its constructor forwards the list activity and the
 * view unchanged, leaving every binding and click rule to the parent controller.
 */
package com.garsadex.pocket.store.activity.controller.productused.common;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.StaffListController;

/**
 * 客户时效提醒：按人购买的服务，显示购买了该服务的人员
 */
public class CustomerFollowupTimeController extends StaffListController {

	public CustomerFollowupTimeController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}
}
