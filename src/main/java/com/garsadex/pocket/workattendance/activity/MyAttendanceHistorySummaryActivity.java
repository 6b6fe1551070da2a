/*
 * Loads and shows one person's attendance summary for the month given by the "date" extra.
 * onCreate takes the current contact's server id, sets up the views and calls loadData, which
 * requests summaries for that single id. On success showSummary fills the header counts, keeps the
 * overtime entry and the overtime signs, and gives the other report types to PersonReportAdapter.
 * On an error or empty result, showMessage swaps the data for a message. Tapping a row or the
 * overtime count opens a detail screen, with signs chosen by filterSignList from the stored
 * summary.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_WaMode;
import com.garsadex.pocket.protobuf.PB_WaPersonReportDetailType;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.report.BaseReportActivity;
import com.garsadex.pocket.workattendance.activity.report.ReportOutSideDetailActivity;
import com.garsadex.pocket.workattendance.activity.report.ReportOverTimeDetailSignActivity;
import com.garsadex.pocket.workattendance.activity.report.ReportReasonList;
import com.garsadex.pocket.workattendance.activity.report.UnSignReportActivity;
import com.garsadex.pocket.workattendance.api.WorkAttendanceRequests;
import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.PersonReportSummary;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的考勤页面汇总详情
 */
public class MyAttendanceHistorySummaryActivity extends BaseReportActivity implements View.OnClickListener {

