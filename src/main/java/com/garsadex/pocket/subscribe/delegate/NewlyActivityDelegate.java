/*
 * Base delegate with default, mostly empty, hooks for the newly-added lists. create chooses the
 * subclass from the type code. onRestoreState runs the onCreate hook and then the first load.
 * Pull-to-refresh reloads from the first page, and load-more continues from getLastItemId.
 * onLoadResult ends the pull state, and destroy closes the progress dialog.
 */
package com.garsadex.pocket.subscribe.delegate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.func.cda.NewlyActivityCallbacks;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ProgressDialogUtils;

import java.util.List;

/**
 * 新增客户/商机/订单列表的委托基类：NewlyListActivity 把标题、适配器、loader、点击和生命周期交给它，
 * 由 CdaIntentData.type 选出具体子类。
 */
public abstract class NewlyActivityDelegate extends NewlyActivityCallbacks {

	protected BaseListLoaderActivity activity;
	protected CdaIntentData intentData;
	/**
	 * titleBar, listView and imageWorker stay null until setupTitleBar and setLoaders are called.
	 */
	protected TitleBar titleBar;
	protected AbsListView listView;
	protected ImageWorker imageWorker;
	/** 列表数据，由子类的 createAdapter 创建并交给适配器 */
	protected List<Object> items;

	public NewlyActivityDelegate(BaseListLoaderActivity activity, CdaIntentData intentData) {
		this.activity = activity;
		this.intentData = intentData;
	}

	/**
	 * 按类型选出委托：1 新增客户，3 新增商机，5/6 订单；其他类型没有列表，返回null。
	 */
	public static NewlyActivityDelegate create(BaseListLoaderActivity activity, CdaIntentData data) {
		// No data gives no delegate, the same as an unknown type; for example, types 2 and 4 also
		// return null, so callers must handle null.
		if (data == null) {
			return null;
		}
		switch (data.type) {
		case 1:
			return new NewlyCustomerDelegate(activity, data);
		case 3:
			return new NewlySalesOppDelegate(activity, data);
		case 5:
		case 6:
			return new NewlyCrmOrderDelegate(activity, data);
		default:
			return null;
		}
	}

	public abstract BaseAdapter createAdapter();

	public void setupTitleBar(TitleBar titleBar) {
		this.titleBar = titleBar;
	}

	/** 标题和首次加载：在 activity 的视图都建好之后调用 */
	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		// The onCreate hook runs before the first load, so that state a subclass sets there is
		// ready when loading starts.
		onCreate(savedInstanceState);
		loadFirstPage(false);
	}

	public void onCreate(Bundle bundle) {
	}

	/** 已加载的条数，标题中显示 */
	public int getTotalCount() {
		// Counts items loaded so far, not a server total; it is 0 until a subclass has filled
		// items.
		return items == null ? 0 : items.size();
	}

	public void setLoaders(AbsListView listView, ImageWorker imageWorker) {
		this.listView = listView;
		this.imageWorker = imageWorker;
		// The single image worker is passed as both the low and the high loader.
		onListStateChanged(imageWorker, imageWorker);
	}

	public void onListStateChanged(ImageWorker lowLoader, ImageWorker highLoader) {
	}

	public int getHeaderCount() {
		return 0;
	}

	@Override
	public void onRefresh() {
		loadFirstPage(true);
	}

	@Override
	public void onLoadMore() {
		// Paging starts from getLastItemId, which is 0 unless a subclass overrides it.
		loadMore(getLastItemId());
	}

	public void reloadData() {
		loadFirstPage(false);
	}

	/** 从第一页加载前重新打开上拉加载 */
	public void loadFirstPage(boolean reload) {
		// Every first-page load turns pull-to-load-more back on, whatever an earlier load set; a
		// missing list controller is skipped.
		if (activity.getListController() != null) {
			activity.getListController().setPullLoadEnabled(true);
		}
	}

	public void loadMore(long startId) {
	}

	public long getLastItemId() {
		return 0;
	}

	public Loader onCreateLoader(int id, Bundle args) {
		return null;
	}

	/** 结束下拉刷新/上拉加载的状态 */
	public void onLoadResult(Loader loader, LoaderResult result) {
		// The pull state is ended only when both the controller and its pull list view exist.
		if (activity.getListController() != null && activity.getListController().pullListView != null) {
			activity.getListController().completePullRefresh();
		}
	}

	/** 从详情返回时刷新被点击的那一项 */
	@Override
	public void onResumed() {
		// By default refreshSelectedItem does nothing, so only subclasses that override it refresh
		// the item.
		refreshSelectedItem();
	}

	@Override
	public void onPaused() {
	}

	public void refreshSelectedItem() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void destroy() {
		// Closes the shared progress dialog so that it does not stay up after the screen is gone.
		ProgressDialogUtils.dismissProgress();
	}
}
