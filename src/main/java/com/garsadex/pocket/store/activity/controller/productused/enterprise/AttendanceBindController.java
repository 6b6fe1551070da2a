/*
 * Drives the attendance phone-binding switch row. In editable mode bindItem sets the title, shows
 * an on/off subtitle from the item's Integer value, and on its first such call starts a one-time
 * load of the stored setting. That load and the setting screen opened with request code 10301 both
 * write the new status into the WRKATT_BIND_PHONE item and call notifyDataChanged so the row can
 * be rebound with it.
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
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.procuratorate.R;

/**
 * 企业后台使用界面的考勤绑定手机的设置开关
 *
 */
public class AttendanceBindController extends ProductUsedSubController {


	/**
	 * 开始加载?
	 */
	private boolean loadStarted = false;

	public AttendanceBindController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	@Override
	public void bindItem(ProductInUseListActivity.ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
		if (view.isEditable()) {
			holder.setTitle(R.string.bind_phone_wrkatt);
			// Close is the default, so a null or non-Integer value reads as off.
			holder.setSubtitle(R.string.close);
			holder.setFirstClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The setting screen opens only for an Integer value; with null or any
						// other type the click does nothing.
						if (info.value != null) {
							if (info.value instanceof Integer) {
								Integer status = (Integer) info.value;

								AppRouter.StoreIntents.startAttendanceBindingSetting(activity, status.intValue(),
										10301);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if (info.value != null && info.value instanceof Integer) {
				try {
					int status = (Integer) info.value;
					// Only 1 reads as on: a value of 1 shows kaiqi, while 0 or 2 show close.
					if (status == 1) {
						holder.setSubtitle(R.string.kaiqi);
					} else {
						holder.setSubtitle(R.string.close);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// loadStarted is never cleared, so the remote load runs once per controller however
			// often the row is bound.
			if (!loadStarted) {
				loadStarted = true;
				loadAttendanceBinding();
			}
		} else {
			holder.setFirstVisibility(View.GONE);
		}
	}

	/**
	 * 加载考勤绑定设置
	 */
	private void loadAttendanceBinding() {
		AttendanceDataLoader.loadBindPhoneSetting(new LoadCallback<Integer>() {

			@Override
			public void onSuccess(final Integer status) {
				// A callback that arrives after the activity is gone is dropped; otherwise the
				// update is posted to the UI thread before list data is touched.
				if (activity.isActivityDestroyed() || activity.isFinishing()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (status != null) {
							// The status goes to the item found by type, not to the info bound
							// earlier, and a null status or a missing item leaves the list
							// unchanged.
							ServerItemInfo statusInfo = activity.findItemByType(ProductType.WRKATT_BIND_PHONE);
							if (statusInfo != null) {
								statusInfo.value = status;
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
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 10301: {
				if (data == null) {
					return;
				}
				// A missing extra gives 0, which the row then shows as close.
				int newStatus = data.getIntExtra("setting_status", 0);
				final String functionName = data.getStringExtra("setting_function_name");
				ServerItemInfo statusInfo = activity.findItem(new FilterUtils.Filter2<ServerItemInfo>() {
					@Override
					public boolean matches(ServerItemInfo itemInfo) {
						// Any function name other than attendanceBinding makes every item fail the
						// match, so the result is ignored.
						return "attendanceBinding".equals(functionName)
								&& itemInfo.product != null
								&& itemInfo.product.getFunction() == ProductType.WRKATT_BIND_PHONE;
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
