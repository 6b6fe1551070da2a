/*
 * Shows one day's overtime summary: how many people worked overtime inside working hours and how
 * many outside them. onCreate reads the record flag, initViews reads the date and server id from
 * the intent and shows the formatted day, then loadData fetches the summary through
 * AttendanceDataLoader into overTimeSummary. refreshViews switches between the retry text and the
 * content based only on that field. The two row clicks pass the same date, server id, flag and
 * summary data on to the matching sign list screen.
 */
package com.garsadex.pocket.workattendance.activity.overtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.net.OverTimeSummary;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 加班统计详情
 */
public class WorkAttendanceOverTimeDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Raw day value from the "date" extra, defaulting to 0; it goes through TimeUtils.toMillis
	 * only for display and is sent unchanged to the loader and to both sign lists.
	 */
	private long date;
	private long serverId;
	/**
	 * Read from the WorkAttendanceRecordActivity.extraDeleted extra; passed to the loader and
	 * forwarded to both sign list screens under the same key.
	 */
	private boolean isFromRecord = false;

	private TextView dayTimeText;
	private View unworkOverTimeView;
	private View workOverTimeView;
	private TextView unworkOverTimeText;
	private TextView workOverTimeText;
	private View rootView;
	private TextView tryLoadView;

	/**
	 * Null until the first successful load; refreshViews and both open methods read it.
	 */
	private OverTimeSummary overTimeSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workattendance_overtime_detail);
		// Read before loadData, which hands it to the loader.
		isFromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
		initViews();
		// Must run after initViews, because it uses the date and serverId that initViews reads
		// from the intent.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.work_attendance_detail, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		dayTimeText = (TextView) findViewById(R.id.day_time);
		unworkOverTimeView = findViewById(R.id.unwork_over_time);
		workOverTimeView = findViewById(R.id.work_over_time);
		unworkOverTimeText = (TextView) findViewById(R.id.unwork_over_time_txt);
		workOverTimeText = (TextView) findViewById(R.id.work_over_time_txt);
		rootView = findViewById(R.id.root_view);
		// The content stays hidden until a summary arrives; refreshViews is what shows it.
		rootView.setVisibility(View.GONE);
		tryLoadView = (TextView) findViewById(R.id.try_load);
		tryLoadView.setOnClickListener(this);
		unworkOverTimeView.setOnClickListener(this);
		workOverTimeView.setOnClickListener(this);
		date = getIntent().getLongExtra("date", 0);
		serverId = getIntent().getLongExtra("serverid", 0);
		// The pattern gives year, month and day in Chinese form followed by the full weekday name.
		String dayTime = TimeUtils.formatTime(TimeUtils.toMillis(date), "yyyy年M月d日 EEEE");
		dayTimeText.setText(dayTime);
	}

	private void refreshViews() {
		if (overTimeSummary == null) {
			tryLoadView.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.GONE);
		} else {
			tryLoadView.setVisibility(View.GONE);
			rootView.setVisibility(View.VISIBLE);

			// The arrow is shown only for a count above zero; INVISIBLE rather than GONE keeps its
			// space, so the row layout does not shift.
			if (overTimeSummary.workOverTimeCount > 0) {
				findViewById(R.id.work_over_time_arrow).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.work_over_time_arrow).setVisibility(View.INVISIBLE);
			}

			if (overTimeSummary.unworkOverTimeCount > 0) {
				findViewById(R.id.unwork_over_time_arrow).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.unwork_over_time_arrow).setVisibility(View.INVISIBLE);
			}

			// The count and the people string are concatenated, so a count of 3 shows "3" directly
			// followed by that string.
			unworkOverTimeText.setText(overTimeSummary.unworkOverTimeCount + getString(R.string.people));
			workOverTimeText.setText(overTimeSummary.workOverTimeCount + getString(R.string.people));
		}
	}

	private void loadData() {
		showLoading(R.string.load_now);

		ArrayList<Long> idCollection = new ArrayList<Long>();
		// The loader takes a list of days; here the list holds only this one date.
		idCollection.add(date);

		AttendanceDataLoader.loadOverTimeSummary(serverId, idCollection, isFromRecord, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				// Drops a result that arrives after the screen is finishing or destroyed.
				if (isFinishing() || isActivityDestroyed())
					return;
				// The views are updated inside a Runnable posted with runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefresh();

						// An error leaves overTimeSummary unchanged, so the retry text appears
						// only when no summary has been loaded yet.
						if (info.error) {
							// 显示重试按钮
							refreshViews();
						} else {
							// 更新ui
							overTimeSummary = (OverTimeSummary) info.data;
							refreshViews();
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.try_load:
			// Retry reuses the same date and server id read in initViews.
			loadData();
			break;
		case R.id.work_over_time:// 工作时间段的加班
			openOverTimeDetail();
			break;
		case R.id.unwork_over_time:// 非工作时间段的加班
			openUnOverTimeDetail();
			break;
		}
	}

	private void openUnOverTimeDetail() {
		Intent intent = new Intent(this, WorkAttendanceUnOverTimeDetailSignActivity.class);
		intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, isFromRecord);
		intent.putExtra("serverid", serverId);
		intent.putExtra("date", date);
		intent.putExtra("original_address", overTimeSummary.originalAddress);
		// Under "wrk_num" this sends the count outside working hours; openOverTimeDetail sends the
		// inside count under the same key.
		intent.putExtra("wrk_num", overTimeSummary.unworkOverTimeCount);
		intent.putParcelableArrayListExtra("more_address_list",
				(ArrayList) overTimeSummary.moreAddressList);
		startActivity(intent);
	}

	private void openOverTimeDetail() {
		Intent intent = new Intent(this, WorkAttendanceOverTimeDetailSignActivity.class);
		intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, isFromRecord);
		intent.putExtra("serverid", serverId);
		intent.putExtra("date", date);
		intent.putExtra("original_address", overTimeSummary.originalAddress);
		intent.putExtra("wrk_num", overTimeSummary.workOverTimeCount);
		intent.putParcelableArrayListExtra("more_address_list",
				(ArrayList) overTimeSummary.moreAddressList);
		startActivity(intent);
	}

}
