/*
 * Builds and drives the header of the work track main list. The constructor inflates the header
 * layout and keeps references to its sections, and taps on four of them go either to this app's
 * settings page or to navigator screens. A caller can turn the location flags into a state code
 * with computeState and pass it to updateState, which picks the label, colours, icon and whether
 * the tips and setting entries show. showLocationTimes fills a container with one row per time
 * part, and show() hides every section before those calls turn parts back on.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.activity.WorkTrackMainListActivity;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtTimePart;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 工作轨迹主页面的头部视图
 */
public class WorkTrackMainStateView implements OnClickListener {

	/**
	 * Context for inflating rows, reading strings and colours, and starting navigator screens.
	 */
	private WorkTrackMainListActivity activity;

	public View headerView;

	private LinearLayout managerLayout;
	private LinearLayout tipsLayout;
	private LinearLayout stateLayout;
	private TextView stateText;
	private TextView settingView;
	private TextView myTrackTitle;
	private LinearLayout timeContainer;
	private ImageView timeIcon;

	/**
	 * Holds the time cycle value, not the computed state code: computeState stores its timeCycle
	 * argument here, setState replaces it, and a tap on the setting entry forwards it to the state
	 * settings screen.
	 */
	private int state;

	public void setState(int state) {
		this.state = state;
	}

	public WorkTrackMainStateView(WorkTrackMainListActivity activity) {
		this.activity = activity;
		initViews();
	}

