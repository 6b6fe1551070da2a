/*
 * Contributes no overrides; the constructor passes the activity and view on to
 * ProductUsedSubController, leaving all binding of this service's rows to that parent class.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;

/**
 * VIP高级服务：企业购买的服务，显示到期时间
 */
public class VipServiceController extends ProductUsedSubController {

	public VipServiceController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}
}
