/*
 * While the content view is enabled, the second row offers the startup page setting, and a tap
 * opens that screen through the app router. Otherwise the row is made unclickable and hidden. No
 * state is kept between binds.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.procuratorate.R;

/**
 * 启动页控制器
 */
public class StartupPageController extends ProductUsedSubController {

	public StartupPageController(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
	}

	@Override
	public void bindItem(final ViewHolder h, ServerItemInfo info) {
		super.bindItem(h, info);
		if (contentView.isEnabled()) {
			h.setSecondName(R.string.set_startup_page);
			h.setSecondClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppRouter.StoreIntents.startScaleTranslucent(activity);
				}
			});
			// The disabled branch turns both clickable and visible off, so an enabled bind must
			// turn them back on each time.
			h.setSecondClickable(true);
			h.setSecondVisibility(View.VISIBLE);
		} else {
			h.setSecondClickable(false);
			h.setSecondVisibility(View.GONE);
		}
	}
}