	private void initViews() {
		// Inflated without a parent and not attached, so the caller must add headerView to its own
		// container.
		headerView = LayoutInflater.from(activity).inflate(
		        R.layout.layout_work_track_main_header, null, false);
		managerLayout = (LinearLayout) headerView.findViewById(R.id.ll_work_track_manager);
		LinearLayout staffTrack = (LinearLayout) headerView
		        .findViewById(R.id.ll_work_track_staff_track_title);
		LinearLayout staffLocation = (LinearLayout) headerView
		        .findViewById(R.id.ll_work_track_staff_location_title);
		tipsLayout = (LinearLayout) headerView.findViewById(R.id.ll_work_track_main_tips);
		stateLayout = (LinearLayout) headerView.findViewById(R.id.ll_work_track_main_state);
		stateText = (TextView) headerView.findViewById(R.id.tv_work_track_main_state_current);
		settingView = (TextView) headerView.findViewById(R.id.iv_work_track_main_state_setting);
		myTrackTitle = (TextView) headerView.findViewById(R.id.tv_work_track_main_my_work_track_title);
		timeContainer = (LinearLayout) headerView.findViewById(R.id.ll_work_track_main_time_contain);
		timeIcon = (ImageView) headerView.findViewById(R.id.iv_work_track_main_time_icon);

		staffTrack.setOnClickListener(this);
		staffLocation.setOnClickListener(this);
		tipsLayout.setOnClickListener(this);
		settingView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_work_track_main_tips:
				openAppSettings();
				break;
			case R.id.ll_work_track_staff_track_title:
				WorkTrackNavigator.startStaffTrack(activity);
				break;
			case R.id.ll_work_track_staff_location_title:
				WorkTrackNavigator.startStaffLocation(activity);
				break;
			case R.id.iv_work_track_main_state_setting:
				WorkTrackNavigator.startStateSetting(activity, state);
				break;
			default:
				break;
		}

	}

	/**
	 * 刷新视图
	 */
	public void show() {
		// Resets to a blank header in which only the root stays visible, so later calls such as
		// updateState or showLocationTimes turn on just the sections that have data.
		setStateVisible(false);
		setManagerVisible(false);
		setTipsVisible(false);
		setMyTrackTitleVisible(false);
		headerView.setVisibility(View.VISIBLE);
	}

	public View getView() {
		return headerView;
	}

	public void setMyTrackTitleVisible(boolean isShow) {
		myTrackTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);

	}

	public void setStateVisible(boolean isShow) {
		stateLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void setTipsVisible(boolean isShow) {
		tipsLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Showing the manager section also forces the whole header visible, while hiding it leaves the
	 * header's own visibility unchanged.
	 */
	public void setManagerVisible(boolean isShow) {
		if (isShow) {
			headerView.setVisibility(View.VISIBLE);
			managerLayout.setVisibility(View.VISIBLE);
		} else {
			managerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示定位时间
	 */
	public void showLocationTimes(WtLocationTime baseLocationTimePart) {
		// With no time parts nothing changes, so any previous rows stay; the argument itself must
		// not be null because its field is read.
		if (CollectionUtils.isNotEmpty(baseLocationTimePart.timeParts)) {
			List<WtTimePart> timeParts = baseLocationTimePart.timeParts;
			setStateVisible(true);
			// Clears the earlier rows so that repeated calls replace the list instead of adding to
			// it.
			timeContainer.removeAllViews();

			int size = timeParts.size();

			for (int index = 0; index < timeParts.size(); index++) {

				View child = LayoutInflater.from(activity).inflate(
				        R.layout.view_work_track_main_state, null, false);

				TextView tvText = (TextView) child.findViewById(R.id.tv_title);

				WtTimePart time = timeParts.get(index);
				// A null entry adds no row, yet the index keeps counting, so for [a, null, c] the
				// rows are numbered 1 and 3.
				if (time != null) {
					String week = WorkTrackFormatter.formatDays(time.days);
					String timeStr = activity.getString(R.string.work_track_locaton_time);
					String date = WorkTrackFormatter.formatTimePoints(time.timePoints);

					// A single part gets the unnumbered label; with several parts the numbered
					// label gets index + 1 and a full-width semicolon, and each row then reads
					// label, time points, semicolon, days.
					if (size == 1) {
						timeStr = activity.getString(R.string.work_track_locaton_time_label);
					} else {
						timeStr += (index + 1) + "；";
					}
					tvText.setText(timeStr + date + "；" + week);
					timeContainer.addView(child);
				}
			}
		}
	}

	/**
	 * Maps three flags to the codes updateState handles: location not 1 gives 4, location on with
	 * time not 1 gives 3, both on with timeCycle not 1 gives 2, and all three equal to 1 gives 1.
	 * For example, (1, 1, 0) returns 2 and sets state to 0.
	 */
	public int computeState(int locationOpen, int timeOpen, int timeCycle) {
		int result = 1;
		state = timeCycle;
		if (locationOpen == 1) {
			if (timeOpen == 1) {
				if (timeCycle != 1) {
					result = 2;
				}
			} else {
				result = 3;
			}
		} else {
			result = 4;
		}
		return result;
	}

	/**
	 * 更新当前设置的状态
	 */
	public void updateState(int state) {
		setStateVisible(true);
		// An unknown code leaves the label empty, while the colours, icon and tips keep their
		// previous values.
		String text = "";
		switch (state) {
			// 实时定位：已开启
			case 1:
				text = activity.getString(R.string.work_track_location_open);
				stateText.setTextColor(activity.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
				stateLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_445c95));
				timeIcon.setImageResource(R.drawable.v3_icon_work_track_location_time);
				settingView.setVisibility(View.VISIBLE);
				setTipsVisible(false);
				break;
			// 实时定位：已开启，定位时间：已关闭
			case 2:
				text = activity.getString(R.string.work_track_work_time_location_close);
				stateText.setTextColor(activity.getResources().getColor(R.color.color_ffd400));
				stateLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_5c6566));
				timeIcon.setImageResource(R.drawable.v3_icon_work_track_current_state_warning);
				settingView.setVisibility(View.VISIBLE);
				setTipsVisible(false);
				break;
			// 实时定位：已关闭
			case 3:
				text = activity.getString(R.string.work_track_location_close);
				stateText.setTextColor(activity.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
				stateLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_445c95));
				timeIcon.setImageResource(R.drawable.v3_icon_work_track_location_time);
				setTipsVisible(false);
				settingView.setVisibility(View.VISIBLE);
				break;
			// 定位服务：已关闭
			case 4:
				text = activity.getString(R.string.work_track_location_server_close_2);
				stateText.setTextColor(activity.getResources().getColor(R.color.color_ffd400));
				stateLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_5c6566));
				timeIcon.setImageResource(R.drawable.v3_icon_work_track_current_state_warning);
				// Code 4 is the only case that shows the tips section, whose tap opens the app
				// settings, and it hides the setting entry.
				setTipsVisible(true);
				settingView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		stateText.setText(text);
	}

	/**
	 * 打开app设置界面
	 */
	private void openAppSettings() {

		Intent intent = new Intent();

		// 用于直接打开当前应用的设置页面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI tells the details settings action which application's page to open.
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}

}
