/*
 * Controller for another product group that adds nothing to StaffListController, so its rows get
 * the staff title, the expiring-keys count and the key-payment link.
 */
package com.garsadex.pocket.store.activity.controller.productused.action;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.StaffListController;

/**
 * E类产品
 */
public class ActionE extends StaffListController {

	public ActionE(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

}
