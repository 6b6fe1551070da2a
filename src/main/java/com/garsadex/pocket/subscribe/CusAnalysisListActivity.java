/*
 * Shows a paged list of items for subscription 3, loaded through loader id 0, and sets the title
 * bar from that subscription's detail, which is fetched on a background thread. Pages arrive in
 * handleLoadResult, which either replaces or extends items, the list the adapter wraps. The static
 * instance lets SubscribeDetailActivity close this screen after a cancellation. The static
 * pendingItem carries a tapped item, so onResume can put it back into the list when the screen
 * returns.
 */
package com.garsadex.pocket.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.adapter.CusAnalysisAdapter;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.loader.CusAnalysisListLoader;
import com.garsadex.pocket.subscribe.model.SubscribeModel;
import com.garsadex.pocket.subscribe.vo.SubscribeDetailVo;
import com.garsadex.pocket.subscribe.vo.SubscribeItemVo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 订阅号 - 客户分析 列表
 */
public class CusAnalysisListActivity extends BaseListLoaderActivity {

	private TitleBarHelper titleBar;
	
	private List<SubscribeItemVo> items;
	
	/**
	 * Set on item tap and read once in onResume. Being static, any screen can swap in an updated
	 * object before this screen resumes.
	 */
	public static SubscribeItemVo pendingItem;
	
	private int fromSource = 0;
	
	private ExecutorService executor;
	
	/**
	 * Points at the live screen from onCreate until finish, so other screens can close it.
	 */
	public static CusAnalysisListActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Built first, so createAdapter always wraps a non-null list that later loads fill in
		// place.
		items = new ArrayList<SubscribeItemVo>();
		instance = this;
		
		super.onCreate(savedInstanceState);

		DialogUtils.showLoading(this, 0);
		// 载入第一页
		getSupportLoaderManager().initLoader(0, BaseLoader.newFirstPageArgs(0, false, 15, null, true), this);
		pullListView.setLoadMoreEnabled(true);
		//绑定标题栏信息
		loadSubscribeItem();
		//读取 Intent 数据
		readIntentExtras();
		
	}
	
	@Override
	public void finish() {
		instance = null;
		super.finish();
	}

	// 读取 Intent 数据
	public void readIntentExtras() {
		fromSource = getIntent().getIntExtra("extra_from", 0);
	}

	/**
	 * 加载订阅号详情基本信息
	 */
	public void loadSubscribeItem() {
		// Each call makes a fresh single-thread executor, which onDestroy shuts down. loadDetail
		// returns its result directly, so it runs off the main thread, and only the title change
		// is posted back.
		executor = Executors.newSingleThreadExecutor();
		if(!executor.isShutdown()) {
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					final ResultCallback.CallbackResult result = SubscribeModel.loadDetail(3l);
					if(!result.isError) {
						final SubscribeDetailVo vo = (SubscribeDetailVo) result.data;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(vo!=null) {
									titleBar.setTitle(vo.name);
								}
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		executor.shutdown();
	}

	@Override
	public void initTitleBar() {
		// 标题栏显示
		titleBar = TitleBarHelper.create(this, R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.EMPTY,
				ImageButton.class, R.drawable.title_setting);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			Intent intent = new Intent(this, SubscribeDetailActivity.class);
			intent.putExtra("sid", 3l);// 目前应用内客户分析Id是3
			// Passing fromSource on lets the detail screen choose where to go after a
			// cancellation.
			intent.putExtra("extra_from", fromSource);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void reloadFirstPage() {
		// Turns paging back on after an empty page turned it off, then loads from 0 rather than
		// from the last item's time.
		pullListView.setLoadMoreEnabled(true);
		// 重新加载列表
		getSupportLoaderManager().initLoader(0, BaseLoader.newArgs(0, true, 15, null), this);
	}

	@Override
	public void loadNextPage() {
		// Restarts loader 0 from the last item's time, so the next page continues from the end of
		// the list.
		getSupportLoaderManager().restartLoader(0, BaseLoader.newArgs(lastItemId(), false, 15, null), this);
	}

	/**
	 * 获取最后一项的时间
	 * 
	 * @return
	 *            如果列表无数据返回0
	 */
	public long lastItemId() {
		// For example, items with times 500 and 300 give 300, and an empty list gives 0.
		return (CollectionUtils.isNotEmpty(items)) ? items.get(items.size() - 1).time : 0;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if (pendingItem != null) {
			// indexOf matches by equals, so an updated object equal to a listed one takes that
			// slot, and one not in the list is dropped. Either way the list is redrawn and the
			// field cleared, so the update applies only once.
			if (items.contains(pendingItem)) {
				items.set(items.indexOf(pendingItem), pendingItem);
			}
			notifyListChanged();
			pendingItem = null;
		}
	}

	@Override
	public void onRefreshRequested() {
		// The pull-to-refresh indicator closes at once and the loading dialog shows instead, until
		// handleLoadResult dismisses it.
		DialogUtils.showLoading(this, 0);
		pullListView.finishRefresh();
		// 刷新列表
		getSupportLoaderManager().initLoader(0, BaseLoader.newFirstPageArgs(0, false, 15, null, true), this);
	}

	@Override
	public BaseAdapter createAdapter() {
		return new CusAnalysisAdapter(this, items);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		pendingItem = items.get(position);
		Intent intent = new Intent(this, CusAnalysisInfoActivity.class);
		CdaIntentData data = CdaIntentData.createForRange(0, 1, items.get(position).time);
		intent.putExtra("time", data);
		startActivity(intent);
	}

	@Override
	public Loader<LoaderResult<List<SubscribeItemVo>>> onCreateLoader(int id, Bundle args) {
		CusAnalysisListLoader loader = null;

		// With null args no loader is built and null is returned.
		if (args != null) {
			LoaderRequest lr = args.getParcelable("params");
			loader = new CusAnalysisListLoader(this, lr);
			loader.status = args.getBoolean("status");
		}
		return loader;
	}

	@Override
	public void handleLoadResult(Loader loader, LoaderResult data) {
		if (data != null) {
			CusAnalysisListLoader l = (CusAnalysisListLoader) loader;
			pullListView.onLoadComplete();

			// The spinner and dialog close for failures too. Loader 0 is destroyed so the
			// initLoader calls in reloadFirstPage and onRefreshRequested create a new loader
			// instead of redelivering this finished one.
			DialogUtils.dismissProgress();

			// 结束加载器
			getSupportLoaderManager().destroyLoader(0);

			if (data.failed) {
				// 处理加载异常
				handleLoadError(loader, data);
			} else {
				pullListView.finishRefresh();
				
				if (data.result == null) {
					data.result = new ArrayList<SubscribeItemVo>();
				}
				// Items are cleared only for a refresh request whose anchor is 0. Every other load
				// appends to the list.
				if (l.request != null && l.request.refresh && l.request.anchorId == 0) {
					items.clear();
				}
				
				// An empty page, including a null result, turns load-more off. Only onCreate and
				// reloadFirstPage turn it back on.
				if(!CollectionUtils.isNotEmpty((List) data.result)) {
					pullListView.setLoadMoreEnabled(false);
				}
				
				items.addAll((Collection) data.result);
				
				// 刷新列表
				pullListView.refreshList();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoadResult(loader, (LoaderResult) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}

}
