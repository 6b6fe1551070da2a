/*
 * Drives the work-report binding row. In editable mode a click opens WorkReportBindSettingActivity
 * with request code 10305. When the item's value holds a WrkGetReportBindDataParamContoller, its
 * describeSelectedItems text replaces the title. The first editable bind also fetches the binding
 * data once through WrkReportService in a BackgroundTask2. Both that fetch and the setting
 * screen's init_data result are stored as the value of the WORK_REPORT_AGGREGATION item before
 * notifyDataChanged is called.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.activity.setting.WorkReportBindSettingActivity;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.procuratorate.R;

public class WorkReportBindController extends ProductUsedSubController {

	/**
	 * 开始加载?
	 */
	private boolean loadStarted = false;

	public WorkReportBindController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	@Override
	public void bindItem(ProductInUseListActivity.ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
		if (view.isEditable()) {
			holder.setFirstSecondaryIconVisible(true);
			holder.setFirstVisibility(View.VISIBLE);
			holder.setTitle(R.string.workreport_binddata_setbindtile);
			// The screen is started from the activity with request code 10305, which
			// onActivityResult below matches.
			holder.setFirstClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WorkReportBindSettingActivity.class);
					activity.startActivityForResult(intent, 10305);
				}
			});
			// Until data arrives the fixed bind title stays; once the value is report data, its
			// description of the selected items is shown instead.
			if (info.value != null && info.value instanceof WrkGetReportBindDataParamContoller) {
				try {
					WrkGetReportBindDataParamContoller data = (WrkGetReportBindDataParamContoller) info.value;
					if (data != null) {
						holder.setTitle(data.describeSelectedItems(activity));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// loadStarted is never reset, so the fetch runs once per controller.
			if (!loadStarted) {
				loadStarted = true;
				loadWorkReportBinding();
			}
		} else {
			holder.setFirstSecondaryIconVisible(false);
			holder.setFirstVisibility(View.GONE);
		}
	}

	/**
	 * 加载工作汇报的绑定情况
	 */

	private void loadWorkReportBinding() {
		new BackgroundTask2() {

			@Override
			protected Object doInBackground(Object... params) {
				// doInBackground only fetches; list changes happen in onPostExecute, which casts
				// the result back to the fetch's type.
				return loadReportBindData(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((OnReturnResultWithCode<WrkGetReportBindDataParamContoller>) result);
			}

			protected OnReturnResultWithCode<WrkGetReportBindDataParamContoller> loadReportBindData(Object... params) {
				OnReturnResultWithCode<WrkGetReportBindDataParamContoller> result = WrkReportService.getReportBindData();
				if (result == null) {
					return null;
				}
				return result;
			}

			protected void handleResult(OnReturnResultWithCode<WrkGetReportBindDataParamContoller> result) {
				// Nothing is applied once the activity is finishing or destroyed.
				if (activity == null || activity.isFinishing() ||
						activity.isActivityDestroyed()) {
					return;
				}
				// On a null or error result the item keeps its current value, so the row shows
				// what it showed before.
				if (result == null || result.error) {

				} else {
					WrkGetReportBindDataParamContoller reportData = result.data;
					if (reportData != null) {
						// The fetched data replaces the value of the WORK_REPORT_AGGREGATION item,
						// which bindItem turns into the title.
						ServerItemInfo statusInfo = activity.findItemByType(ProductType.WORK_REPORT_AGGREGATION);
						if (statusInfo != null) {
							statusInfo.value = reportData;
							activity.notifyDataChanged();
						}
					}
				}

				super.onPostExecute(result);
			}

		}.execute(new Object[0]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 10305: {
				// Only an OK result carrying init_data updates the item; without that extra the
				// row keeps its value.
				if (data != null && data.hasExtra("init_data")) {
					WrkGetReportBindDataParamContoller param = null;

					if (data != null) {
						param = data.getExtras().getParcelable("init_data");
					}
					final WrkGetReportBindDataParamContoller setParam = param;

					ServerItemInfo statusInfo = activity.findItem(new FilterUtils.Filter2<ServerItemInfo>() {
						@Override
						public boolean matches(ServerItemInfo itemInfo) {
							// Unlike the switch rows, no function name is checked here: the item
							// is found by its product function alone.
							return itemInfo.product != null
						            && itemInfo.product.getFunction() == ProductType.WORK_REPORT_AGGREGATION;
				            }
				        });
					if (statusInfo != null) {
						statusInfo.value = setParam;
						activity.notifyDataChanged();
					}
				}
				break;
			}
		}
		// The base class also sees every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
