/*
 * Edits the list of payment methods on top of a generic text-property editor. onLoadData fetches
 * the methods on a background task and turns each into a PropertyItem carrying its type id, sort
 * order and name. confirm validates the edited items and closes at once when nothing changed.
 * Otherwise it rebuilds payWayList from the items in their current order and sends it through
 * CrmBpPayWayService.setPayWay, closing on success or showing the resolved error.
 */
package com.garsadex.pocket.crm_backpay.activity.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.service.CrmBpPayWayService;
import com.garsadex.pocket.crm_order.activity.manager.BaseTextPropertyActivity;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 回款方式设置
 */
public class CrmBackpayTypeListActivity extends BaseTextPropertyActivity {

	/**
	 * Holds the methods last loaded and, during confirm, the list being saved; both paths clear it
	 * before filling.
	 */
	private List<CrmBpPayWay> payWayList = new ArrayList<CrmBpPayWay>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getTitleRes() {
		return R.string.crm_backpay_info;
	}

	@Override
	public String getAddItemText() {
		return getString(R.string.add_backpay_text);
	}

	@Override
	protected void onLoadData() {
		showError("");
		BackgroundTask2 task = new BackgroundTask2() {

			@Override
			protected Object doInBackground(Object[] params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onLoaded((OnReturnResultWithCode) result);
			}

			protected OnReturnResultWithCode<CrmBpPayWay> loadInBackground(Object... params) {
				return CrmBpPayWayService.getPayWayNet();
			}

			protected void onLoaded(OnReturnResultWithCode<CrmBpPayWay> result) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				onRefresh();
				// On error the empty view replaces the list and setItems is not called, so the
				// items stay as they were.
				if (result.error) {
					showEmptyView();
				} else {
					showList();
					List<CrmBpPayWay> backpayTypeList = result.dataList;
					payWayList.clear();
					if (backpayTypeList != null) {
						payWayList.addAll(backpayTypeList);
					}
					List<PropertyItem> items = new ArrayList<BaseTextPropertyActivity.PropertyItem>();
					for (CrmBpPayWay payWay : payWayList) {
						PropertyItem item = new PropertyItem();
						item.id = payWay.typeId;
						item.sortOrder = payWay.sortId;
						item.name = payWay.name;
						items.add(item);
					}
					setItems(items);
				}
			}
		};
		task.execute();
	}

	@Override
	public boolean validateItems() {
		if (getItemCount() == 0) {
			showCenterToastById(R.string.please_add_backpay_type);
			return true;
		}
		for (PropertyItem item : items) {
			if (item == null || item.name == null || TextUtils.isEmpty(item.name.trim())) {
				showCenterToastById(R.string.backpay_cannot_null);
				return true;
			}
			if (hasDuplicate(item)) {
				showCenterToastById(R.string.backpay_cannot_same);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemRemove(int position) {
	}

	@Override
	public void confirm() {
		if (validateItems()) {
			return;
		}
		if (!isModified()) {
			finish();
			return;
		}
		showProgress(R.string.commiting);
		payWayList.clear();
		for (int index = 0; index < items.size(); index++) {
			PropertyItem item = items.get(index);
			CrmBpPayWay payWay = new CrmBpPayWay();
			payWay.typeId = (int) item.id;
			// The sort id is the item's position, so the order on screen becomes the saved order;
			// for example, the third row gets 2.
			payWay.sortId = index;
			payWay.name = item.name;
			payWayList.add(payWay);
		}
		CrmBpPayWayService.setPayWay(payWayList, new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				onRefresh();
				// The result is applied through runOnUiThread, so closing or showing a toast
				// happens on the UI thread whatever thread deliver runs on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!info.error) {
							finish();
						} else {
							showCenterToast(new ErrorMessages().resolveErrorString(
									CrmBackpayTypeListActivity.this, info.errorCode));
						}
					}
				});
			}
		});
	}

	@Override
	public boolean canDelete(int position) {
		return true;
	}

}
