/*
 * Manager version of the staff list, whose rows come from WorkTrackApi.fetchUserTimeLines in
 * createPageState. Every add or removal is sent to the server as the full list of remaining pids.
 * Adding members opens the time-select screen with the current contacts, and the chosen rows
 * return through onNewIntent. Tapping a row opens location select with request code 10301, and its
 * result updates the row by pid. WtDataChangeEvent updates arrive over EventBus, registered in
 * onCreate and unregistered in onDestroy.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.activity.LegWrkVisitListActivity;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtDataChangeEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackIntentFactory;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 需要进行定位的员工列表(管理者定位设置)
 */
public class WorkTrackStaffListManagerActivity extends WorkTrackStaffListBaseActivity {

	@Override
	protected String getPageName() {
		return "WorkTrackStaffListManagerActivity";
	}

	@Override
	public void onTitleShown() {
		super.onTitleShown();
		// The menu button stays hidden until loading shows it through setLoading2 or
		// setupPopupMenu.
		titleBar.hideRightItem(0);
	}

	@Override
	protected BaseListTemplateNetActivity<WtUserTimeLineVo>.TaskResult createPageState() {

		Callback.CallbackInfo info = WorkTrackApi.fetchUserTimeLines();
		// fetchUserTimeLines returns its result directly rather than through a callback. A failed
		// fetch keeps the menu hidden, while a success shows it.
		setLoading2(info.error ? false : true);
		BaseListTemplateNetActivity.TaskResult ts = new BaseListTemplateNetActivity.TaskResult(info.error, info.errorCode, info.dataList);
		return ts;
	}

	@Override
	protected void onAddMembers() {
		startTimeSelect();
	}

	@Override
	protected void onItemRemoveClick(int position) {
		removeStaff(position);
	}

	@Override
	protected void onLocationTimeClick() {
		WorkTrackNavigator.startWorkTrackLocationSettings(this);
	}

	@Override
	protected void onLocationTimeSelect(long locationId, long pid) {
		// The request code 10301 must match the case in onActivityResult.
		WorkTrackNavigator.startWorkTrackLocationSelect(this, locationId, pid, 10301);
	}

	@Override
	protected void onBack() {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The time-select screen returns its picked rows to this existing instance as a new
		// intent.
		onUserTimeResult(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 10301:
				onLocationResult(data);
				break;
			default:
				break;
		}
	}

	@Subscribe
	public void onEventMainThread(final WtDataChangeEvent<WtLocationTime> event) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (event == null) {
					return;
				}

				// Only action 2 with type 19 is handled; every row holding that location id gets
				// the new record.
				if (event.action == 2 && event.type == 19) {
					updateLocationTime(event.data);
					adapter.notifyDataSetChanged();
					refreshEmptyHint();
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void onLocationResult(Intent data) {
		WtLocationTime l = data.getParcelableExtra("action_wt_location_vo");
		// A missing pid extra defaults to -1, and a null location makes updateLocationById return
		// false, so nothing is redrawn.
		long pid = data.getLongExtra("action_wt_pid", -1l);
		if (updateLocationById(l, pid)) {
			adapter.notifyDataSetChanged();
			refreshEmptyHint();
		}
	}

	private void onUserTimeResult(Intent data) {
		if (data.hasExtra("action_wt_user_time_line_vo_list")) {
			ArrayList<WtUserTimeLineVo> list = data.getParcelableArrayListExtra("action_wt_user_time_line_vo_list");
			// The picked rows are prepended locally before saving. A save error only shows a
			// toast, and the local rows stay.
			if (distinct(list)) {
				adapter.notifyDataSetChanged();
				refreshEmptyHint();
				// the server keeps the staff as a removal sends them: the whole list of ids
				WorkTrackApi.saveUserTimes(getIdsExcluding(-1), new Callback() {
					@Override
					public <T> void deliver(final Callback.CallbackInfo<T> info) {
						if (info.error) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showCenterToast(getLocalizedString(info.errorCode));
								}
							});
						}
					}
				});
			}
		}
	}

	private void startTimeSelect() {
		AppRouter.startActivityWithSource(
				WorkTrackStaffListManagerActivity.this,
				WorkTrackIntentFactory.createTimeSelectIntent(WorkTrackStaffListManagerActivity.this, WorkTrackTimeSelectManagerActivity.class,
						getString(R.string.work_track_choose_persons_title), getContacts(), null, null, false));
	}

	private void removeStaff(final int position) {
		// Ids are computed before anything is removed: with pids [11, 12, 13] and position 1, the
		// server gets [11, 13].
		List<Long> ids = getIdsExcluding(position);
		// The removed pid is kept in LegWrkVisitListActivity's static removedVisitId and sent as
		// the delete target.
		LegWrkVisitListActivity.removedVisitId = this.getItem2(position).pid;
		this.showProgressMessage(getString(R.string.commiting));
		WorkTrackApi.deleteUserTimes(LegWrkVisitListActivity.removedVisitId, ids, new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				WorkTrackStaffListManagerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The reply can arrive after the activity has gone, and is then dropped.
						if (isActivityDestroyed() || isFinishing()) {
							return;
						}
						// Refresh runs whether or not the request failed.
						onRefresh();
						if (info.error) {
							showCenterToast(getLocalizedString(info.errorCode));
							return;
						} else {
							// Removes by the position captured when the request started.
							getDataList().remove(position);
							adapter.notifyDataSetChanged();
							refreshEmptyHint();
						}
					}
				});
			}
		});
	}

	@NonNull
	private List<Long> getIdsExcluding(int position) {
		List<WtUserTimeLineVo> vos = new ArrayList<>(getDataList());
		if (CollectionUtils.isNotEmpty(vos) && position <= vos.size() - 1 && position >= 0) {
			vos.remove(position);
		}
		List<Long> ids = new ArrayList<>();
		for (WtUserTimeLineVo vo : vos) {
			if (vo != null) {
				ids.add(vo.pid);
			}
		}
		return ids;
	}
}
