/*
 * Shows a paged list of attendance dates for one server id. Dates load 15 at a time through
 * AttendanceDataLoader and are appended to the inherited adapter. initContent reads the intent
 * extras once: server id, group name, pid and deleted flag. The id, group and flag are then
 * forwarded to the detail and month-report screens opened from list rows. loadMore uses the last
 * loaded date as the cursor for each next page and collects overtime dates, so a tapped row opens
 * either the overtime or the normal detail screen.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.activity.WebConsoleActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.overtime.WorkAttendanceOverTimeDetailActivity;
import com.garsadex.pocket.workattendance.activity.report.MonthReportActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.net.AttendanceResponse;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤记录界面
 *
 */
public class WorkAttendanceRecordActivity extends BaseRecordActivity {
	/**
	 * Both fields hold the same key text; the mutable extraDeleted is the one actually used to
	 * read and forward the deleted flag.
	 */
	public static String extraDeleted = "extra_deleted";
	public static final String EXTRA_WORTEANCE_DATA_DETELTED = "extra_deleted";

	private long serverId;
	private String groupName;
	private long pid;
	private ArrayList<Long> overtimeDates = new ArrayList<Long>();
	protected boolean deleted = false;

	@Override
	protected void initContent() {
		// A missing server id or pid falls back to -1.
		serverId = getIntent().getLongExtra("serverid", -1);
		groupName = getIntent().getStringExtra("groupname");
		pid = getIntent().getLongExtra("pid", -1);
		// The deleted flag keeps the export button hidden after loading and is passed on to every
		// screen opened from this list.
		deleted = getIntent().getBooleanExtra(extraDeleted, false);
		initTitleBar();
		initPullList();
		showLoading(R.string.load_now);
		loadMore();
	}

