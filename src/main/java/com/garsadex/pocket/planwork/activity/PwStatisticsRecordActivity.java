/*
 * Pages through one plan's statistic record timestamps and shows each as a dated row, with an
 * optional period header above it. initContent reads the plan id and type from the intent, builds
 * the title bar and list, and then calls loadMore. loadMore fetches 15 timestamps per request on a
 * background task, and each result passes through onLoadResult to appendRecords or showLoadError.
 * lastItemTime holds the last timestamp received; it is the cursor for the next page, and 0 means
 * nothing has loaded yet. Tapping a header opens the report list for that period with a computed
 * start and end, and tapping a date opens the detail for that one timestamp.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.BaseRecordActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 统计记录
 * 
 */
public class PwStatisticsRecordActivity extends BaseRecordActivity {

	/**
	 * Holds -1 when the intent carries no "pwPid" extra.
	 */
	private long planworkPid;// 工作计划服务器id
	/**
	 * Only 1 and 0 produce headers in createItemView. buildPeriodLabel and periodStartTime treat
	 * every value other than 1, including the -1 default, as weekly.
	 */
	private int planworkType;// 类别 周计划为0 月计划为1 默认给-1
	/**
	 * Equals 24 * 60 * 60 * 1000. It adds one day to a period's end date and steps back six days
	 * for the start of a weekly label.
	 */
	public static final long MILLIS_PER_DAY = Long.parseLong("86400000");
	/**
	 * Passed to getRecordTimes as the cursor. appendRecords also checks it for 0 so the "no
	 * record" view appears only when the very first page is empty.
	 */
	private long lastItemTime = 0l;// 上一次请求的记录的最后一条的时间

	@Override
	protected void initContent() {
		readIntentExtras(); // 解析数据
		initTitleBar();// 初始化titlebar
		initPullList(); // 填充数据视图
		// Called the same way before the first load as on the retry path in onClick.
		showError("");
		loadMore();
	}

	/**
	 * 读取传递信息
	 */
	private void readIntentExtras() {
		planworkPid = getIntent().getLongExtra("pwPid", -1L);
		planworkType = getIntent().getIntExtra("pwType", -1);
	}

