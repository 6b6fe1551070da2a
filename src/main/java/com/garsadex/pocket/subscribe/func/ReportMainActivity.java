/*
 * Shows the report list of subscription lines in a RecyclerView, wrapped by a header/footer
 * adapter that also hosts an advert banner. Each onResume starts loader 0, and handleLoadResult
 * fills subscribeLines with subscribed entries followed by unsubscribed ones, then may restart the
 * loader once more. While the screen is resumed, a receiver listens for subscription-change
 * broadcasts. It re-queries local subscriptions on a single-thread executor and posts the refill
 * back to the UI thread. Every finish call also reopens the main screen at index 1.
 */
package com.garsadex.pocket.subscribe.func;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.SubscribeLineAdapter;
import com.garsadex.pocket.subscribe.loader.ReportMainLoader;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.model.SubscribeIds;
import com.garsadex.pocket.subscribe.vo.SubscribeLineRspVo;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.uin.widget.recyleview.headfooter.HeaderFooterAdapter;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 报表总界面
 *
 */
public class ReportMainActivity extends BaseImageCacheActivity
		implements LoaderManager.LoaderCallbacks,View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = ReportMainActivity.class.getSimpleName();

	private RecyclerView recyclerView;
	/**
	 * Shared by the adapter, handleLoadResult, the receiver and onItemClick; writes happen only on
	 * the UI thread, in loader callbacks or runOnUiThread.
	 */
	private List<SubscribeLineVo> subscribeLines;
	private SubscribeLineAdapter adapter;
	private HeaderFooterAdapter headerAdapter;

	/**
	 * A new instance is created on each onResume and unregistered in onPause.
	 */
	ReportChangeReceiver changeReceiver;

	/** 工作在线程池 **/
	private ExecutorService executor;
	/**
	 * Handed to the line adapter for loading pictures.
	 */
	private ImageWorker imageWorker;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Assumes every loader here delivers a LoaderResult.
		handleLoadResult(loader,(LoaderResult)data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_subscribe);
		subscribeLines = new ArrayList<SubscribeLineVo>();
		initTitleBar();
		initRecyclerView();
		// Order matters: initRecyclerView and initImageWorker must precede initAdapter, which
		// attaches to the view and passes imageWorker to the adapter.
		initImageWorker();
		initAdapter();
		// Used only by ReportChangeReceiver; created here and shut down in onDestroy.
		executor = Executors.newSingleThreadExecutor();
		// 显示广告横幅
		AdvertBanner.showRecyclerAdvert(this,recyclerView,headerAdapter,"rosterreportlist");
	}

	@Override
	public void finish() {
		// Reopens the main screen at index 1, reusing an existing instance through CLEAR_TOP and
		// SINGLE_TOP. This runs for the title back button and for the default back key, which also
		// calls finish.
		new MainIntentManager().startAtIndexWithFlags(this, 1, "from_repot_main", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		super.finish();
	}

	public void initImageWorker(){
		imageWorker = new ImageWorker2(this).imageFetcher;
		// No placeholder bitmap and no default images, and cached images are stored as PNG.
		imageWorker.setLoadingBitmap((Bitmap)null);
		imageWorker.setUseDefaultImages(false);
		imageWorker.setCompressFormat(Bitmap.CompressFormat.PNG);
	}

	public void initTitleBar(){
		TitleBar.create(this,this,this,this, R.string.report_title,
				this,ImageButton.class,R.drawable.new_back_btn,TitleBar.LEFT_MARKER);
	}

	/**
	 * 初始化报表主界面
	 */
    public void initRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		RecyclerViewUtils.setLinearLayout(recyclerView,RecyclerView.VERTICAL);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			// shutdown lets queued refreshes finish; the receiver checks isShutdown, so later
			// broadcasts are ignored.
			executor.shutdown();
		}
	}

	/**
	 *初始化报表主页面adapter
	 */
    public void initAdapter() {
	    adapter = new SubscribeLineAdapter(this,subscribeLines);
		adapter.setImageFetcher(imageWorker);
        adapter.setOnItemClickListener(this);
		headerAdapter = new HeaderFooterAdapter<>(adapter);
		recyclerView.setAdapter(headerAdapter);
    }

	/**
	 * TitleBar点击事件
	 * @param v
	 */
	@Override
    public void onClick(View v) {
        // Only the left title button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }


	@Override
    public Loader<LoaderResult<SubscribeLineRspVo>> onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (args != null) {
            LoaderRequest request = args.getParcelable("params");
            // The bundle from onResume has no "status" key, so getBoolean returns false there; the
            // follow-up bundle from handleLoadResult carries true.
            loader = new ReportMainLoader(this, request, args.getBoolean("status"));
        }
        return loader;
    }

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle args = BaseLoader.createBundle(0, false, 0, null);
		// initLoader reuses loader 0 if it still exists; handleLoadResult destroys it after each
		// result, so every resume normally starts a fresh load.
		getSupportLoaderManager().initLoader(0, args, this);

		// Registered only while resumed, so broadcasts sent while the screen is paused are missed
		// until the next reload.
		registerChangeReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterChangeReceiver();
	}

	/**
	 *   注册订阅数据变化的广播
	 */
	public void registerChangeReceiver(){
		changeReceiver = new ReportChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.SUBSCRIBE_CHANGE);
		registerReceiver(changeReceiver,filter);
	}

	/**
	 * 解除订阅数据变化广播的监听
	 */
	public void unregisterChangeReceiver(){
		try{
			// Swallows failures such as the receiver not being registered, which
			// unregisterReceiver reports with an exception.
			unregisterReceiver(changeReceiver);
		}catch (Exception|Error e){

		}
	}

    public void handleLoadResult(Loader<LoaderResult<SubscribeLineRspVo>> loader,LoaderResult<SubscribeLineRspVo> result){
        ProgressDialogUtils.dismissProgress();
        if(loader instanceof ReportMainLoader){
            ReportMainLoader ReportMainLoader = (ReportMainLoader)loader;
			// Read before the error check because the restart below passes rsp along even when the
			// load failed.
			SubscribeLineRspVo rsp = result.results;
            if(!result.error){
				subscribeLines.clear();
				if(rsp != null){
					// Subscribed lines come first, so they appear above unsubscribed ones.
					subscribeLines.addAll(rsp.subscribes);
					subscribeLines.addAll(rsp.unsubscribes);
				}
				adapter.notifyDataSetChanged();
				// Both adapters are notified because the header wrapper shifts positions for the
				// banner.
				headerAdapter.notifyDataSetChanged();
            }else {
				AppLogger.error(TAG,"报表主列表加载失败:" + result.errorCode);
			}
            getSupportLoaderManager().destroyLoader(0);
            // For one resume, the first loader has status false, so its result triggers a second
            // load with status true and the previous response. That second result destroys the
            // loader without restarting, so there are exactly two loads.
            if (!ReportMainLoader.status) {
                getSupportLoaderManager().restartLoader(0, BaseLoader.createBundleWithStatus(0, false, 0, rsp, true), this);
            }
        }
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position is used directly as an index into subscribeLines.
		SubscribeLineVo vo = subscribeLines.get(position);
		// Status 1 opens a chat or the subscription itself, and 2 and 3 open the detail page; any
		// other value does nothing.
		switch (vo.status){
			case 1:
				if(SubscribeIds.isSpecialSubscribe(vo.subscribeId)){
					// A missing picture passes an empty file key.
					SubscribeIntentManager.openContactChat(this,vo.subscribeId,vo.name,vo.picture!=null?vo.picture.fileKey:"");
				}
				else{
					SubscribeIntentManager.openSubscribeByName(this,vo.subscribeId,vo.name);
				}
				break;
			case 2:
			case 3:
				SubscribeIntentManager.openSubscribeDetail(this,vo.subscribeId);
				break;
		}

	}

	/**
	 *      订阅变化接收广播
	 */
	public class ReportChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After onDestroy shuts the executor down, broadcasts are skipped; execute on a
			// shut-down executor would throw RejectedExecutionException.
			if(!executor.isShutdown()){
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// This local query runs on the executor thread, off the UI thread.
						final Callback.CallbackInfo info = SubscribeApi.queryLocalSubscribes(2);
						final SubscribeLineRspVo rsp = (SubscribeLineRspVo)info.data;
						// Switches back to the UI thread because subscribeLines and both adapters
						// are touched there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (info.error){
									AppLogger.error(TAG," query subscribe Local beError:"+info.errorCode);
									return;
								}
								else{
									// Leaves the current list untouched when the activity is
									// finishing or the query returned no data.
									if (!isFinishing() && rsp != null) {
										subscribeLines.clear();
										if (rsp != null) {
											subscribeLines.addAll(rsp.subscribes);
											subscribeLines.addAll(rsp.unsubscribes);
										}
										adapter.notifyDataSetChanged();
										headerAdapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
				});
			}
		}
	}

}