	private PersonReportAdapter adapter;
	private PersonReportSummary summary;
	/**
	 * Summary entry whose reportCount is 5, shown in the overtime header and passed as
	 * "month_report" when the overtime count is tapped.
	 */
	private PersonReportTypeData monthReport;
	private ScrollView scrollView;
	private ListView listView;
	private TextView yearText;
	private TextView monthText;
	private View rootView;
	private View dataLayout;
	private TextView tryLoadText;
	private TitleBar titleBar;
	private TextView normalText;
	private TextView normalTimes;
	private TextView extraText;
	private TextView extraTimes;
	private TextView normalPrefect;
	private View prefectImg;
	/**
	 * Month to show, read from the intent with -1 when absent; it is both sent to loadSumSigns and
	 * formatted into the year and month labels.
	 */
	private long date = 0;
	/**
	 * Signs in WA_EXTRA mode taken from normalSigns; it is cleared and refilled on each
	 * showSummary so repeated loads do not pile up entries.
	 */
	private ArrayList<WorkAttendanceSumSignResponse> extraList = new ArrayList<WorkAttendanceSumSignResponse>();
	/**
	 * Stays 0 when there is no current contact, and is then sent as is in the request and in every
	 * detail intent.
	 */
	private long personId;
	/**
	 * normalCount of the reportCount 5 entry, or 0 when there is none; it becomes the tag that
	 * decides whether the overtime count is tappable.
	 */
	int extraCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrkatt_myhistory_summary);
		date = getIntent().getLongExtra("date", -1);
		// The contact is checked before reading serverId, so a missing contact leaves personId at
		// its default.
		if (MoaApplication.getInstance2().getCurrentContact() != null) {
			personId = MoaApplication.getInstance2().getCurrentContact().serverId;
		}
		initViews();
		loadData();
	}

	// 获取控件
	private void initViews() {
		rootView = findViewById(R.id.rootview);
		tryLoadText = (TextView) findViewById(R.id.try_load);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		listView = (ListView) findViewById(android.R.id.list);
		prefectImg = findViewById(R.id.prefect_img);
		dataLayout = findViewById(R.id.data_layout);
		// The retry text only reacts while enabled, and showMessage enables it only for retryable
		// errors.
		tryLoadText.setOnClickListener(this);

		// titlebar的初始化
		titleBar = TitleBar.create(this, this,
				this, this, R.string.my_attendance_history_summary, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class,
				R.drawable.forward);

		titleBar.hideBottomLine();
		// The right title item stays hidden; showMessage hides it again on every message.
		titleBar.hideRightItem(0);

		yearText = (TextView) findViewById(R.id.year_txt);
		monthText = (TextView) findViewById(R.id.month_txt);
		normalText = (TextView) findViewById(R.id.normal_txt);
		normalTimes = (TextView) findViewById(R.id.normal_times);
		extraText = (TextView) findViewById(R.id.extra_txt);
		extraTimes = (TextView) findViewById(R.id.extra_times);
		normalPrefect = (TextView) findViewById(R.id.normal_prefect);
		normalPrefect.setVisibility(View.GONE);
		// The click handler opens the overtime detail only when the tag set in showSummary is a
		// positive Integer.
		extraTimes.setOnClickListener(this);

		adapter = new PersonReportAdapter(this);
		listView.setAdapter(adapter);
	}

	// 设置数据
	private void showSummary(PersonReportSummary personSummary) {
		// A null summary clears the list and shows the no-data message instead of the data layout.
		if (personSummary != null) {
			rootView.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.VISIBLE);
			normalText.setText(getString(R.string.normal_wrk));
			normalTimes.setText(getString(R.string.normal_day,
					personSummary.count));
			extraText.setText(getString(R.string.extra_wrk));
			extraCount = 0;
			if (personSummary.reportTypes != null) {
				// The types are sorted in place by their natural order; if more than one has
				// reportCount 5, the last one after sorting sets monthReport and extraCount.
				Collections.sort(personSummary.reportTypes);
				for (PersonReportTypeData personDetial : personSummary.reportTypes) {
					if (personDetial != null
							&& personDetial.reportCount == 5) {
						monthReport = personDetial;
						monthReport.lateCount = personDetial.lateCount;
						extraCount = monthReport.normalCount;
					}
				}
			}
			extraList.clear();
			if (personSummary.normalSigns != null) {
				for (WorkAttendanceSumSignResponse personDetial : personSummary.normalSigns) {
					if (personDetial != null
							&& personDetial.mode == PB_WaMode.WA_EXTRA) {
						extraList.add(personDetial);
					}

				}
			}
			// Only a positive count gets underlined; for zero the text turns white, and the zero
			// tag keeps a tap from doing anything.
			if (extraCount > 0) {
				extraTimes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				extraTimes.setText(getString(R.string.num_time, extraCount));
			} else {
				extraTimes.setText(getString(R.string.num_time, 0));
				extraTimes.setTextColor(Color.WHITE);
			}
			extraTimes.setTag(extraCount);

			// The stored date goes through TimeUtils.toMillis before formatting, for both the year
			// and the month label.
			yearText.setText(TimeUtils.formatTime(TimeUtils.toMillis(date), "yyyy年"));
			String month = TimeUtils.formatTime(TimeUtils.toMillis(date), "M");

			monthText.setText(month);

			// 添加考勤次数
			List<PersonReportTypeData> normalSummaries = new ArrayList<PersonReportTypeData>();
			if (personSummary.reportTypes != null) {
				for (PersonReportTypeData personDetial : personSummary.reportTypes) {
					if (personDetial != null
							&& personDetial.reportCount != 5 && personDetial.normalCount > 0) {
						normalSummaries.add(personDetial);
					}
				}
				Collections.sort(normalSummaries);
				adapter.setItems(normalSummaries);
			}
			// The perfect badge shows only when there are no extra signs, no listed report types
			// and a positive normal count; any listed type or extra sign hides it.
			if ((personSummary.extraSigns == null || personSummary.extraSigns
					.size() == 0)
					&& (normalSummaries == null || normalSummaries.size() == 0)) {
				if (personSummary.count > 0) {
					normalPrefect.setVisibility(View.VISIBLE);
					prefectImg.setVisibility(View.VISIBLE);
				} else {
					normalPrefect.setVisibility(View.GONE);
					prefectImg.setVisibility(View.GONE);
				}
			} else {
				normalPrefect.setVisibility(View.GONE);
				prefectImg.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		} else {
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			showMessage(getString(R.string.no_month_date), false);
		}
		// Both branches scroll back to the top so a reload starts from the header.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	// 展示信息
	private void showMessage(String message, boolean isClickable) {
		// Hides the data and root views and shows the text; isClickable decides whether a tap can
		// retry.
		dataLayout.setVisibility(View.GONE);
		rootView.setVisibility(View.GONE);
		tryLoadText.setVisibility(View.VISIBLE);
		tryLoadText.setEnabled(isClickable);
		tryLoadText.setText(message);
		titleBar.hideRightItem(0);
	}

	// 加载数据
	private void loadData() {
		// The request takes a list of ids, but only the current person's id is sent, so only the
		// first returned summary is used.
		List<Long> pids = new ArrayList<Long>();
		pids.add(personId);
		showLoading(R.string.load_data);
		WorkAttendanceRequests.loadSumSigns(pids, date,
				new LoadCallback<List<PersonReportSummary>>() {

					@Override
					public void onSuccess(final List<PersonReportSummary> summaries) {
						// The callback can arrive after the screen has finished or been destroyed;
						// returning early keeps it from touching views.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						// View updates are posted to the UI thread because the callback thread is
						// not assumed to be it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onRefresh();
								if (summaries != null && summaries.size() > 0) {
									// Kept in a field because filterSignList reads it later, when
									// rows are tapped.
									summary = summaries.get(0);
									showSummary(summary);
								} else {
									showMessage(
											getString(R.string.no_month_date),
											false);
								}

							}
						});
					}

					@Override
					public void onError(final int errorCode, final String errMsg) {
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								onRefresh();

								// A deleted attendance gets a message that cannot be tapped; any
								// other error offers tap-to-retry. A toast with the resolved error
								// text is shown in both cases.
								if (errorCode == ErrorCodes.WORK_ATTENDANCE_DELETED) {
									showMessage(
											getString(R.string.deleted_workattendance),
											false);
								} else {
									showMessage(
											getString(R.string.touch_the_screen_to_retry),
											true);
								}
								showToast(new ErrorMessages()
										.resolveErrorString(
												MyAttendanceHistorySummaryActivity.this,
												errorCode));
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
		case R.id.try_load:// 重新获取数据
			// The message is hidden before reloading; the next showSummary or showMessage sets the
			// visibility again.
			tryLoadText.setVisibility(View.GONE);
			loadData();
			break;

		case R.id.extra_times:
			Object tag = v.getTag();
			// The tag is extraCount from showSummary, so a count of 0 or a missing tag ignores the
			// tap.
			if (tag != null && tag instanceof Integer && (Integer) tag > 0) {

				Intent intent = new Intent(this,
						ReportOverTimeDetailSignActivity.class);
				intent.putParcelableArrayListExtra(
						"wrk_extra_data_list", extraList);
				intent.putExtra("pid", personId);
				intent.putExtra("month_report", monthReport);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Caches the row's two views on the inflated row, so recycled rows skip findViewById.
	 */
	class ReportItemHolder {
		TextImageNormalForm numText;
		TextView timeText;
	}

	// 绑定适配器
	private class PersonReportAdapter extends BaseAdapter {
		private List<PersonReportTypeData> items = new ArrayList<PersonReportTypeData>();
		private LayoutInflater inflater = null;
		/**
		 * Labels indexed by reportCount; a value outside the array gets no label from it.
		 */
		private String[] reportTypes;

		public PersonReportAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			reportTypes = context.getResources().getStringArray(
					R.array.report_type);
		}

		// 设置数据
		private void setItems(List<PersonReportTypeData> items) {
			// The items are copied into the adapter's own list, so a null or empty input just
			// leaves the list empty.
			this.items.clear();
			if (items != null && items.size() > 0) {
				this.items.addAll(items);
			}
			notifyDataSetChanged();
		}

		// 数据清空
		private void clearItems() {
			this.items.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ReportItemHolder holder;
			if (convertView == null) {
				holder = new ReportItemHolder();
				convertView = inflater.inflate(R.layout.persion_report_item,
						null);
				holder.numText = (TextImageNormalForm) convertView
						.findViewById(R.id.report_num);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.report_time);
				convertView.setTag(holder);
			} else {
				holder = (ReportItemHolder) convertView.getTag();
			}
			final PersonReportTypeData typeData = items.get(position);
			// The bounds check keeps an unexpected reportCount from indexing past the labels
			// array.
			if (typeData.reportCount > -1
					&& typeData.reportCount < reportTypes.length) {
				holder.numText.setName(reportTypes[typeData.reportCount]);
			}
			// The out-of-bounds type takes its label from a string resource instead of the array.
			if (typeData.reportCount == PB_WaPersonReportDetailType.WA_REPORT_BOUND_INVALID
					.ordinal()) {
				holder.numText.setName(R.string.sign_unbound);
			}

			// First row: full-width top divider and no bottom one. Last row: full-width bottom
			// divider. Other rows: indented top divider. A single row goes through the first
			// branch.
			if (position == 0) {
				holder.numText.setTopDividerIndent(false);
				holder.numText.showTopDivider(true);
				holder.numText.showBottomDivider(false);
			} else if (position == items.size() - 1) {
				holder.numText.setBottomDividerIndent(false);
				holder.numText.showBottomDivider(true);
			} else {
				holder.numText.setTopDividerIndent(true);
				holder.numText.showTopDivider(true);
				holder.numText.showBottomDivider(false);
			}
			holder.numText.setValue(getString(R.string.num_time,
					typeData.normalCount));
			// The tag carries this row's data to the click listener below, which opens a screen
			// depending on reportCount.
			holder.numText.setTag(typeData);
			holder.numText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object t = v.getTag();
					if (t != null && t instanceof PersonReportTypeData) {
						PersonReportTypeData data = (PersonReportTypeData) t;
						Intent intent;
						switch (data.reportCount) {
						// Case 0 has no break and falls through, so late and early both open
						// ReportReasonList with the same extras.
						case 0:// 迟到

						case 1:// 早退出
							intent = new Intent(v.getContext(),
									ReportReasonList.class);
							intent.putExtra("month_report",
									data);
							intent.putExtra("pid", personId);
							intent.putExtra("extra_history", true);
							intent.putExtra(
									"wrk_extra_data_list",
									filterSignList(data.reportCount));
							// Late (0) is sent as report type 1 and early (1) as 5.
							int reportType = data.reportCount == 0 ? 1 : 5;
							intent.putExtra(
									"extra_workattendance_data",
									reportType);
							intent.putExtra(
									"wrk_num",
									data.normalCount);
							startActivity(intent);
							break;
						case 2:// 外出
							intent = new Intent(v.getContext(),
									ReportOutSideDetailActivity.class);
							intent.putExtra("month_report",
									data);
							intent.putExtra("pid", personId);
							intent.putExtra(
									"wrk_extra_data_list",
									filterSignList(data.reportCount));
							startActivity(intent);
							break;
						case 3:// 签到未签
						case 4:// 签退未签

							// For unsigned rows nothing opens unless filterSignList finds at least
							// one matching sign.
							ArrayList<WorkAttendanceSumSignResponse> signList = filterSignList(data.reportCount);
							if (signList == null || signList.size() == 0) {
								return;
							}
							intent = new Intent(v.getContext(),
									UnSignReportActivity.class);
							intent.putExtra("extra_history", true);
							intent.putExtra(
									"wrk_extra_data_list",
									signList);
							// Missed sign-in (3) is sent as type 3 and missed sign-out (4) as type
							// 7.
							int unSignType = data.reportCount == 3 ? 3 : 7;

							intent.putExtra(
									"extra_workattendance_data",
									unSignType);
							startActivity(intent);
							break;

						default:// 不在考勤点内
							// Only the out-of-bounds type opens a screen here; any other unmatched
							// reportCount does nothing.
							if (data.reportCount == PB_WaPersonReportDetailType.WA_REPORT_BOUND_INVALID
									.ordinal()) {
								// Type 9 is sent when the row's lateCount is 0, otherwise 10;
								// typeData is the object stored as this row's tag, so it is the
								// same as data.
								int type = typeData.lateCount == 0 ? 9 : 10;
								Intent intent1 = new Intent(v.getContext(),
										ReportReasonList.class);
								intent1.putExtra(
										"month_report",
										data);
								intent1.putExtra(
										"extra_history", true);
								intent1.putExtra(
										"wrk_extra_data_list",
										filterSignList(data.reportCount));
								intent1.putExtra("pid",
										personId);
								intent1.putExtra(
										"extra_workattendance_data",
										type);
								intent1.putExtra(
										"wrk_num",
										data.normalCount);
								intent1.putExtra(
										"extra_is_person_report",
										true);
								startActivity(intent1);
							}
							break;
						}
					}
				}
			});
			return convertView;
		}
	}

	// 过滤signList
	private ArrayList<WorkAttendanceSumSignResponse> filterSignList(int reportCount) {
		// With no summary loaded, the result is null.
		if (summary != null) {
			ArrayList<WorkAttendanceSumSignResponse> tempList = null;
			// For missed sign-in or sign-out, or when normalSigns is null, signs come from
			// extraSigns. Type 3 keeps WA_BEGIN_WORK details and type 4 keeps WA_END_WORK details.
			// The result is null when extraSigns is null.
			if (summary.normalSigns == null
					|| (reportCount == 3 || reportCount == 4)) {
				// 不是普通签到签退

				if (summary.extraSigns != null) {
					tempList = new ArrayList<WorkAttendanceSumSignResponse>();
					for (WorkAttendanceSumSignResponse wWorkAttendanceSign : summary.extraSigns) {
						if (wWorkAttendanceSign.notSignDetail != null) {

							if (reportCount == 3
									&& wWorkAttendanceSign.notSignDetail.waType == PB_WaType.WA_BEGIN_WORK
											.ordinal()) {
								tempList.add(wWorkAttendanceSign);
							} else if (reportCount == 4
									&& wWorkAttendanceSign.notSignDetail.waType == PB_WaType.WA_END_WORK
											.ordinal()) {
								tempList.add(wWorkAttendanceSign);
							}
						}
					}

				}
				if (tempList != null) {
					Collections.sort(tempList);
				}
				return tempList;

			}
			// Otherwise normalSigns is scanned, skipping overtime-mode signs, and each kept sign
			// goes into at most one category.
			tempList = new ArrayList<WorkAttendanceSumSignResponse>();
			for (WorkAttendanceSumSignResponse wWorkAttendanceSign : summary.normalSigns) {
				if (wWorkAttendanceSign.mode == PB_WaMode.WA_EXTRA) {
					// 加班上班类型
					continue;
				}
				// 在考勤点之外
				if (wWorkAttendanceSign.endHour != null
						&& wWorkAttendanceSign.endHour.intValue() == PB_WaSignBoundType.WA_BOUND_INVALID
								.ordinal()) {

					// A sign whose endHour equals the WA_BOUND_INVALID ordinal is kept only when
					// reportCount is 8 and is never checked for range or timing.
					if (reportCount == 8) {
						tempList.add(wWorkAttendanceSign);
					}
					continue;
				}
				// 只有考勤点内迟到，其他情况都分开
				if (wWorkAttendanceSign.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {
					// Signs outside the range count only for type 2. Signs inside it count as late
					// (0) or early (1) by signTimeType; for example, an in-range late sign is kept
					// for 0 and dropped for 2.
					if (reportCount == 2
							&& wWorkAttendanceSign.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {
						tempList.add(wWorkAttendanceSign);
					}
				} else {
					if (reportCount == 0
							&& wWorkAttendanceSign.signTimeType == PB_WaSignTimeType.WA_TIME_LATE) {
						tempList.add(wWorkAttendanceSign);
					} else if (reportCount == 1
							&& wWorkAttendanceSign.signTimeType == PB_WaSignTimeType.WA_TIME_EARLY) {
						tempList.add(wWorkAttendanceSign);
					}
				}
			}
			if (tempList != null) {
				// The list is sorted by its elements' natural order before it is returned.
				Collections.sort(tempList);
			}
			return tempList;
		}
		return null;
	}
}
