/*
 * Supplies the start-up purchase row of a store detail screen: the second form item is always
 * shown and labelled for buying start-up, a click opens a translucent scaled screen through
 * AppRouter, and isAvailable always returns true.
 */
package com.garsadex.pocket.store.activity.controller;

import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class StartUpController extends EnterpriseServiceController implements View.OnClickListener {

	public StartUpController(Product product, BaseStoreDetailActivity activity) {
		super(product, activity);
	}

	@Override
	protected boolean showsSecondItem() {
		return true;
	}

	@Override
	public void onFormReady(TextImageNormalForm iform) {
		iform.setName(R.string.buy_start_up);
		iform.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the activity is passed, so no product data reaches the opened screen.
		AppRouter.StoreIntents.startScaleTranslucent(activity);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
