/*
 * Drives a paged list of new customers. createAdapter creates the shared items list and adapter,
 * and loadFirstPage and loadMore restart loader 0 with page-size-20 bundles. onCreateLoader builds
 * a NewlyCustomerLoader from the "params" request, and onLoadResult replaces or extends items. A
 * row click records the line in the static selectedCustomer and opens the customer's detail.
 * refreshSelectedItem then rereads that customer and, on the UI thread, removes the row or swaps
 * in a freshly built line.
 */
package com.garsadex.pocket.subscribe.delegate;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.subscribe.adapter.SubscribeAdapterWrapper;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.loader.NewlyCustomerLoader;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建客户
 */
public class NewlyCustomerDelegate extends NewlyActivityDelegate {

	/***
	 * 当前正在查看的客户详情
	 */
	public static CustomerLineVo selectedCustomer;

	/**
	 * Assigned in createAdapter; onListStateChanged dereferences it, so it must run after.
	 */
	private SubscribeAdapterWrapper lineAdapter;

	public NewlyCustomerDelegate(BaseListLoaderActivity activity, CdaIntentData intentData) {
		super(activity, intentData);
	}

	@Override
	public BaseAdapter createAdapter() {
		// The adapter shares this list, so every later change to items is reflected in what it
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
		// One header row is reported to the adapter.
		return 1;
	}

	@Override
	public void loadFirstPage(boolean reload) {
		super.loadFirstPage(reload);
		Bundle params = BaseLoader.createBundleWithStatus(0, reload, 20, intentData, true);
		// restartLoader runs loader id 0 again with the start-id-0 bundle, so a fresh first page
		// is loaded even when an earlier load or paging already created it.
		activity.getSupportLoaderManager().restartLoader(0, params, activity);
	}

	@Override
	public void loadMore(long startId) {
		super.loadMore(startId);
		// Only startId marks where the next page begins; intentData.sourceId is left untouched
		// here.
		Bundle params = BaseLoader.createBundleWithStatus(startId, false, 20, intentData, true);
		activity.getSupportLoaderManager().restartLoader(0, params, activity);

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// An empty dates list gives the generic new-customer title; otherwise the name is shown
		// with the total count in brackets, e.g. name(12).
		if (!CollectionUtils.isNotEmpty(intentData.dates)) {
			titleBar.setCenterTextResource(R.string.newly_cus);
		} else {
			titleBar.setCenterText(intentData.name + "(" + getTotalCount() + ")");
		}
	}

	@Override
	public long getLastItemId() {
		if (CollectionUtils.isNotEmpty(items)) {
			CustomerLineVo info = (CustomerLineVo) items.get(items.size() - 1);
			// The last row's customerId is the paging cursor, and the unchecked cast assumes every
			// row is a CustomerLineVo.
			return info.customerId;
		}
		return super.getLastItemId();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle params) {
		NewlyCustomerLoader<CustomerLineVo> loader = null;
		if (params != null) {
			LoaderRequest request = params.getParcelable("params");
			// Only a first page that is not a pull refresh shows the blocking progress dialog.
			if (!request.isPullRefresh && request.startId == 0) {
				ProgressDialogUtils.showProgress(activity, 0);
			}
			loader = new NewlyCustomerLoader<CustomerLineVo>(activity, request);
			loader.refreshing = params.getBoolean("status");
		}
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

		NewlyCustomerLoader<CustomerLineVo> newcusLoader = (NewlyCustomerLoader<CustomerLineVo>) loader;
		if (newcusLoader.request == null) { // 不可能会出现这样的情况吧？
			return;
		}

		if (result.error) {
			activity.handleLoadResult(loader, result);
		} else {
			List<CustomerLineVo> resultList = (List<CustomerLineVo>) result.results;
			// A startId of 0 replaces the list; any other startId appends the page.
			if (newcusLoader.request.startId == 0) {
				items.clear();
			}
			if (!CollectionUtils.isNotEmpty(resultList)) { //防止第二页返回空数据时继续又加载一次
				activity.getListController().setPullLoadEnabled(false);
			}
			items.addAll(resultList);
			// 更新空view
			activity.updateEmptyState(loader, items, activity.getString(R.string.customer_no_new2));
			activity.clearController();
		}
	}

	/**
	 * 刷新点击的客户
	 */
	@Override
	public void refreshSelectedItem() {
		if (null != selectedCustomer) {
			// The query runs on the calling thread before anything is posted to the UI thread, and
			// nothing is posted once the activity is finishing or destroyed.
			final Customer customer = CustomerService.queryCustomer(selectedCustomer.customerId);
			if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A customer that no longer exists or is flagged IsDelete.YES loses its
						// row, matched by equals.
						if (customer == null || customer.isDelete == IsDelete.YES) {
							items.remove(selectedCustomer);
							activity.clearController();
						} else {
							// The row is rebuilt with CREATE_TIME sorting and swapped in at the
							// index of an equal item; when equals finds none, the list is
							// unchanged.
							CustomerLineVo lineVo = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, CustomerSortType.CREATE_TIME);
							if (items.contains(lineVo)) {
								items.set(items.indexOf(lineVo), lineVo);
							}
							activity.clearController();
						}
						if (!CollectionUtils.isNotEmpty(items)) {
							activity.getListController().showEmptyMessage(activity.getString(R.string.customer_no_new2));
							// When the list is left empty, the empty message is shown and any
							// running pull refresh is completed.
							activity.getListController().completePullRefresh();
						}
						// Reset so a second call does nothing until another row is clicked.
						selectedCustomer = null;
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions include header views; a header click gives a negative index whose
			// exception the catch below swallows.
			Object tag = items.get(position - activity.getListController().getHeaderViewsCount());
			if (tag instanceof CustomerLineVo) {
				CustomerLineVo line = (CustomerLineVo) tag;
				selectedCustomer = line;
				// The customer id, a false flag and the clicked line itself go straight to the
				// detail screen.
				AppRouter.CustomerIntents.startCustomerInfo(activity, line.customerId, false, line);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
