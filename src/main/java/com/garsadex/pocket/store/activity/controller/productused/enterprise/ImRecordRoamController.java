/*
 * A named ProductUsedSubController with no overrides; the activity and view go unchanged to the
 * parent constructor, and all row binding is inherited from that class.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;

/**
 * 聊天记录漫游：企业购买的服务，显示到期时间
 */
public class ImRecordRoamController extends ProductUsedSubController {

	public ImRecordRoamController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}
}
