/*
 * Default controller for the purchased-product list: it keeps the activity and view through the
 * base class and binds nothing to a row.
 */
package com.garsadex.pocket.store.activity.controller.productused;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.base.BaseProductUsedController;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 使用人控制器默认实现类
 */
public class ProductUsedDefault extends BaseProductUsedController {

	public ProductUsedDefault(ProductInUseListActivity activity,ProductUsedView view) {
		super(activity,view);
	}

	/**
	 * Leaves the holder exactly as it was passed in.
	 */
	@Override
	public void bindItem(ViewHolder holder, ServerItemInfo info) {
		//empty
	}
}
