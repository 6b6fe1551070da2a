/*
 * Drives the second row of the advanced cloud item in the in-use product list. When the content
 * view is enabled, the row shows an on/off value and a tap opens the settings screen; when it is
 * disabled, the row is hidden. The item's value holds the setting as an Integer or a Long. It is
 * first filled from the product config service under the key "seniorMgr" on the first bind, and
 * later overwritten by the result the settings screen returns with request code 10303. Each update
 * writes into the list's item and asks the activity to refresh, which rebinds this row.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.service.ProductConfigService;
import com.garsadex.pocket.utils.filter.Filter;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 高级云设置
 */
public class AdvancedCloudController extends ProductUsedSubController {

	/**
	 * Makes the config load run at most once per controller, however often list refreshes rebind
	 * the row, because it is never reset.
	 */
	private boolean seniorLoaded = false;

	public AdvancedCloudController(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
	}

	@Override
	public void bindItem(ViewHolder h, final ServerItemInfo info) {
		super.bindItem(h, info);
		if (contentView.isEnabled()) {
			h.setSecondName(R.string.form_text_cloud_advanced_manage);
			// This default stays only when the value is missing or not numeric; the check below
			// replaces it otherwise.
			h.setSecondValue(R.string.close);
			h.setSecondClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Only Integer or Long values are forwarded, and a Long is narrowed to int
						// for the route. A null or any other type makes the tap do nothing.
						if (info.value != null && (info.value instanceof Integer || info.value instanceof Long)) {
							long seniorConfig = 0;
							if (info.value instanceof Integer) {
								seniorConfig = (Integer) info.value;
							} else {
								seniorConfig = (Long) info.value;
							}
							AppRouter.StoreIntents.startSeniorMgrSetting(activity, (int) seniorConfig, 10303);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if (info.value != null && (info.value instanceof Integer || info.value instanceof Long)) {
				try {
					long seniorConfig = 0;
					if (info.value instanceof Integer) {
						seniorConfig = (Integer) info.value;
					} else {
						seniorConfig = (Long) info.value;
					}

					// Only exactly 1 shows the "on" text; 0, 2 or any other number shows the
					// closed text. For example, a value of 1L shows kaiqi.
					if (seniorConfig == 1) {
						h.setSecondValue(R.string.kaiqi);
					} else {
						h.setSecondValue(R.string.close);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!seniorLoaded) {
				seniorLoaded = true;
				loadSeniorConfig();
			}
		} else {
			h.setSecondVisibility(View.GONE);
		}
	}

	private void loadSeniorConfig() {
		ProductConfigService.loadProductConfigs("seniorMgr", new LoadCallback<List<ProductConfig>>() {

			@Override
			public void onSuccess(final List<ProductConfig> pcs) {
				// Skips all UI work when the activity is gone or no list came back.
				if (activity.isActivityDestroyed() || activity.isFinishing() || pcs == null) {
					return;
				}

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only the first config entry is used. Its info, narrowed to int, becomes
						// the item's value, so an info of 1 makes the row read "on" at the next
						// bind.
						if (pcs != null && pcs.size() > 0) {
							ProductConfig pc = pcs.get(0);
							ServerItemInfo advancedItem = activity.findItemByType(ProductType.ADVANCED_CLOUD);
							if (advancedItem != null) {
								advancedItem.value = (int) pc.info;
								activity.notifyDataChanged();
							}
						}
					}
				});
			}

			@Override
			public void onError(int code, String errMsg) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Cancelled or failed results go to the base controller untouched.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 10303:
				if (data != null) {
					// A missing status extra defaults to 0, which the bind shows as closed.
					int status = data.getIntExtra("setting_status", 0);
					final String functionName = data.getStringExtra("setting_function_name");
					final ServerItemInfo advancedItem = activity.findItem(new Filter<ServerItemInfo>() {

						@Override
						public boolean matches(ServerItemInfo obj) {
							// A match needs both the returned function name "seniorMgr" and an
							// item of the advanced cloud type. With any other function name, no
							// item is found and nothing changes.
							if ("seniorMgr".equals(functionName) && obj.product != null && obj.product.getFunction() == ProductType.ADVANCED_CLOUD) {
								return true;
							}
							return false;
						}
					});
					if (advancedItem != null) {
						if (advancedItem != null) {
							advancedItem.value = status;
							activity.notifyDataChanged();
						}
					}
				}
				break;
		}
	}
}