	/**
	 * 初始化头部区域
	 */
	protected void initTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.planwork_record, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class,
				R.string.export);
		// The export item stays hidden until a non-empty page arrives; appendRecords shows it then
		// and hides it again when nothing was found.
		titleBar.hideRightItem(0);
	}

	/**
	 * 初始化pullListView
	 */
	@Override
	protected void initPullList() {
		super.initPullList();
	}

	/**
	 * 加载记录
	 */
	@Override
	protected void loadMore() {
		// The request runs in doInBackground, off the UI thread. The list and its views are
		// touched only from onPostExecute, through handleResult.
		new BackgroundTask2() {

			@Override
			protected Object doInBackground(Object[] params) {
				return loadRecords(params);
			}

			@Override
			protected void onPostExecute(Object obj) {
				handleResult((CallbackInfo<Long>) obj);
			}

			protected CallbackInfo<Long> loadRecords(Object... obj) {
				// The page size 15 must match the `listSize < 15` check in appendRecords, or the
				// end of the data is misdetected.
				return PlanworkPermitHandler.getRecordTimes(planworkPid, planworkType, lastItemTime,
						15);
			}

			protected void handleResult(CallbackInfo<Long> obj) {
				// The base onPostExecute runs before the list is updated.
				super.onPostExecute(obj);
				onLoadResult(obj);
			}
		}.executeTask();
	}

	/**
	 * 加载结果处理
	 */
	private void onLoadResult(CallbackInfo<Long> result) {
		// The pull-up indicator is closed before the branch, so it completes on success and on
		// error alike.
		onRefresh();
		pullListView.onPullUpRefreshComplete();
		if (result.error) {
			showLoadError(result);
		} else {
			appendRecords(result);
		}
	}

	/**
	 * 追加记录
	 */
	private void appendRecords(CallbackInfo<Long> result) {
		// The adapter receives the earlier records plus this page as one new list, rather than
		// having items appended in place.
		List<Long> list = result.dataList;
		if (CollectionUtils.isNotEmpty(list)) {
			int listSize = list.size();
			// A short page means the server has no more records. For example, 9 items turn off
			// pull-to-load. A full page of 15 keeps loading on, so the next request may come back
			// empty; that lands in the else branch with a non-zero cursor and leaves the list as
			// it is.
			if (listSize < 15) {
				pullListView.setHasMoreData(false);
				pullListView.setPullLoadEnabled(false);
			}
			pullListView.setVisibility(View.VISIBLE);
			List<Object> mlist = new ArrayList<Object>();
			mlist.addAll(records);
			mlist.addAll(list);
			// The list is non-empty here, so the last element of the combined list is the last
			// timestamp of this page and becomes the next cursor.
			lastItemTime = (Long) mlist.get(mlist.size() - 1);
			// replaceItems swaps the adapter content for the earlier records followed by this page.
			adapter.replaceItems(mlist);
			adapter.notifyDataSetChanged();
			titleBar.showRightItem(0);
		} else {
			// Only when no page has ever loaded does the empty result replace the list. The try
			// view is disabled so tapping it does not retry.
			if (lastItemTime == 0l) {
				tryLoadView.setVisibility(View.VISIBLE);
				tryLoadView.setEnabled(false);
				pullListView.setVisibility(View.GONE);
				tryLoadView.setText(getString(R.string.planwork_no_record));
				titleBar.hideRightItem(0);
			}
		}
	}

	private void showLoadError(CallbackInfo<Long> result) {
		// An error replaces the list only while the adapter is empty. A failed later page leaves
		// the shown rows untouched and shows no toast.
		if (adapter.getCount() == 0) {
			tryLoadView.setVisibility(View.VISIBLE);
			tryLoadView.setText(R.string.touch_the_screen_to_retry);
			// Enabled so that a tap reaches the try_load case in onClick.
			tryLoadView.setEnabled(true);
			pullListView.setVisibility(View.GONE);
			showCenterToast(new ErrorMessages().resolveErrorString(this, result.errorCode));
		}
	}

	@Override
	public View createItemView(final int position, View convertView, ViewGroup parent) {
		// Reuses row views through a ViewHolder stored as the view tag. The year is added to the
		// date label only for records outside the current year.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.workattendance_record_item, null);
			holder.dateLayout = (TextImageNormalForm) convertView.findViewById(R.id.date_layout);
			holder.monthLayout = (RelativeLayout) convertView.findViewById(R.id.month_layout);
			holder.monthText = (TextView) convertView.findViewById(R.id.month_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed for every row, so headers are compared against the latest server time.
		serverTime = PlanWorkTime.getServerTime();
		String date;
		String yearTime;
		if (TimeUtils.isThisYear((Long) records.get(position))) {
			date = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()),
					this.getString(R.string.month_day_week), TimeUtils.getTimeZone());
			// An empty yearTime makes the weekly header begin with just a space for current-year
			// records.
			yearTime = "";
		} else {
			date = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()),
					this.getString(R.string.year_month_day_week), TimeUtils.getTimeZone());
			yearTime = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()),
					this.getString(R.string.year_format), TimeUtils.getTimeZone());
		}

		// 记录与服务器时间所在的年份
		Calendar itemCalendar = TimeUtils.getCalendar();
		itemCalendar.setTimeInMillis((Long) records.get(position));
		int itemYear = itemCalendar.get(Calendar.YEAR);
		Calendar serverCalendar = TimeUtils.getCalendar();
		serverCalendar.setTimeInMillis(serverTime);
		int serverYear = serverCalendar.get(Calendar.YEAR);
		String curMonth = formatMonth(((Long) records.get(position)).longValue());

		// A monthly header appears when a row's month differs from the previous row's month; row 0
		// is compared with the server time's month. For example, with the server in one month and
		// the first two records in the month before, row 0 gets a header and row 1 does not.
		if (planworkType == 1) {// 月计划
			String preMonth;
			if (position == 0) {
				preMonth = formatMonth(serverTime);
			} else {
				preMonth = formatMonth(((Long) records.get(position - 1)).longValue());// 上一条记录的月显示时间
			}
			if (!preMonth.equals(curMonth)) {
				holder.monthLayout.setVisibility(View.VISIBLE);
				// A record from a year other than the server's shows formatYear's text instead of
				// the bare month.
				if (serverYear != itemYear) {
					holder.monthText.setText(getString(R.string.planwork_month_report,
							formatYear(((Long) records.get(position)).longValue())));
				} else {
					holder.monthText.setText(getString(R.string.planwork_month_report, curMonth));
				}
			} else {
				holder.monthLayout.setVisibility(View.GONE);
			}
		} else if (planworkType == 0) {// 周计划

			// Weekly headers compare weekday names as strings. Only a record whose weekday text
			// equals R.string.sunday gets a header, and row 0 gets none when the server's weekday
			// text matches as well.
			String serverTimeMonthStr = TimeUtils.formatTime(serverTime, getString(R.string.day_week));
			String itemTimeMonthStr = TimeUtils.formatTime(((Long) records.get(position)).longValue(),
					getString(R.string.day_week));

			if (itemTimeMonthStr.equals(getString(R.string.sunday))) {
				if (serverTimeMonthStr.equals(getString(R.string.sunday))) {
					if (position == 0) {
						holder.monthLayout.setVisibility(View.GONE);
					} else {
						holder.monthLayout.setVisibility(View.VISIBLE);
						String monthDay = TimeUtils.formatWeek(TimeUtils.toMillis((Long) records
								.get(position)));
						holder.monthText.setText(getString(R.string.planwork_month_report, yearTime
								+ " " + monthDay));
					}
				} else {
					// 非当前周
					holder.monthLayout.setVisibility(View.VISIBLE);
					String monthDay = TimeUtils.formatWeek(TimeUtils.toMillis((Long) records
							.get(position)));
					holder.monthText.setText(getString(R.string.planwork_month_report, yearTime
							+ " " + monthDay));
				}
			} else {
				holder.monthLayout.setVisibility(View.GONE);
			}
		}

		holder.dateLayout.setRequiredMark(false);
		holder.dateLayout.setName(date);
		// These tags are set, but both listeners below use the captured position.
		holder.dateLayout.setTag(position);
		holder.monthLayout.setTag(position);
		holder.monthLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PwStatComParam comParam = new PwStatComParam();
				comParam.pwId = planworkPid;
				comParam.pwType = planworkType;// 类别 周计划为0 月计划为1;
				comParam.startDate = periodStartTime(position);// 开始时间
				// The end date is one day past the record: a record at time t gives t +
				// 86,400,000.
				comParam.endDate = (Long) records.get(position) + MILLIS_PER_DAY; // 结束时间进行加一天
				PwNavigator.openStatReportList(PwStatisticsRecordActivity.this, comParam,
						buildPeriodLabel(position));
			}

		});
		holder.dateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PwStatComParam comParam = new PwStatComParam();
				comParam.pwId = planworkPid;
				comParam.pwType = planworkType;// 类别 周计划为0 月计划为1;
				// The detail screen receives only the record's own timestamp as its start, with no
				// end date.
				comParam.startDate = (Long) records.get(position);// 开始时间
				PwNavigator.openStatDetail(PwStatisticsRecordActivity.this, comParam);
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
				PwNavigator.openExport(PwStatisticsRecordActivity.this);// 导出
				break;

			case R.id.try_load:
				// Retrying hides the try view and reloads with lastItemTime unchanged, so it
				// resumes from the same cursor.
				showError("");
				tryLoadView.setVisibility(View.GONE);
				loadMore();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the heading text for the report list. Monthly plans use the year_month_02 pattern.
	 * Weekly plans join the optional year, the week-of-month text, and a seven-day range that ends
	 * at the record and starts six days earlier; for example, a record on day 14 gives days 8 to
	 * 14.
	 */
	private String buildPeriodLabel(int position) {
		String yearTime = "";
		if (!TimeUtils.isThisYear((Long) records.get(position))) {
			yearTime = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()),
					this.getString(R.string.year_format), TimeUtils.getTimeZone());
		}
		if (planworkType == 1) {// 月计划
			return TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()),
					this.getString(R.string.year_month_02), TimeUtils.getTimeZone());
		} else {// 周计划
			String monthAndDay = TimeUtils.formatWeekOfMonthDefault(TimeUtils.toMillis((Long) records.get(position)));
			String endPeriod = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()),
					this.getString(R.string.month_day_no_space), TimeUtils.getTimeZone());
			String startPeriod = TimeUtils.formatTime(TimeUtils.toMillis(((Long) records.get(position)).longValue()
					- (MILLIS_PER_DAY * 6)), this.getString(R.string.month_day_no_space),
					TimeUtils.getTimeZone());
			return yearTime + " " + monthAndDay + " " + startPeriod + "-" + endPeriod;
		}
	}

	private long periodStartTime(int position) {
		if (planworkType == 1) {// 月计划
			return TimeUtils.getMonthStart(((Long) records.get(position)).longValue());
		} else {// 周计划
			// The weekly start passes the record time minus one day to getWeekStart, not the
			// record time itself. Monthly plans pass the record unchanged to getMonthStart.
			return TimeUtils.getWeekStart(((Long) records.get(position)).longValue() - MILLIS_PER_DAY);
		}
	}
}
