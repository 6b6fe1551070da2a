/*
 * Edits staff and location lists handed in by intent instead of loading from the network:
 * userTimeList becomes the rows, and locationList holds the location records. Other screens report
 * changes as WtTimeLineEvent over EventBus, types 1 to 5, which add rows, set the tapped row's
 * location, or prepend, replace or remove a location. Removing a row is local only. Back sends
 * contacts, rows and locations to WorkTrackSettingsActivity and finishes this screen.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtTimeLineEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.util.WorkTrackIntentFactory;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 需要进行定位的员工列表(自定义外勤界面)
 */
public class WorkTrackStaffListSettingsActivity extends WorkTrackStaffListBaseActivity {

	/**
	 * Replaced by the intent extra in parseIntentExtras, while locationList is appended to
	 * instead.
	 */
	private ArrayList<WtUserTimeLineVo> userTimeList = new ArrayList<WtUserTimeLineVo>();

	private ArrayList<WtLocationTime> locationList = new ArrayList<WtLocationTime>();

	@Override
	protected String getPageName() {
		return "WorkTrackStaffListSettingsActivity";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Intent parseIntentExtras(Intent intent) {
		userTimeList = intent.getParcelableArrayListExtra("action_wt_user_time_line_vo_list");
		ArrayList<WtLocationTime> tempLocationList = intent
				.<WtLocationTime>getParcelableArrayListExtra("action_wt_location_vo_list");
		// Requires the location list extra to be present, since addAll needs a non-null
		// collection.
		locationList.addAll(tempLocationList);
		return super.parseIntentExtras(intent);
	}

	@Override
	protected BaseListTemplateNetActivity<WtUserTimeLineVo>.TaskResult createPageState() {
		// A fixed result with no error and code 100 over the rows from the intent; no request is
		// made.
		BaseListTemplateNetActivity.TaskResult ts = new BaseListTemplateNetActivity.TaskResult(false,
				100, userTimeList);
		return ts;
	}

	@Override
	protected void onAddMembers() {
		Bundle bundle = new Bundle();
		// The current locations travel to the time-select screen in the bundle.
		bundle.putParcelableArrayList("action_wt_location_vo_list", locationList);
		AppRouter.startActivityWithSource(
				WorkTrackStaffListSettingsActivity.this,
				WorkTrackIntentFactory.createTimeSelectIntent(WorkTrackStaffListSettingsActivity.this, WorkTrackTimeSelectListSettingsActivity.class,
						getString(R.string.work_track_choose_persons_title), getContacts(), null, bundle, false));
	}

	@Override
	protected void onLocationTimeClick() {
		WorkTrackNavigator.startWorkTrackSettingsWithUsers(this, locationList, getUserTimes());
	}

	@Override
	protected void onItemRemoveClick(final int position) {
		// Positions out of range are ignored; nothing is sent to a server.
		if (CollectionUtils.isNotEmpty(getDataList()) && position <= getDataList().size() - 1 && position >= 0) {
			getDataList().remove(position);
			notifyDataChanged();
			refreshEmptyHint();
		}
	}

	@Override
	protected void onLocationTimeSelect(long locationId, long pid) {
		WorkTrackNavigator.startWorkTrackLocationEdit(this, locationList, locationId, pid);
	}

	@Override
	protected void onBack() {
		backToSettings();
	}

	@Subscribe
	public void onEventMainThread(final WtTimeLineEvent event) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (event == null) {
					return;
				}

				switch (event.type) {
					case 1:
						onUsersAdded(event);
						break;
					case 2:
						setDecoration(event);
						break;
					case 3:
						onLocationPrepended(event);
						break;
					case 4:
						onLocationUpdatedAll(event);
						break;
					case 5:
						onLocationRemoved(event);
						break;
				}
			}
		});
	}

	private void setDecoration(WtTimeLineEvent event) {
		if (event.location != null) {
			// Type 2 applies to the row last tapped, through selectedIndex from the base class.
			getDataList().get(selectedIndex).locationTime = event.location;
			adapter.notifyDataSetChanged();
			refreshEmptyHint();
		}
	}

	private void onLocationRemoved(WtTimeLineEvent event) {
		// Only locationList changes; rows keep whatever location they hold.
		removeLocation(locationList, event.location);
		adapter.notifyDataSetChanged();
		refreshEmptyHint();
	}

	private void onLocationUpdatedAll(WtTimeLineEvent event) {
		// Type 4 updates both the matching rows and the matching entry in locationList.
		updateLocationTime(event.location);
		replaceLocation(locationList, event.location);
		adapter.notifyDataSetChanged();
		refreshEmptyHint();
	}

	private void onLocationPrepended(final WtTimeLineEvent event) {
		// No redraw follows, since no row changes.
		prependLocation(locationList, event.location);
	}

	private void onUsersAdded(final WtTimeLineEvent event) {
		if (distinct(event.timeLines)) {
			adapter.notifyDataSetChanged();
			refreshEmptyHint();
		}
	}

	private void backToSettings() {
		Intent intent = new Intent(this, WorkTrackSettingsActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing settings instance and clears the screens
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The casts need both lists to be ArrayList instances at runtime; getContacts builds one.
		intent.putParcelableArrayListExtra("action_wt_contact_list", (ArrayList) getContacts());
		intent.putParcelableArrayListExtra("action_wt_user_time_line_vo_list", (ArrayList) getDataList());
		intent.putParcelableArrayListExtra("action_wt_location_vo_list", locationList);
		startActivity(intent);
		finish();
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
}
