/*
 * Drives a paged list of new CRM orders. createAdapter builds the shared items list and its
 * adapter, and loadFirstPage and loadMore restart loader 0 with page-size-20 bundles.
 * onCreateLoader turns each bundle into a NewlyCrmOrdertLoader, and onLoadResult merges each page
 * into items. Paging passes the last order's price in intentData.sourceId, which is reset to 0 for
 * a first page. A row click stores that order in the static selectedOrder and opens its detail,
 * and refreshSelectedItem later rereads that one order to update or remove its row on the UI
 * thread.
 */
package com.garsadex.pocket.subscribe.delegate;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.subscribe.adapter.SubscribeAdapterWrapper;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.loader.NewlyCrmOrdertLoader;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建订单
 */
public class NewlyCrmOrderDelegate extends NewlyActivityDelegate {

	/***
	 * 当前正在查看的订单详情
	 */
	public static CrmOrderLineVo selectedOrder;

	/**
	 * Assigned only in createAdapter, so onListStateChanged must not run before it.
	 */
	private SubscribeAdapterWrapper lineAdapter;

	public NewlyCrmOrderDelegate(BaseListLoaderActivity activity, CdaIntentData intentData) {
		super(activity, intentData);
	}

	@Override
	public BaseAdapter createAdapter() {
		// The same list is handed to the adapter, so later changes to items are what the adapter
		// shows.
		items = new ArrayList<Object>();
		lineAdapter = new SubscribeAdapterWrapper(activity, getHeaderCount(), items);
		return lineAdapter;
	}

	@Override
	public void onListStateChanged(ImageWorker lowLoader, ImageWorker highLoader) {
		super.onListStateChanged(lowLoader, highLoader);
		lineAdapter.setLoaders(lowLoader, highLoader);
	}

	@Override
	public int getHeaderCount() {
		// Five header rows are reported to the adapter, while onItemClick subtracts the list
		// controller's own header view count instead.
		return 5;
	}

	@Override
	public void loadFirstPage(boolean reload) {
		super.loadFirstPage(reload);
		// A first page always starts from sourceId 0, dropping the price cursor left behind by
		// loadMore.
		intentData.sourceId = 0L;
		Bundle params = BaseLoader.createBundleWithStatus(0, reload, 20, intentData, true);
		activity.getSupportLoaderManager().restartLoader(0, params, activity);
	}

	@Override
	public void loadMore(long startId) {
		super.loadMore(startId);
		// The last loaded order's price, or 0 for an empty list, tells the loader where the next
		// page continues; startId carries the last id separately.
		intentData.sourceId = getLastItemPrice();
		Bundle params = BaseLoader.createBundleWithStatus(startId, false, 20, intentData, true);
		activity.getSupportLoaderManager().restartLoader(0, params, activity);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// With no dates the generic new-order title is used; otherwise the title is
		// intentData.name with getTotalCount() in brackets, e.g. name(12).
		if (!CollectionUtils.isNotEmpty(intentData.dates)) {
			titleBar.setCenterTextResource(R.string.newly_order);
		} else {
			titleBar.setCenterText(intentData.name + "(" + getTotalCount() + ")");
		}
	}

	@Override
	public long getLastItemId() {
		if (CollectionUtils.isNotEmpty(items)) {
			CrmOrderLineVo info = (CrmOrderLineVo) items.get(items.size() - 1);
			// Falls back to 0, not to the superclass value, when the last row or its order is
			// null.
			return info != null && info.order != null ? info.order.serverId : 0;
		}
		return super.getLastItemId();
	}