	protected void initTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.work_attendance_record, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.export);
		titleBar.hideAllRightItems();
	}
	
	@Override
	protected void initPullList() {
		super.initPullList();
	}
	
	@Override
	protected void loadMore() {
		// The loading flag stops overlapping requests. It is cleared only inside the UI callback,
		// so a response that arrives after the activity finishes leaves it set.
		if (!loading) {
			loading = true;
			// A cursor of 0 asks for the first page; otherwise the date of the last row already
			// shown is sent.
			long lastDate = 0;
			if (adapter.getCount()>0) {
				lastDate = (Long) adapter.getItems().get(adapter.getCount()-1);
			}
			AttendanceDataLoader.load(serverId, lastDate, 15, deleted, new Callback() {
				@Override
				public <T> void deliver(final CallbackInfo<T> info) {
					// Responses are dropped once the activity is finishing or destroyed, so views
					// are never touched after teardown.
					if(!isFinishing() && !isActivityDestroyed()){
					  ActivityUtils.runOnUiThread(WorkAttendanceRecordActivity.this, new Runnable(){
						  public void run() {
							onRefresh();
							loading = false;
							pullListView.onPullUpRefreshComplete();
							if (info.error) {
								// The retry view replaces the list only when nothing has loaded
								// yet; an error on a later page just ends the pull-up spinner.
								if (adapter.getCount() == 0) {
									tryLoadView.setVisibility(View.VISIBLE);
									tryLoadView.setText(R.string.touch_the_screen_to_retry);
									tryLoadView.setEnabled(true);
									pullListView.setVisibility(View.GONE);
								}
							} else {
								AttendanceResponse response = (AttendanceResponse) info.data;
								// The empty message appears only when no rows exist and this
								// response has no dates. The view is disabled so tapping it does
								// not retry.
								if (adapter.getCount() == 0&&(response==null||response.dates == null ||response.dates.size() == 0)) {
									tryLoadView.setVisibility(View.VISIBLE);
									tryLoadView.setText(R.string.no_workattendance_date);
									tryLoadView.setEnabled(false);
									pullListView.setVisibility(View.GONE);
								} else {
									tryLoadView.setVisibility(View.GONE);
									pullListView.setVisibility(View.VISIBLE);
									if (!deleted) {
										titleBar.showRightItem(0);
									} else {
										titleBar.hideAllRightItems();
									}
								}
								// A missing response or date list is treated as the end of the
								// data.
								if (response == null || response.dates == null) {
									pullListView.setHasMoreData(false);
									pullListView.setPullLoadEnabled(false);
								} else {
									if (response != null && response.overtimeDates != null && response.overtimeDates.size() > 0) {
										// Overtime dates accumulate across pages and are checked
										// later when a date row is tapped.
										overtimeDates.addAll(response.overtimeDates);
									}
									// A short page marks the end: 15 dates keep pull-up loading
									// enabled, while 9 dates disable it.
									if (response.dates.size() < 15) {
										pullListView.setHasMoreData(false);
										pullListView.setPullLoadEnabled(false);
									}
									List<Object> list = new ArrayList<Object>();
									list.addAll(response.dates);
									adapter.addRecords(list);
									adapter.notifyDataSetChanged();
								}
							}
						}
					  });
					}
				}
			});
		}
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.workattendance_record_item, null);
			holder.dateLayout = (TextImageNormalForm)convertView.findViewById(R.id.date_layout);
			holder.monthLayout = (RelativeLayout) convertView.findViewById(R.id.month_layout);
			holder.monthText = (TextView) convertView.findViewById(R.id.month_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row's year decides the date format: the same year as the year field omits the year,
		// and other years include it.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(TimeUtils.toMillis((Long) records.get(position)));
		int calendarYear = calendar.get(Calendar.YEAR);
		String date;
		if (year == calendarYear) {
			date = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()), getString(R.string.month_day_week));
		}else {
			date = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()), getString(R.string.year_month_day_week));
		}
		String month = formatMonth(((Long) records.get(position)).longValue());
		// A month header is shown whenever a row's month differs from the row before it. The first
		// row is compared with serverTime instead. For example, if serverTime is in March, a first
		// row in March gets no header, and a following February row does.
		String previous = formatMonth(position == 0 ? serverTime : ((Long) records.get(position - 1)).longValue());
		if (!previous.equals(month)) {
			holder.monthLayout.setVisibility(View.VISIBLE);

			if (year == calendarYear) {
				holder.monthText.setText(getString(R.string.attendance_report, month));
			} else {
				// For rows outside the current year, the header uses the formatYear text instead
				// of the month text.
				holder.monthText.setText(getString(R.string.attendance_report, formatYear(((Long) records.get(position)).longValue())));
			}
		} else {
			holder.monthLayout.setVisibility(View.GONE);
		}
		holder.dateLayout.setName(date);
		// Views are recycled, so the position is stored as a tag and the click listeners read it
		// at click time instead of capturing it.
		holder.dateLayout.setTag(position);
		holder.monthLayout.setTag(position);
		holder.monthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof Integer) {
					int position = (Integer) tag;
					// The position is checked against the current item count before it is used to
					// index the list.
					if (position < adapter.getItems().size()) {
						Intent intent = new Intent(v.getContext(), MonthReportActivity.class);
						intent.putExtra("date", (Long) adapter.getItems().get(position));
						intent.putExtra(extraDeleted, deleted);
						intent.putExtra("serverid", serverId);
						startActivity(intent);
					}
				}
			}
		});
		holder.dateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof Integer) {
					int position = (Integer) tag;
					if (position < adapter.getItems().size()) {
						Intent intent = null;
						// Dates that the server listed as overtime open the overtime detail
						// screen; all others open the normal attendance detail.
						if (overtimeDates.contains(adapter.getItems().get(position))) {
							intent = new Intent(v.getContext(), WorkAttendanceOverTimeDetailActivity.class);
						} else {
							intent = new Intent(v.getContext(), WorkAttendanceDetailActivity.class);
						}
						intent.putExtra(extraDeleted, deleted);
						intent.putExtra("date", (Long) adapter.getItems().get(position));
						intent.putExtra("serverid", serverId);
						intent.putExtra("groupname", groupName);
						startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			// Export opens the web console screen, passing its title, message and button text as
			// extras, with the link flag off.
			Intent intent = new Intent();
			intent.putExtra("console_title", getString(R.string.export_form));
			intent.putExtra("console_msg", getString(R.string.export_msg));
			intent.putExtra("console_link", false);
			intent.putExtra("console_btn", getString(R.string.login_web));
			intent.setClass(WorkAttendanceRecordActivity.this, WebConsoleActivity.class);
			startActivity(intent);
			break;
		// Retry hides the message, shows the loading indicator and requests again from the current
		// cursor.
		case R.id.try_load:
			showLoading(R.string.load_now);
			tryLoadView.setVisibility(View.GONE);
			loadMore();
			break;
		default:
			break;
		}
	}
}
