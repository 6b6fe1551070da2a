/*
 * Drives a paged list of sales opportunities inside a list activity. createAdapter builds the
 * shared items list, loadFirstPage and loadMore restart loader 0 with a request bundle, and
 * onCreateLoader turns that bundle into a NewlySalesOppLoader whose result onLoadResult merges
 * into items. Tapping a row stores it in the static selectedOpp and opens its detail screen.
 * refreshSelectedItem later re-reads that opportunity from local storage and replaces or removes
 * it on the UI thread.
 */
package com.garsadex.pocket.subscribe.delegate;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.subscribe.adapter.SubscribeAdapterWrapper;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.loader.NewlySalesOppLoader;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机
 */
public class NewlySalesOppDelegate extends NewlyActivityDelegate {
	/**
	 * Only assigned in createAdapter, so onListStateChanged relies on createAdapter having run
	 * first.
	 */
	private SubscribeAdapterWrapper adapter;

	public NewlySalesOppDelegate(BaseListLoaderActivity activity, CdaIntentData data) {
		super(activity, data);
	}

	@Override
	public BaseAdapter createAdapter() {
		items = new ArrayList<>();
		adapter = new SubscribeAdapterWrapper(activity, getHeaderCount(), items);
		return adapter;
	}

	@Override
	public void onListStateChanged(ImageWorker lastImageWorker, ImageWorker imageWorker) {
		super.onListStateChanged(lastImageWorker, imageWorker);
		adapter.setLoaders(lastImageWorker, imageWorker);
	}

	@Override
	public int getHeaderCount() {
		// Three header rows are handed to the adapter wrapper; onItemClick instead subtracts the
		// list controller's own header view count.
		return 3;
	}

	@Override
	public void loadFirstPage(boolean isPullRefresh) {
		super.loadFirstPage(isPullRefresh);
		// 初始loader
		Bundle args = BaseLoader.createBundleWithStatus(0L, isPullRefresh, 15, intentData, true);
		// restartLoader on the same id 0 drops any load still running, so a refresh replaces an
		// in-flight loadMore.
		activity.getSupportLoaderManager().restartLoader(0, args, activity);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Without a date filter the title is a fixed string; with dates it becomes the name
		// followed by the total count in brackets.
		if (!CollectionUtils.isNotEmpty(intentData.dates)) {
			titleBar.setCenterTextResource(R.string.newly_sales);
		} else {
			titleBar.setCenterText(intentData.name + "(" + getTotalCount() + ")");
		}
	}

	@Override
	public void loadMore(long startId) {
		super.loadMore(startId);
		// Page size is 10 when a date filter is present and 15 otherwise; the first page in
		// loadFirstPage always asks for 15.
		Bundle args = BaseLoader.createBundleWithStatus(startId, false,
				CollectionUtils.isNotEmpty(intentData.dates) ? 10 : 15, intentData, true);
		activity.getSupportLoaderManager().restartLoader(0, args, activity);
	}

	@Override
	public long getLastItemId() {
		// Returns 0 for an empty list, which is the same start id used for a first page; the cast
		// assumes the last item is a SalesOpp.
		return CollectionUtils.isNotEmpty(items) ? ((SalesOpp) items.get(items.size() - 1)).serverId : 0;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		if (args != null) {
			LoaderRequest request = args.getParcelable("params");
			// Assumes the bundle always carries a "params" request when args is non-null.
			if (!request.isPullRefresh && request.startId == 0) {
				ProgressDialogUtils.showProgress(activity, 0);
			}
			loader = new NewlySalesOppLoader(activity, request);
			((NewlySalesOppLoader) loader).status = args.getBoolean("status");
		}
		// Null when no args were given.
		return loader;
	}

	/**
	 * 刷新从列表进入详情时选中的商机
	 */
	@Override
	public void refreshSelectedItem() {
		if (selectedOpp == null) {
			return;
		}

		// 重新获取这个商机，刷新完之后恢复为null。
		final SalesOpp latestOpp = SalesStageService.getLocalOpp(selectedOpp.serverId);

		// Skips the UI update once the activity is going away; selectedOpp is then left set.
		if (activity.isFinishing() || activity.isActivityDestroyed()) {
			return;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 已删除或取不到的商机从列表移除，否则替换为最新的对象
				if (latestOpp == null || latestOpp.isDelete == IsDelete.YES) {
					items.remove(selectedOpp);
					activity.clearController();
				} else if (items.contains(latestOpp)) {
					items.set(items.indexOf(latestOpp), latestOpp);
					activity.clearController();
				}

				// When the removal empties the list, the empty view is shown with the
				// no-new-opportunities text.
				if (!CollectionUtils.isNotEmpty(items)) {
					activity.getListController().setNoDataText(activity.getString(R.string.sales_no_new2));
					activity.getListController().showEmptyView();
				}

				// Cleared so later calls do nothing until another row is tapped.
				selectedOpp = null;
			}
		});
	}

	@Override
	public void onLoadResult(Loader loader, final LoaderResult result) {
		super.onLoadResult(loader, result);
		if (result == null) {
			return;
		}
		ProgressDialogUtils.dismissProgress();
		NewlySalesOppLoader newlySalesLoader = (NewlySalesOppLoader) loader;
		if (newlySalesLoader.request != null) {
			// Errors go to the activity's handler and leave items untouched.
			if (result.error) {
				activity.handleLoadResult(loader, result);
				return;
			}
			List datas = (List) result.results;
			// A first page replaces the list; later pages are appended.
			if (newlySalesLoader.request.startId == 0) {
				items.clear();
			}
			// An empty page turns off pull-up loading, which stops further loadMore requests.
			if (!CollectionUtils.isNotEmpty(datas)) {
				activity.getListController().setPullLoadEnabled(false);
			}
			items.addAll(datas);
			// 更新空视图
			activity.updateEmptyState(loader, items, activity.getString(R.string.sales_no_new2));
			activity.clearController();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Converts the list position to an items index. For example, tapping header row 1 with
			// 3 headers gives index -2, get throws, and the catch swallows it.
			Object obj = items.get(position - activity.getListController().getHeaderViewsCount());
			if (obj instanceof SalesOpp) {
				SalesOpp opp = (SalesOpp) obj;
				// Set before opening the detail screen so refreshSelectedItem can find it on
				// return.
				selectedOpp = opp;
				IntentManager.SalesOppIntents.startSalesOppDetail(activity, opp.serverId, 0, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从列表进入详情时选中的商机，返回后据此刷新列表。
	 */
	public static SalesOpp selectedOpp;

}
