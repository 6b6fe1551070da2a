/*
 * Shows the leg-work records whose server ids arrive in the "legwrk_sids" intent extra, and
 * reloads them from LegWorkRepository every time the screen resumes. The repository callback marks
 * the records read on the thread that delivers the result. It then posts to the UI thread, which
 * stops the progress dialog and the pull indicators, replaces the legwrkItems list, sorts it and
 * refreshes the adapter. The inner adapter reads that same legwrkItems list, so the list is only
 * changed on the UI thread, just before notifyDataSetChanged. Tapping a row opens the detail
 * screen for that record and its creator.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.CommonCallback;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客户下所有的事件列表
 *
 */
public class LegwrkCustomerListActivity extends BaseLegWrkListActivity {

	private List<LegWorkVo> legwrkItems;
	private LegwrkPersonalAdapter adapter;
	private boolean justCreated;// 刚创建界面
	ArrayList<Long> legwrkSids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate runs, so the value is already set during the base setup;
		// this screen starts its loads from onResume instead.
		autoLoad = false;
		super.onCreate(savedInstanceState);
		titleBar.hideRightItem(0);
		initData();

		legwrkItems = new ArrayList<LegWorkVo>();
		adapter = new LegwrkPersonalAdapter(this, legwrkItems);
		adapter.setImageWorker(imageWorker);
		listView.setAdapter(adapter);

		noDataText.setText(R.string.null_legwrk_record);
		nullFreshText.setText(R.string.touch_the_screen_to_retry);
		nullFreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nullFreshText.setVisibility(View.GONE);
				loadData(true);
			}
		});

		// Both pull gestures start disabled. A pull-down turns pull-up loading back on, and an
		// empty result turns it off again.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setPullLoadEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullListView.setPullLoadEnabled(true);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (CollectionUtils.isNotEmpty(legwrkItems)) {
					loadData(false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift ListView positions: with one header, position 3 is legwrkItems
				// index 2. Positions that land on headers or past the end are ignored.
				int adapterPosition = position - listView.getHeaderViewsCount();
				if (!CollectionUtils.isValidIndex(adapterPosition, legwrkItems)) {
					return;
				}
				LegWorkVo legwrk = legwrkItems.get(adapterPosition);
				Contact creator = legwrk.creator;
				// Records without a creator are not opened, because the detail screen needs the
				// creator's server id as "pid".
				if (creator != null) {
					Intent intent = new Intent(LegwrkCustomerListActivity.this, LegWrkDetailActivity.class);
					intent.putExtra("serverid", legwrk.serverId);
					intent.putExtra("pid", creator.serverId);
					startActivity(intent);
				}
			}
		});
		justCreated = true;
	}

	public void initData() {
		legwrkSids = (ArrayList<Long>) getIntent().getSerializableExtra("legwrk_sids");
		// A missing extra becomes an empty list, so loadData shows the failure text instead of
		// calling the repository with null.
		if (legwrkSids == null) {
			legwrkSids = new ArrayList<Long>();
		}
		titleBar.setCenterTextResource(R.string.leg_wrk);
	}

	@Override
	public void onModeLoaded() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	public void loadData(boolean showProgress) {
		// With no ids there is nothing to query. The retry text that appears calls back here with
		// a progress dialog.
		if (!CollectionUtils.isNotEmpty(legwrkSids)) {
			showProgressResource(R.string.action_fail);
			nullFreshText.setVisibility(View.VISIBLE);
			return;
		}
		if (showProgress) {
			ProgressDialogUtils.showProgress(this, 0);
		}
		CommonCallback callback = new CommonCallback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				if (!info.error) {
					List<LegWorkVo> legworkList = (List<LegWorkVo>) info.dataList;
					// This runs on whatever thread calls deliver, before any UI work is posted.
					ReportReadMarker.markRead(legworkList);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ProgressDialogUtils.dismissProgress();
						// Both indicators are stopped whichever gesture started the load, and the
						// dialog is dismissed even if it was never shown.
						pullListView.onPullDownRefreshComplete();
						pullListView.onPullUpRefreshComplete();
						if (info.error) {
							AppLogger.debug("LegwrkCustomerListActivity", "loaddata callbacl:" + info.errorCode);
							new ErrorMessages().showErrorToast(LegwrkCustomerListActivity.this, info.errorCode);
							// On error, rows already on screen are kept, and the retry text
							// appears only when the list is empty.
							if (!CollectionUtils.isNotEmpty(legwrkItems)) {
								nullFreshText.setVisibility(View.VISIBLE);
							}
						} else {
							List<LegWorkVo> localItems = (List<LegWorkVo>) info.dataList;
							if (localItems == null) {
								localItems = new ArrayList<LegWorkVo>();
							}
							// Each result replaces the list rather than appending to it, so a
							// pull-up also reloads the whole id set.
							legwrkItems.clear();
							legwrkItems.addAll(localItems);
							if (localItems.size() == 0) {
								noDataText.setVisibility(View.VISIBLE);
							} else {
								noDataText.setVisibility(View.GONE);
							}
							if (localItems.size() <= 0) {
								pullListView.setPullLoadEnabled(false);
							}
							// Sorting uses LegWorkVo's natural ordering, and it runs after the
							// empty checks, which only look at the count.
							Collections.sort(legwrkItems);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		};
		LegWorkRepository.loadLegWorks(legwrkSids, callback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on first display and again after returning from the detail screen, so edits
		// made there show up here.
		loadData(true);
		justCreated = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
		}
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class LegwrkPersonalAdapter extends BaseLegwrkListAdapter<LegWorkVo> {

		public LegwrkPersonalAdapter(Activity activity, List<LegWorkVo> items) {
			super(activity, items);
		}

		@Override
		public int getRecordLength(int position) {
			return -1;
		}

		@Override
		public LegWorkVo getLegWork(int position) {
			// This reads the activity's list directly, the same instance that was handed to the
			// super constructor.
			return legwrkItems.get(position);
		}

		@Override
		public void onClickCallback(int position) {
		}
	}
}
