/*
 * Drives the sign-approval switch row. In editable mode bindItem shows an on/off subtitle from an
 * Integer or Long item value and opens the signature setting screen with request code 10302 on
 * click. On the first such bind it loads the signatureForApproval product configs once. The first
 * loaded config and the screen's returned status are both written as an int into the
 * WORKFLOW_SIGN_APPROVE item before notifyDataChanged is called.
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
 * 签批, 开关设置
 */
public class SignApprovalController extends ProductUsedSubController {

	/**
	 * 开始加载?
	 */
	private boolean loadStarted = false;

	public SignApprovalController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	@Override
	public void bindItem(ProductInUseListActivity.ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
		if (view.isEditable()) {
			holder.setTitle(R.string.workflow_sign_approval);
			// Close is preset, so a null value or a value of another type shows as off.
			holder.setSubtitle(R.string.close);
			holder.setFirstClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (info.value != null) {
							if (info.value instanceof Integer || info.value instanceof Long) {
								// An Integer or Long is widened to long and cast back to int for
								// the router; any other type makes the click a no-op.
								long status = info.value instanceof Integer ? (Integer) info.value : (Long) info.value;
								// 打开签批管理界面
								AppRouter.StoreIntents.startSignatureSetting(activity, (int) status,
										10302);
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
						// Only 1 means on: for example, 1L shows kaiqi and 0 shows close.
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
			// The flag keeps later binds from starting another config load.
			if (!loadStarted) {
				loadStarted = true;
				loadSignApprovalConfig();
			}
		} else {
			holder.setFirstVisibility(View.GONE);
		}
	}

	/**
	 * 加载详细配置数据
	 */
	private void loadSignApprovalConfig() {
		StoreService3.loadProductConfigs("signatureForApproval",
				new LoadCallback<List<ProductConfig>>() {

			@Override
			public void onSuccess(final List<ProductConfig> configs) {
				// A callback that comes after the activity is finishing or destroyed, or that
				// carries a null list, changes nothing.
				if (activity.isActivityDestroyed() || activity.isFinishing()) {
					return;
				}
				if (configs == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (configs != null && configs.size() > 0) {
							// Only the first config's info is used; an empty list is ignored.
							ProductConfig config = configs.get(0);
							ServerItemInfo statusInfo = activity.findItemByType(ProductType.WORKFLOW_SIGN_APPROVE);
							if (statusInfo != null) {
								// The value is stored as an int so bindItem's Integer branch reads
								// it back.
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
		// Non-OK results are passed to the base class; only OK results that carry data update the
		// row.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 10302: {
				if (data == null) {
					return;
				}
				// Without a setting_status extra the status becomes 0, which shows as close.
				int newStatus = data.getIntExtra("setting_status", 0);
				final String functionName = data.getStringExtra("setting_function_name");
				ServerItemInfo statusInfo = activity.findItem(new FilterUtils.Filter2<ServerItemInfo>() {
					@Override
					public boolean matches(ServerItemInfo itemInfo) {
						// A function name other than signatureForApproval matches no item, so the
						// method returns without a change.
						return "signatureForApproval".equals(functionName)
								&& itemInfo.product != null
								&& itemInfo.product.getFunction() == ProductType.WORKFLOW_SIGN_APPROVE;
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
