/*
 * Shows the missions the current user takes part in, as a pull-to-refresh list backed by the
 * shared `missions` list and its adapter. onCreate builds the title bar, views, header and
 * adapter, then starts the first page load through loadTasks. Each load's callback either replaces
 * the list from locally cached data (applyTaskPage) or merges server data into it
 * (handleLoadResult). Single missions are refreshed through refreshMissionItem, triggered by an
 * UNFINISH_TASK_CHANGE broadcast or by returning from a mission's details. The in-flight load is
 * cancelled before a new one starts and on destroy, when the receiver is also unregistered.
 */
package com.garsadex.pocket.task.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingCallback;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.service.TaskService.MainListLoader;
import com.garsadex.pocket.task.vo.MissionListVo;
import com.garsadex.pocket.task.vo.MissionPage;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MissionMainListActvity extends MissionListBaseActivity implements OnClickListener, OnItemClickListener {
	private PullListView pullListView;
	private ListView listView;
	private MissionListAdapter adapter;
	/**
	 * Shared with the adapter, so every change here is followed by notifyDataSetChanged; equality
	 * and contains/indexOf rely on MissionListVo.equals.
	 */
	private List<MissionListVo> missions;

	private TextView noDataText;
	private TextView nullFreshText;
	private List<ObjectKey> files;

	/**
	 * Most recent load returned by TaskService.loadMainList; loadTasks cancels it before starting
	 * another, so only one load runs at a time.
	 */
	private MainListLoader currentRequest;
	private PushReceiver receiver;
	/**
	 * Mission opened from the list; onResume reloads it once and then clears it.
	 */
	private MissionListVo pendingVo;

	/**
	 * True only from onCreate until the first onResume; its value is copied into the first
	 * loadTasks call, where an empty cached page then shows the loading indicator.
	 */
	private boolean firstEnter;

	{
		firstEnter = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_main_list);
		initTitleBar();
		initViews();
		initHeader();
		initAdapter();

		firstEnter = true;
		// First page uses boundary 0 and 15 items; the callback may arrive first from the LOCALE
		// channel and later from NET.
		loadTasks(0, 15, firstEnter);
		registerPushReceiver();
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_mission_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadPendingTask();
		firstEnter = false;
	}

	public void reloadPendingTask() {
		if (pendingVo == null) {
			return;
		}
		// The id is copied because pendingVo is cleared right after the request starts, before the
		// callback runs.
		final long taskId = pendingVo.serverId;
		TaskService.loadTask(taskId, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null data makes refreshMissionItem remove the mission with this id.
						refreshMissionItem(taskId, (MissionListVo) info.data);
					}
				});
			}
		}, true);
		this.pendingVo = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterPushReceiver();
		// Stops the load started by loadTasks when the activity goes away.
		if (currentRequest != null && !currentRequest.isCancelled()) {
			currentRequest.cancel(true);
		}
	}

	public void registerPushReceiver() {
		receiver = new PushReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.UNFINISH_TASK_CHANGE);
		registerReceiver(receiver, intentFilter);
	}

	public void unregisterPushReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is only logged here.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 means the broadcast carried no task id; then the whole first page is reloaded
			// instead of one item.
			final long pushTaskId = intent.getLongExtra(BroadcastActions.EXTRA_TASK_SID, -1);
			AppLogger.info("MissionMainListActvity", "在主列表收到推送. pushTaskId:" + pushTaskId);
			if (pushTaskId != -1) {
				TaskService.loadTask(pushTaskId, new Callback() {
					@Override
					public <T> void deliver(final CallbackInfo<T> info) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MissionListVo vo = info.data == null ? null : (MissionListVo) info.data;
								refreshMissionItem(pushTaskId, vo);
							}
						});

					}
				}, true);
			} else {
				loadTasks(0, 15, false);
			}
		}
	}

	public void initTitleBar() {
		TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.mission,
				this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER,
				ImageButton.class, Integer.valueOf(R.drawable.title_add), TextView.class,
				Integer.valueOf(R.string.manager));
		titleBar.setCenterTextValue(AppCenterService.getAppName((short) 52));

		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		if (contact != null) {
			// Non-admin contacts get right item 1 hidden and admins get it shown; with no current
			// contact its visibility is left as created.
			if (contact.pidType != PidType.ADMIN) {
				titleBar.hideRightItem(1);
			} else {
				titleBar.showRightItem(1);
			}
		}
	}

	public void initViews() {
		pullListView = (PullListView) findViewById(R.id.pull);
		listView = pullListView.getRefreshableView();
		noDataText = (TextView) findViewById(R.id.txt_no_data);
		nullFreshText = (TextView) findViewById(R.id.txt_null_fresh);
	}

	/**
	 * The inflated header becomes a list header, so item positions in onItemClick are shifted by
	 * getHeaderViewsCount.
	 */
	public void initHeader() {
		View view = LayoutInflater.from(this).inflate(R.layout.header_mission_list, listView,
				false);
		View section = view.findViewById(R.id.view_mission_section);
		View layout = view.findViewById(R.id.contents_arrow_layout);
		((TextView) layout.findViewById(R.id.txt_content)).setText(R.string.release_mission);
		((ImageView) layout.findViewById(R.id.img_line)).setVisibility(View.GONE);
		((TextView) section.findViewById(R.id.txt_sections)).setText(R.string.accept_mission);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRouter.MissionIntents.startMissionMineRelease(MissionMainListActvity.this);
			}
		});
		listView.addHeaderView(view);

		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loading is re-enabled because an earlier paging load may have switched
				// it off when no new missions came back.
				pullListView.setPullLoadEnabled(true);
				loadTasks(0, 15, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging continues only from a finished last item, whose finishId is the boundary;
				// for example a last item with finishId 120 leads to loadTasks(120, 15, false),
				// and an unfinished last item just ends the gesture.
				if (missions.isEmpty()) {
					pullListView.onPullUpRefreshComplete();
					return;
				}
				MissionListVo vo = missions.get(missions.size() - 1);
				if (vo.taskStatue == Task.TaskStatue.TS_FINISHED) {
					loadTasks(vo.finishId, 15, false);
				} else {
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	public void initAdapter() {
		missions = new ArrayList<MissionListVo>();
		files = new ArrayList<ObjectKey>();
		adapter = new MissionListAdapter(this, missions);
		adapter.setImageWorker(imageCache);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		noDataText.setText(R.string.no_accept_mission);
	}

	/**
	 * boundarySid 0 loads the first page; a positive value asks for the missions after that
	 * finished id.
	 */
	public void loadTasks(final long boundarySid, final int count, final boolean isFirstEnter) {
		AppLogger.info("MissionMainListActvity", "[任务] 加载数据:" + boundarySid + " count:" + count + " isFirstEnterActivity:"
				+ isFirstEnter);
		if (currentRequest != null && !currentRequest.isCancelled()) {
			currentRequest.cancel(true);// 终止之前的请求
		}
		currentRequest = TaskService.loadMainList(boundarySid, count,
				new SendingCallback<MissionListVo>() {

					@Override
					public void onSendingDataCallback(List<MissionListVo> data) {

					}

					@Override
					public <T> void deliver(SendingInfo<T> info) {
						// Both refresh indicators are stopped whichever gesture started the load.
						if (info.error) {
							pullListView.onPullDownRefreshComplete();
							pullListView.onPullUpRefreshComplete();
							setFinishOnDismiss(true);
							if (info.channel == SendingChannel.NET) {
								hideLoading();
								// Only a failed first-page network load with an empty list shows
								// the retry text; tapping it hides the text and reloads as a first
								// entry.
								if (boundarySid == 0 && !CollectionUtils.isNotEmpty(missions)) {
									nullFreshText.setVisibility(View.VISIBLE);
									nullFreshText.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											nullFreshText.setVisibility(View.GONE);
											loadTasks(0, 15, true);
										}
									});
								}
							}
							Log.e("MissionMainListActvity", "info errorcode:" + info.errorCode);
						} else {
							pullListView.onPullDownRefreshComplete();
							pullListView.onPullUpRefreshComplete();
							// For the first page, cached data replaces the list, while server data
							// hides the loading indicator and is merged; paging results are always
							// merged.
							if (boundarySid == 0) {
								if (info.channel == SendingChannel.LOCALE) {
									applyTaskPage(info, isFirstEnter);
								} else {
									hideLoading();
									handleLoadResult(boundarySid, info);
								}
							} else {
								handleLoadResult(boundarySid, info);
							}
							setFinishOnDismiss(true);
						}
					}
				});
	}

	/**
	 * Rebuilds the list from a cached page: `missions` first, then `otherMissions`.
	 */
	public void applyTaskPage(SendingInfo<?> info, boolean isFirstEnter) {
		MissionPage tp = (MissionPage) info.data;

		// With both lists empty on first entry, the loading indicator stays until the server
		// answers.
		if (!CollectionUtils.isNotEmpty(tp.otherMissions) && !CollectionUtils.isNotEmpty(tp.missions)) {
			if (isFirstEnter) {
				showLoading();
			}
		}

		// After clear the first removeAll finds nothing; the second drops items equal to ones in
		// otherMissions, so with missions A,B and otherMissions B,C the result is A,B,C with B
		// taken from otherMissions.
		missions.clear();
		missions.removeAll(tp.missions);
		missions.addAll(tp.missions);
		missions.removeAll(tp.otherMissions);
		missions.addAll(tp.otherMissions);

		adapter.notifyDataSetChanged();
		updateBackground();
	}

	/**
	 * 刷新列表控件的背景,若有已结束，显示灰黑色背景，否则显示白色背景
	 */
	public void updateBackground() {
		// One finished mission is enough to switch both views to the grey background.
		boolean hasExitMission = false;
		for (MissionListVo mlv : missions) {
			if (mlv.taskStatue == Task.TaskStatue.TS_FINISHED) {
				hasExitMission = true;
				break;
			}
		}
		listView.setBackgroundColor(hasExitMission ? Color.parseColor("#fbfbf9")
				: Color.parseColor("#ffffff"));
		pullListView.setBackgroundColor(hasExitMission ? Color.parseColor("#fbfbf9")
				: Color.parseColor("#ffffff"));
	}

	public void handleLoadResult(long boundarySid, SendingInfo<?> info) {

		if (info.errorCode != 0) {
			new ErrorMessages().showErrorToast(this, info.errorCode);
		}

		MissionPage page = (MissionPage) info.data;
		// For paging loads, an error keeps pull-up enabled so the user can retry; otherwise
		// pull-up is switched off when the page has no otherMissions or all of them are already
		// listed.
		if (boundarySid > 0) {
			if (!CollectionUtils.isNotEmpty(page.otherMissions)) {
				if (info.errorCode != 0) {
					pullListView.setPullLoadEnabled(true);
				} else {
					pullListView.setPullLoadEnabled(false);
				}
			} else {
				List<MissionListVo> ns = new ArrayList<MissionListVo>();
				ns.addAll(page.otherMissions);
				// Removing through the iterator avoids ConcurrentModificationException; ns keeps
				// only missions not yet shown, e.g. three returned missions all already listed
				// leave ns empty and disable pull-up.
				for (Iterator<MissionListVo> it = ns.iterator(); it.hasNext();) {
					MissionListVo n = it.next();
					if (missions.contains(n)) {
						it.remove();
					}
				}
				if (info.errorCode != 0) {
					pullListView.setPullLoadEnabled(true);
				} else {
					pullListView.setPullLoadEnabled(CollectionUtils.isNotEmpty(ns) ? true : false);
				}
			}
		}

		// Merge: unseen missions are appended, and an equal mission already listed is replaced in
		// place, so the list never gains a duplicate.
		for (MissionListVo msg : page.otherMissions) {
			if (!missions.contains(msg)) {
				missions.add(msg);
			} else {
				int i = missions.indexOf(msg);
				missions.set(i, msg);
			}
		}

		for (MissionListVo msg : page.missions) {
			if (!missions.contains(msg)) {
				missions.add(msg);
			} else {
				int i = missions.indexOf(msg);
				missions.set(i, msg);
			}
		}

		// page.ids names server ids to drop from the list; the iterator allows removal while
		// looping.
		for (Iterator<MissionListVo> it = missions.iterator(); it.hasNext();) {
			MissionListVo msg = it.next();
			if (page.ids != null && page.ids.contains(msg.serverId)) {
				it.remove();
			}
		}

		sortRecords(missions, 1);

		adapter.notifyDataSetChanged();
		// The empty-state text is only shown for the first page, never after a paging load.
		if (boundarySid == 0 && !CollectionUtils.isNotEmpty(missions)) {
			noDataText.setVisibility(View.VISIBLE);
		} else {
			noDataText.setVisibility(View.GONE);
		}
		updateBackground();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Handles the title bar: left closes, right creates a mission, right2 opens the permission
		// screen.
		case R.id.view_title_left: {
			finish();
			break;
		}
		case R.id.view_title_right: {
			AppRouter.MissionIntents.startMissionCreate(this, MissionMainListActvity.class);
			break;
		}
		case R.id.view_title_right2: {
			Intent intent = new Intent(this, TaskPermissionActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Position counts the header row; with one header, position 1 maps to index 0 and
			// position 0 (the header) gives -1 and returns.
			int index = position - listView.getHeaderViewsCount();
			if (index < 0 || index > missions.size() - 1) {
				return;
			}

			MissionListVo mlv = missions.get(position - listView.getHeaderViewsCount());
			AppRouter.MissionIntents.startMissionDetailsDefault(this, mlv.serverId,
					MissionMainListActvity.class, MissionMainListActvity.class);
			// Remembered so onResume reloads this mission after returning from its details.
			pendingVo = mlv;
		} catch (Exception e) {

		}
	}

	/**
	 * 根据查询到的任务刷新列表项；vo 为空时按 id 移除该任务
	 */
	public void refreshMissionItem(long pushTaskId, MissionListVo vo) {
		AppLogger.info("MissionMainListActvity", "在主列表查询到的数据 vo:" + vo);
		if (vo == null) {
			// Removal happens inside the loop but is followed by an immediate return, so the
			// iterator is not advanced again; only the first match is removed.
			for (MissionListVo mlv : missions) {
				if (mlv.serverId == pushTaskId) {
					missions.remove(mlv);
					adapter.notifyDataSetChanged();
					return;
				}
			}
			return;
		}

		// Server ids of all head and member persons, checked against the logged-in contact.
		List<Long> sids = new ArrayList<Long>();
		List<SimpleContact> headList = vo.headPersons;
		List<SimpleContact> memList = vo.memberPersons;
		if (headList != null) {
			for (SimpleContact c : headList) {
				sids.add(c.serverId);
			}
		}
		if (memList != null) {
			for (SimpleContact c : memList) {
				sids.add(c.serverId);
			}
		}
		Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
		// With no current contact the list is neither added to nor trimmed, but it is still
		// re-sorted and redrawn.
		if (currentContact != null) {
			if (sids.contains(currentContact.serverId)) {
				AppLogger.info("MissionMainListActvity", "[任务] 包含了登录用户的sid，不删除消息列表数据");
				// 包含了自己 添加到列表
				if (missions.contains(vo)) {
					// An equal mission is replaced in place; a new one is inserted at the top
					// before sortRecords reorders the list.
					int index = missions.indexOf(vo);
					missions.set(index, vo);
				} else {
					missions.add(0, vo);
				}
			} else {
				AppLogger.info("MissionMainListActvity", "[任务] 没有包含登录用户的sid，删除消息列表数据");
				// 没有包含删除此消息
				missions.remove(vo);
			}
		}
		sortRecords(missions, 1);
		adapter.notifyDataSetChanged();
		updateBackground();
	}
}
