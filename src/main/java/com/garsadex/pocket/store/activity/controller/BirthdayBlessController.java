/*
 * Supplies the birthday blessing row of a store detail screen: the second form item is always
 * shown and labelled for blessing text settings, a click opens the blessing editor through
 * BirthdayBlessEditNavigator, and isAvailable always returns true.
 */
package com.garsadex.pocket.store.activity.controller;

import android.view.View;

import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.storefunction.birthdaybless.BirthdayBlessEditNavigator;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class BirthdayBlessController extends EnterpriseServiceController implements View.OnClickListener {

	public BirthdayBlessController(Product product, BaseStoreDetailActivity activity) {
		super(product, activity);
	}

	@Override
	protected boolean showsSecondItem() {
		return true;
	}

	@Override
	public void onFormReady(TextImageNormalForm iform) {
		iform.setName(R.string.birthday_bless_word_setting);
		iform.setOnClickListener(this);
	}

	/**
	 * Left empty, so the row shows no value from the server item info and keeps only its label.
	 */
	@Override
	public void onFormBound(TextImageNormalForm iform, ServerItemInfo info, boolean ignoreOnsale) {

	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onClick(View v) {
		BirthdayBlessEditNavigator.start(activity);
	}
}
