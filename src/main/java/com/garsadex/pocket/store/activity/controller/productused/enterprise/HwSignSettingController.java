/*
 * Drives the hwSign electronic-signature switch row in the same way as the other switch
 * controllers here. bindItem shows an on/off subtitle from an Integer or Long item value and opens
 * the product status setting screen with request code 10304 on click. On its first editable bind
 * it loads the hwSign product configs once. The loaded config and the screen's result both store
 * an int status in the WORKFLOW_HWSIGN item and call notifyDataChanged.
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
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 华为电子签章设置界面
 */
public class HwSignSettingController extends ProductUsedSubController {

	/**
	 * 开始加载?
	 */
	private boolean loadStarted = false;

	public HwSignSettingController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	@Override
	public void bindItem(ProductInUseListActivity.ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
		if (view.isEditable()) {
			holder.setTitle(R.string.workflow_hwsign_store_setting_title);
			// Close stays as the subtitle when the value is null or is neither Integer nor Long.
			holder.setSubtitle(R.string.close);
			holder.setFirstClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (info.value != null) {
							if (info.value instanceof Integer || info.value instanceof Long) {
								// Both boxed types are widened to long, then narrowed back to int
								// for the router; for example, 1L becomes 1.
								long status = info.value instanceof Integer ? (Integer) info.value : (Long) info.value;
								// 打开华为电子签章管理界面
								AppRouter.StoreIntents.startProductStatusSetting(activity, (int) status,
										10304,
										activity.getString(R.string.workflow_hwsign_store_setting_title),
										"hwSign");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if (info.value != null) {
				try {
					if (info.value instanceof Integer || info.value instanceof Long) {
						long status = info.value instanceof Integer ? (Integer) info.value : (Long) info.value;
						// Only status 1 shows kaiqi; 0, 2 or any other number shows close.
						if (status == 1) {
							holder.setSubtitle(R.string.kaiqi);
						} else {
							holder.setSubtitle(R.string.close);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// loadStarted is never reset, so later binds of this row reuse the stored value
			// instead of reloading.
			if (!loadStarted) {
				loadStarted = true;
				loadHwSignConfig();
			}
		} else {
			holder.setFirstVisibility(View.GONE);
		}
	}

	/**
	 * 加载详细配置数据
	 */
	private void loadHwSignConfig() {
		StoreService3.loadProductConfigs("hwSign",
				new LoadCallback<List<ProductConfig>>() {

					@Override
					public void onSuccess(final List<ProductConfig> configs) {
						// Results that arrive after the activity has closed, and null lists, are
						// dropped before anything is posted to the UI thread.
						if (activity.isActivityDestroyed() || activity.isFinishing()) {
							return;
						}
						if (configs == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only the first config counts; an empty list leaves the item
								// unchanged.
								if (configs != null && configs.size() > 0) {
									ProductConfig config = configs.get(0);
									ServerItemInfo statusInfo = activity.findItemByType(ProductType.WORKFLOW_HWSIGN);
									if (statusInfo != null) {
										// info is cast to int so the stored value is an Integer,
										// which bindItem accepts.
										statusInfo.value = (int) config.info;
										activity.notifyDataChanged();
									}
								}
							}
						});
					}

					@Override
					public void onError(int errorCode, String errorReason) {

					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is handed to the base class untouched.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 10304: {
				if (data == null) {
					return;
				}
				int newStatus = data.getIntExtra("setting_status", 0);
				final String functionName = data.getStringExtra("setting_function_name");
				ServerItemInfo statusInfo = activity.findItem(new FilterUtils.Filter2<ServerItemInfo>() {
					@Override
					public boolean matches(ServerItemInfo itemInfo) {
						// The screen must report hwSign as its function name, or else no item
						// matches and the status is discarded; a missing status extra counts as 0.
						return "hwSign".equals(functionName)
								&& itemInfo.product != null
								&& itemInfo.product.getFunction() == ProductType.WORKFLOW_HWSIGN;
					}
				});
				if (statusInfo == null || statusInfo == null) {
					return;
				}
				statusInfo.value = newStatus;
				activity.notifyDataChanged();
				break;
			}
		}

	}

}
