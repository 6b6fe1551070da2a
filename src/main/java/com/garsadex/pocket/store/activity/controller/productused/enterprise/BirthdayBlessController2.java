/*
 * Shows a birthday blessing wording entry as the second row while the content view is enabled, and
 * a tap opens the blessing editor. When disabled, the row is hidden. No state is kept, so each
 * bind sets the row up fully from scratch.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import android.view.View;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.storefunction.birthdaybless.BirthdayBlessEditNavigator;
import com.garsadex.procuratorate.R;

/**
 * 生日祝福控制器
 */
public class BirthdayBlessController2 extends ProductUsedSubController {

	public BirthdayBlessController2(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
	}

	@Override
	public void bindItem(final ViewHolder h, ServerItemInfo info) {
		super.bindItem(h, info);
		if (contentView.isEnabled()) {
			h.setSecondClickable(true);
			h.setSecondVisibility(View.VISIBLE);
			h.setSecondName(R.string.birthday_bless_word_setting);
			h.setSecondClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BirthdayBlessEditNavigator.start(activity);
				}
			});
		} else {
			// Clears the hint and the listener as well as hiding the row, so a holder that was
			// bound while enabled keeps no leftover text or tap action.
			h.setSecondHint("");
			h.setSecondClickListener(null);
			h.setSecondVisibility(View.GONE);
		}
	}
}