	/**
	 * 上拉加载时使用的最后一项的price字段
	 * 
	 * @return
	 */
	public long getLastItemPrice() {
		long price = 0;
		if (CollectionUtils.isNotEmpty(items)) {
			CrmOrderLineVo info = (CrmOrderLineVo) items.get(items.size() - 1);
			if (info != null && info.order != null) {
				price = info.order.price;
			}
		}
		return price;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle params) {
		NewlyCrmOrdertLoader<CrmOrderLineVo> loader = null;
		if (params != null) {
			LoaderRequest request = params.getParcelable("params");
			// The progress dialog appears only for a first page that is not a pull refresh;
			// onLoadResult dismisses it.
			if (!request.isPullRefresh && request.startId == 0) {
				ProgressDialogUtils.showProgress(activity, 0);
			}
			loader = new NewlyCrmOrdertLoader<CrmOrderLineVo>(activity, request);
			// The bundle's "status" flag becomes the loader's refreshing flag.
			loader.refreshing = params.getBoolean("status");
		}
		// Null when no bundle is given.
		return loader;
	}

	@Override
	public void onLoadResult(Loader loader, LoaderResult result) {
		super.onLoadResult(loader, result);
		// A null result returns before the progress dialog is dismissed.
		if (result == null) {
			return;
		}
		ProgressDialogUtils.dismissProgress();

		NewlyCrmOrdertLoader<CrmOrderLineVo> vdrloader = (NewlyCrmOrdertLoader<CrmOrderLineVo>) loader;
		if (vdrloader.request == null) { // 不可能会出现这样的情况吧？
			return;
		}

		if (result.error) {
			activity.handleLoadResult(loader, result);
		} else {
			List<CrmOrderLineVo> resultList = (List<CrmOrderLineVo>) result.results;
			// startId 0 marks a first page or reload, so the old rows are replaced rather than
			// appended to.
			if (vdrloader.request.startId == 0) {
				items.clear();
			}
			if (!CollectionUtils.isNotEmpty(resultList)) { //防止第二页返回空数据时继续又加载一次
				activity.getListController().setPullLoadEnabled(false);
			}
			items.addAll(resultList);
			// 更新空view
			activity.updateEmptyState(loader, items, activity.getString(R.string.order_no_new));
			activity.clearController();
		}
	}

	/**
	 * 刷新点击的订单
	 */
	@Override
	public void refreshSelectedItem() {
		if (null != selectedOrder && selectedOrder.order != null) {
			// The lookup runs on the calling thread, and only the list changes go to the UI
			// thread; they are skipped once the activity is finishing or destroyed.
			final CrmOrderInfoVo infoVo = CrmOrderDataProvider.getOrderInfo(selectedOrder.order.serverId);
			if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (infoVo == null || infoVo.lineVo == null) {
							// No stored info or line means the order is gone, so its row is
							// dropped; remove, contains and indexOf all match by
							// CrmOrderLineVo.equals.
							items.remove(selectedOrder);
							activity.clearController();
						} else {
							CrmOrderLineVo info = infoVo.lineVo;
							if (items.contains(info)) {
								items.set(items.indexOf(info), info);
							}
							activity.clearController();
						}
						if (!CollectionUtils.isNotEmpty(items)) {
							activity.getListController().showEmptyMessage(activity.getString(R.string.order_no_new));
							activity.getListController().completePullRefresh();
						}
						// Clearing the selection makes a second call do nothing until another row
						// is clicked.
						selectedOrder = null;
					}
				});
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// List positions include header views, so these are subtracted; a header click gives a
			// negative index, items.get throws, and the catch below swallows it.
			Object tag = items.get(position - activity.getListController().getHeaderViewsCount());
			if (tag instanceof CrmOrderLineVo) {
				// instanceof already excludes null, so the check below only catches a missing
				// order record, and by then selectedOrder is set; refreshSelectedItem skips such a
				// selection.
				selectedOrder = (CrmOrderLineVo) tag;
				if (selectedOrder == null || selectedOrder.order == null) {
					return;
				}

                CrmOrderLauncher.CrmOrderLaunchParams params = new CrmOrderLauncher.CrmOrderLaunchParams();
                params.order = selectedOrder;
				params.orderSid = selectedOrder.order.serverId;
				CrmOrderLauncher.startInfo(activity, params);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
