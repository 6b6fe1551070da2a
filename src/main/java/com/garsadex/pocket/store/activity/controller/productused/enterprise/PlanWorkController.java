/*
 * A ProductUsedSubController subclass with nothing added; it forwards activity and view upward, so
 * this service's rows use the parent's binding unchanged.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;

/**
 * 工作计划：企业购买的服务，显示到期时间
 */
public class PlanWorkController extends ProductUsedSubController {

	public PlanWorkController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}
}
