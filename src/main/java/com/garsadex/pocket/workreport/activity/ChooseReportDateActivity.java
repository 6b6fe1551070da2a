/*
 * Lists the report periods a user can choose for the type given in "extra_work_report_type": 16
 * days, 5 weeks or 5 months. The list is newest first and starts one period after the current
 * report time. The entry whose time equals "extra_default_time" starts as selected. A tap returns
 * that DateEntity under "extra_report_time" with RESULT_OK and closes the screen.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workreport.pojo.WrkReport.ReportType;
import com.garsadex.pocket.workreport.wedgit.ReportTimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择工作报告日期界面
 */

public class ChooseReportDateActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private DateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_report_time);
		setupTitleBar();
		listView = (ListView) findViewById(R.id.listview);

		// selectCurrentDate must run after the adapter is built, because it marks the selection on
		// the adapter.
		List<DateEntity> list = buildDateList();
		adapter = new DateAdapter(ChooseReportDateActivity.this, list);
		selectCurrentDate(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void setupTitleBar() {
		TitleBar.create(this, this, this, this, R.string.sign_date, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					ChooseReportDateActivity.this.onBackPressed();
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn);
	}

	private void selectCurrentDate(List<DateEntity> list) {
		Intent intent = getIntent();
		if (intent != null) {
			// Only an exact match on time marks an entry; if none matches, the adapter keeps
			// position 0, which is the entry one period ahead.
			long defaultTime = intent.getLongExtra("extra_default_time", ReportTimeUtils.getDefaultReportTime(System.currentTimeMillis()));
			int len = list.size();
			DateEntity entity;
			for (int i = 0; i < len; i++) {
				entity = list.get(i);
				if (entity != null && entity.time == defaultTime) {
					adapter.setSelectedPosition(i);
					break;
				}
			}
		} else {
			return;
		}
	}

	private List<DateEntity> buildDateList() {
		List<DateEntity> tempList = null;

		List<DateEntity> resultList = new ArrayList<DateEntity>();
		final Intent intent = getIntent();
		// A missing or unknown type makes tempList stay null, so the screen shows an empty list.
		ReportType reportType = (ReportType) intent.getSerializableExtra("extra_work_report_type");
		if (reportType != null) {
			switch (reportType) {
			case DAILY:
				tempList = buildDailyList();
				break;
			case WEEKLY:
				tempList = buildWeeklyList();
				break;
			case MONTHLY:
				tempList = buildMonthlyList();
				break;
			}
		} else {
			AppLogger.info("ChooseReportDateActivity", "reportType == null");
		}
		if (tempList != null) {
			resultList.addAll(tempList);
		}
		return resultList;
	}

	/*
	 * 日报16天
	 */
	private List<DateEntity> buildDailyList() {
		List<DateEntity> list = new ArrayList<DateEntity>();
		/* 重新对齐时间 */
		Calendar calendar = ReportTimeUtils.getCalendar();
		long now = ReportTimeUtils.getCurrentReportTime(ReportType.DAILY);
		// The time is moved so that its remainder modulo one day equals 57600000 ms. For example,
		// a time of N*86400000+1000 becomes N*86400000+57600000, so each entry shares that offset
		// and can equal a default time with the same alignment.
		long left = now % 86400000L;
		if (left != 57600000L) {
			now = now - left + 57600000L;
		}

		calendar.setTimeInMillis(now);
		// 明天开始
		calendar.add(Calendar.DAY_OF_MONTH, 1);

		int expectedDailyCount = 16;
		// Runs for i = 0 to 15, which gives 16 entries, from one day after the aligned time down
		// to 14 days before it.
		for (int i = 0; i <= expectedDailyCount - 1; i++) {
			DateEntity entity = new DateEntity();
			entity.label = ReportTimeUtils.formatDayLabel(calendar.getTimeInMillis());
			entity.time = calendar.getTimeInMillis();
			entity.index = i;
			list.add(entity);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		return list;
	}

	/*
	 * 周报5周
	 */
	private List<DateEntity> buildWeeklyList() {
		List<DateEntity> list = new ArrayList<DateEntity>();
		/* 重新对齐时间 */
		Calendar calendar = ReportTimeUtils.getCalendar();
		long now = ReportTimeUtils.getCurrentReportTime(ReportType.WEEKLY);
		// The same snapping as the daily list, but modulo one week with a remainder of 316800000
		// ms.
		long left = now % 604800000L;
		if (left != 316800000L) {
			now = now - left + 316800000L;
		}

		calendar.setTimeInMillis(now);
		// 下周开始
		calendar.add(Calendar.WEEK_OF_MONTH, 1);

		int expectedWeeklyCount = 5;
		// Gives five entries, from the week after the aligned time down to three weeks before it,
		// each exactly seven days apart.
		for (int i = 0; i < expectedWeeklyCount; i++) {
			DateEntity entity = new DateEntity();
			entity.time = calendar.getTimeInMillis();
			entity.label = ReportTimeUtils.formatWeek(entity.time);
			entity.index = i;
			list.add(entity);
			calendar.add(Calendar.WEEK_OF_MONTH, -1);
		}
		return list;
	}

	/*
	 * 月报5月
	 */
	private List<DateEntity> buildMonthlyList() {
		List<DateEntity> list = new ArrayList<DateEntity>();
		Calendar calendar = ReportTimeUtils.getCalendar();

		// Unlike the daily and weekly lists, no alignment is applied here; each entry keeps the
		// offset of the current monthly report time, shifted by whole calendar months.
		long now = ReportTimeUtils.getCurrentReportTime(ReportType.MONTHLY);

		calendar.setTimeInMillis(now);
		calendar.add(Calendar.MONTH, 1);

		int expectedMonthlyCount = 5;
		for (int i = 0; i < expectedMonthlyCount; i++) {
			DateEntity entity = new DateEntity();
			entity.label = ReportTimeUtils.formatMonth(calendar.getTimeInMillis());
			entity.time = calendar.getTimeInMillis();
			entity.index = i;
			list.add(entity);
			calendar.add(Calendar.MONTH, -1);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored first because getSelectedEntity reads it to pick the returned
		// entity.
		adapter.setSelectedPosition(position);
		Intent intent = new Intent();
		intent.putExtra("extra_report_time", adapter.getSelectedEntity());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Carries one choice back to the caller; writeToParcel and the Parcel constructor use the same
	 * order (label, time, index), so they must be changed together.
	 */
	public static class DateEntity implements Parcelable {
		/* 显示名称 */
		public String label;
		/* 时间 */
		public long time;
		/* 序号，从0开始 */
		public int index;

		public DateEntity() {
		}

		public DateEntity(Parcel in) {
			this.label = in.readString();
			this.time = in.readLong();
			this.index = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(label);
			dest.writeLong(time);
			dest.writeInt(index);
		}

		public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
			public DateEntity createFromParcel(Parcel in) {
				return new DateEntity(in);
			}

			public DateEntity[] newArray(int size) {
				return new DateEntity[size];
			}
		};
	}

	private static class DateAdapter extends BaseListAdapter<DateEntity> {

		/**
		 * Starts at 0, so the first entry is highlighted when no default time matches.
		 */
		private int selectedPosition = 0;
		private int highlightColor = context.getResources().getColor(R.color.public_dotting_color);
		private int normalColor = context.getResources().getColor(R.color.form_text_color_black);

		public DateAdapter(Context context, List list) {
			super(context, list);
		}

		/**
		 * Reads items2 at selectedPosition, so the list must contain that index.
		 */
		public DateEntity getSelectedEntity() {
			return items2.get(selectedPosition);
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		/**
		 * Recycled rows reuse the ViewHolder stored as the view's tag; only new rows are inflated
		 * and bound to their child views.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_choose_report_date, null);
				bindViews(holder, convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindData(holder, position);
			return convertView;
		}

		private void bindViews(ViewHolder holder, View convertView) {
			holder.label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		}

		/**
		 * The selected row shows its check icon and the highlight colour; every other row hides
		 * the icon and uses the normal colour, which resets recycled rows.
		 */
		private void bindData(ViewHolder holder, int position) {
			DateEntity entity = items2.get(position);
			holder.label.setText(entity.label);
			if (position == selectedPosition) {
				holder.selectIcon.setVisibility(View.VISIBLE);
				holder.label.setTextColor(highlightColor);
			} else {
				holder.selectIcon.setVisibility(View.GONE);
				holder.label.setTextColor(normalColor);
			}
		}

	}

	/**
	 * Holds a row's label and selection icon so that getView does not look them up again on each
	 * bind.
	 */
	private static class ViewHolder {
		public TextView label;
		public ImageView selectIcon;
	}

}
