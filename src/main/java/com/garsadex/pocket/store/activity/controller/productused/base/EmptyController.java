/*
 * Controller whose row binding does nothing; ProductUsedSubController extends it and adds its own
 * binding on top.
 */
package com.garsadex.pocket.store.activity.controller.productused.base;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 不执行任何动作的空控制器
 */
public class EmptyController extends BaseProductUsedController{

	public EmptyController(ProductInUseListActivity activity,ProductUsedView view) {
		super(activity,view);
	}

	/**
	 * Left empty, so super.bindItem calls from subclasses have no effect on the holder.
	 */
	@Override
	public void bindItem(ViewHolder holder, ServerItemInfo info) {
	}

}
