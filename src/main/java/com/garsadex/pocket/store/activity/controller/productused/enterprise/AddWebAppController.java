/*
 * Configures the add-web-app row of the products-in-use list. In editable mode the row shows its
 * first action with a secondary icon and the add-web-app title, and a click opens web app store
 * management through AppRouter. Otherwise that action and its icon are hidden.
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
 * 添加web-app 项
 */
public class AddWebAppController extends ProductUsedSubController {

	public AddWebAppController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	@Override
	public void bindItem(ProductInUseListActivity.ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
		// Both branches set the icon and the visibility explicitly, so the row's state depends
		// only on the current editable flag.
		if (view.isEditable()) {
			holder.setFirstSecondaryIconVisible(true);
			holder.setFirstVisibility(View.VISIBLE);
			holder.setTitle(R.string.add_web_app);
			holder.setFirstClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens web app store management.
					AppRouter.StoreIntents.startWebAppStoreManageSetting(activity);
				}
			});
		} else {
			holder.setFirstSecondaryIconVisible(false);
			holder.setFirstVisibility(View.GONE);
		}
	}
}
