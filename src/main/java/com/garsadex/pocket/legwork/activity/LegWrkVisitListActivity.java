/*
 * Shows one day's legwork visits in a pull-to-refresh list that pages 10 visits at a time. A
 * department filter chosen in another screen narrows the list, and an optional map button opens
 * the same day on a map. onCreate wires the adapter, header and listeners, then starts the first
 * page, the department groups and the map status. loadList fetches a page, marks it read off the
 * UI thread, and handoffs to handleDataCallback on the UI thread, which merges rows into visitList
 * and turns paging on or off. visitList is shared by the adapter, the click handlers, the SMS
 * event handler and onResume.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.legwork.LegWorkDateUtils;
import com.garsadex.pocket.legwork.LegWorkNavigator;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.PromoSmsHelper.SendResult;
import com.garsadex.pocket.legwork.vo.LegWorkCCGroupLineVo;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.roster.vo.DepartChooseGroup;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.common.CommonDepartChooseActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LegWrkVisitListActivity extends BaseLegWrkListActivity implements OnClickListener {

	// 标记移除的visitid
	public static long removedVisitId = 0;

	/**
	 * Read from the "title_str" extra. The same value is formatted as the title date, sent to both
	 * repository loads, handed back to the chooser and turned into a day range for the map.
	 */
	private long departId = 0;

	private LegWrkShowMoreAdapter adapter;
	private List<LegWorkVo> visitList;

	private ArrayList<LegWorkCCGroupLineVo> departGroups;

	private View mapIcon;

	private String fromActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already sees false while it runs.
		autoLoad = false;
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		readIntentExtras();
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(true);
		visitList = new ArrayList<LegWorkVo>();
		departGroups = new ArrayList<LegWorkCCGroupLineVo>();
		adapter = new LegWrkShowMoreAdapter(this, visitList);
		adapter.setImageWorker(imageWorker);
		// The adapter keeps a reference to visitList, so every later change to the list only needs
		// notifyDataSetChanged.
		adapter.setHideFirstItem(true);
		initHeader();
		listView.setAdapter(adapter);
		noDataText.setVisibility(View.GONE);

		// 0 means no department filter until the chooser returns a group.
		currentDepartId = 0;
		// lastId 0 without refresh shows the blocking progress dialog for the first page.
		loadList(0, false);
		loadDepartData();
		this.pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadList(0, true);
				pullListView.setLastUpdateTime(System.currentTimeMillis());
				pullListView.setPullLoadEnabled(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging uses the pageKey of the last row loaded. With an empty list it falls back
				// to 0, which reloads the first page.
				long last = CollectionUtils.isNotEmpty(visitList) ? visitList.get(visitList.size() - 1).pageKey : 0;
				loadList(last, false);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions include the list headers, so the header count is subtracted before
				// indexing visitList.
				LegWorkVo visitVo = visitList.get(position - listView.getHeaderViewsCount());
				IntentManager.LegworkIntents.startLegWrkDetail(LegWrkVisitListActivity.this, visitVo.serverId, 0);
			}
		});
		mapIcon = findViewById(R.id.map_icon);
		mapIcon.setOnClickListener(this);
		loadMapConfig();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Adds the clickable "today" header, which opens statistics for departId. It is skipped when
	 * the screen was opened from the statistics activity, which avoids a loop back to it. If
	 * headers are already present the header is removed first, so repeated calls do not stack it.
	 */
	public void initHeader() {
		if (fromActivity == null || !fromActivity.equals(LegwrkStatisticsActivity.class.getName())) {
			if (headerView == null) {
				headerView = LayoutInflater.from(this).inflate(R.layout.header_sticky_section, listView.getHeaderContainer(), false);
			}
			TextView text = (TextView) headerView.findViewById(R.id.txt_header);
			text.setText(R.string.today_legwrk);
			text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentManager.LegworkIntents.startLegwrkStatistics(LegWrkVisitListActivity.this, departId, true);
				}
			});
			if (listView.getHeaderViewsCountFake() > 0) {
				listView.removeHeader(headerView);
			}
			listView.appendHeader(headerView);
		}
	}

	/**
	 * Runs on the main thread for each SMS send result. On success it flags the first visit whose
	 * serverId matches. It redraws even on failure, and any Exception or Error is caught and
	 * printed so a bad event cannot crash the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(SendResult result) {
		if (visitList != null) {
			try {
				if (result.success) {
					for (LegWorkVo v : visitList) {
						if (v.serverId == result.serverId) {
							v.smsSent = true;
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_legwrk_more);
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();

	}

	private View headerView = null;

	/**
	 * Groups marked deleted are dropped and the rest are appended to departGroups. The department
	 * chooser button is shown only with two or more groups: one group leaves it hidden, because
	 * there is nothing to switch to.
	 */
	public void loadDepartData() {
		AppLogger.debug("LegWrkVisitListActivity", "load depart data");
		LegWorkRepository.loadDepartGroups(departId, new RequestSingleCallbackImpl() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(CallbackInfo<?> info) {
				if (info.error) {
					if (!isFinishing()) {
						new ErrorMessages().showErrorToast(LegWrkVisitListActivity.this, info.errorCode);
					}
				} else {
					List<LegWorkCCGroupLineVo> groups = (List<LegWorkCCGroupLineVo>) info.dataList;
					if (groups == null) {
						groups = new ArrayList<LegWorkCCGroupLineVo>();
					}
					// 剔除已删除的部门数据
					Iterator<LegWorkCCGroupLineVo> iter = groups.iterator();
					while (iter.hasNext()) {
						if (iter.next().deleted) {
							iter.remove();
						}
					}
					departGroups.addAll(groups);
					AppLogger.debug("LegWrkVisitListActivity", "load depart data callback:" + String.valueOf(departGroups));
					if (CollectionUtils.isNotEmpty(departGroups)) {
						if (departGroups.size() >= 2) {
							titleBar.showRightItem(0);
						} else {
							titleBar.hideRightItem(0);
						}
					} else {
						titleBar.hideRightItem(0);
					}
				}
			}
		});
	}

	/**
	 * Right item 0 is the department chooser; it stays invisible until loadDepartData counts at
	 * least two groups.
	 */
	public void readIntentExtras() {
		Intent intent = getIntent();
		departId = intent.getLongExtra("title_str", 0);
		fromActivity = intent.getStringExtra("from_activity");
		titleBar.setCenterText(TimeUtils.formatDate(departId, false));
		titleBar.setRightItemText(0, getString(R.string.depart_choose));
		titleBar.setItemInvisible(0);
		titleBar.hideRightItem(1);
	}

	@Override
	public void onModeLoaded() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * For example, if removedVisitId is 42, the first row with localId 42 is removed and the empty
	 * text is updated. The id is then cleared so a later resume does not remove anything.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (removedVisitId != 0) {
			for (LegWorkVo v : visitList) {
				if (v.localId == removedVisitId) {
					visitList.remove(v);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			if (!CollectionUtils.isNotEmpty(visitList)) {
				noDataText.setVisibility(View.VISIBLE);
			} else {
				noDataText.setVisibility(View.GONE);
			}
		}
		removedVisitId = 0;
	}

	/**
	 * Loads up to 10 visits after lastId for departId and currentDepartId. Rows are marked read in
	 * the repository callback thread, before the UI update is posted.
	 */
	public void loadList(final long lastId, final boolean refresh) {
		if (lastId == 0 && !refresh) {
			ProgressDialogUtils.showProgress(this, 0);
		}
		nullFreshText.setVisibility(View.GONE);
		LegWorkRepository.loadVisitList(departId, currentDepartId, 10, lastId, new Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error) {
					List<T> legworks = info.dataList;
					if (CollectionUtils.isNotEmpty(legworks)) {
						ReportReadMarker.markRead((List) legworks);
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						handleDataCallback(lastId, info, refresh);
					}
				});
			}
		});
	}

	/**
	 * The pull-up indicator is always completed. The progress dialog and pull-down indicator
	 * belong only to first-page loads.
	 */
	@SuppressWarnings("unchecked")
	public void handleDataCallback(long lastId, final CallbackInfo<?> info, final boolean refresh) {
		pullListView.onPullUpRefreshComplete();
		if (lastId == 0) {
			ProgressDialogUtils.dismissProgress();
			pullListView.onPullDownRefreshComplete();
		}
		if (info.error) {
			if (!isFinishing()) {
				new ErrorMessages().showErrorToast(LegWrkVisitListActivity.this, info.errorCode);
			}
			// On error the tappable retry text reloads the department groups and the first page.
			nullFreshText.setVisibility(View.VISIBLE);
			nullFreshText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					nullFreshText.setVisibility(View.GONE);
					loadDepartData();
					loadList(0, false);
				}
			});
		} else {
			List<LegWorkVo> list = (List<LegWorkVo>) info.dataList;
			// Both a pull-down refresh and a non-empty first page replace the list instead of
			// appending to it.
			if (refresh) {
				visitList.clear();
			}
			if (CollectionUtils.isNotEmpty(list)) {
				if (lastId == 0) {
					visitList.clear();
				}
				// A short page means the server has no more rows. For example, 7 results disables
				// pull-up, while 10 keeps it enabled for the next pageKey.
				if (list.size() < 10) {
					pullListView.setPullLoadEnabled(false);
				}
				visitList.addAll(list);
				noDataText.setVisibility(View.GONE);
			} else {
				// An empty page shows the empty text only when nothing is loaded; otherwise it
				// just stops further paging.
				if (!CollectionUtils.isNotEmpty(visitList)) {
					noDataText.setVisibility(View.VISIBLE);
				} else {
					noDataText.setVisibility(View.GONE);
					pullListView.setPullLoadEnabled(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private long currentDepartId = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			// Opens the department chooser with request code 1001. It passes the loaded groups,
			// the current group and the extra label used for visits outside any department.
			case R.id.view_title_right:
				Intent intent = new Intent(LegWrkVisitListActivity.this, CommonDepartChooseActivity.class);
				intent.putParcelableArrayListExtra("departs", departGroups);
				intent.putExtra("cur_gid", currentDepartId);
				intent.putExtra("title_str", departId);
				intent.putExtra("append_string", getString(R.string.business_outside));
				startActivityForResult(intent, 1001);
				break;
			case R.id.map_icon:
				openMap();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so any successful result carrying "choose_depart" is
		// treated as a department choice.
		if (resultCode == RESULT_OK && data != null) {
			DepartChooseGroup rlg = data.getParcelableExtra("choose_depart");
			// Choosing the same group again does nothing. A new group clears the rows, re-enables
			// paging and loads its first page with the progress dialog.
			if (currentDepartId != rlg.groupId) {
				visitList.clear();
				adapter.notifyDataSetChanged();
				currentDepartId = rlg.groupId;
				pullListView.setPullLoadEnabled(true);
				loadList(0, false);
			}
		}

	}

	private class LegWrkShowMoreAdapter extends BaseLegwrkListAdapter<LegWorkVo> {

		public LegWrkShowMoreAdapter(Activity activity, List<LegWorkVo> list) {
			super(activity, list);
		}

		@Override
		public void onClickCallback(int flag) {
		}

		@Override
		public int getRecordLength(int currentRecordType) {
			// Returns -1 for every record type.
			return -1;
		}

		@Override
		public LegWorkVo getLegWork(int position) {
			return items.get(position);
		}
	}

	/**
	 * The map icon becomes visible only when the map product reports bought. Null results, errors,
	 * and callbacks that arrive after the activity is finishing or destroyed change nothing.
	 */
	public void loadMapConfig() {
		StoreService3.loadProductStatus(ConfigureModule.LEGWORK_MAP, new ResultCallback<ProductStatus>() {

			@Override
			public void onSuccess(ProductStatus result, List<ProductStatus> extra) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				if (result == null) {
					return;
				}
				if (result.bought) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mapIcon.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			@Override
			public void onError(int errCode) {
				if (isFinishing()) {
					return;
				}
				if (isActivityDestroyed()) {
					return;
				}

			}
		});
	}

	/**
	 * getDayRange returns a two-element array, which is passed to the map as the start and end of
	 * departId's day.
	 */
	public void openMap() {
		long[] section = LegWorkDateUtils.getDayRange(departId);
		LegWorkNavigator.openMapModel(this, section[0], section[1]);
	}
}
