/*
 * Shows the people in one monthly attendance report as a list that loads 20 rows per page.
 * onCreate reads the record flag, then initViews reads the month and serverId from the intent
 * before loadData runs, because loadData sends all three to the loader. loadData asks
 * AttendanceDataLoader for the page after the last loaded row. Its callback, run on the UI thread,
 * either appends and re-sorts the rows or swaps the list for a no-data or tap-to-retry text.
 * Tapping a row hands that row's report to PersonalReportActivity, and tapping an avatar opens the
 * contact's detail.
 */
package com.garsadex.pocket.workattendance.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.net.WaPersonReportRsp;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示每个月的员工列表
 */
public class MonthReportActivity extends BaseImageCacheActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected TitleBar titleBar;

	protected PullListView pullListView;

	protected CusListView listView;

	protected TextView tryLoadText;

	protected MonthReportAdapter adapter;

	/**
	 * Month value from the "date" extra, or -1 if the extra is absent. TimeUtils.toMillis turns it
	 * into the title, and it is sent unchanged to the loader and to PersonalReportActivity.
	 */
	private long date;

	/**
	 * Read from the "serverid" extra, with -1 when absent. It is forwarded to the loader and to
	 * each opened personal report.
	 */
	private long serverId;

	// 考勤记录
	private boolean fromRecord = false;

	private TextView dayTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_month_report);
		// Sent with every page request and forwarded to PersonalReportActivity, which uses it to
		// hide its share button.
		fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);

		initViews();
		showLoading(R.string.load_data);
		loadData();
	}

	/**
	 * 获取组件
	 */
	private void initViews() {

		titleBar = TitleBar.create(this, this, this, this, R.string.attendance_month_report, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

		pullListView = (PullListView) findViewById(R.id.pull);

		listView = (CusListView) pullListView.getRefreshableView();
		// Only pull-up paging is enabled. The pull-down handler below is empty, and scroll-to-load
		// is off, so new pages arrive only on a pull-up gesture.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setPullLoadEnabled(true);
		pullListView.setScrollLoadEnabled(false);

		adapter = new MonthReportAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		tryLoadText = (TextView) findViewById(R.id.try_load);
		tryLoadText.setOnClickListener(this);

		dayTimeText = (TextView) findViewById(R.id.day_time);

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		// These extras are read here, inside initViews, so they are set before the first loadData
		// call in onCreate.
		date = getIntent().getLongExtra("date", -1);

		serverId = getIntent().getLongExtra("serverid", -1);
		String title = TimeUtils.formatTime(TimeUtils.toMillis(date),
				getString(R.string.year_month));
		dayTimeText.setText(title);
	}

	/**
	 * 开始加载数据
	 */
	private void loadData() {
		if (adapter != null) {
			// The paging cursor is 0 for the first page. Otherwise it is the timestamp of the last
			// row in the adapter's sorted order, so the loader continues after the rows already
			// shown.
			long lastTimestamp = (adapter.items.size() == 0) ? 0 : adapter.items
					.get(adapter.getCount() - 1).timestamp;
			AttendanceDataLoader.loadMonthReport(new Callback() {

				@Override
				public <T> void deliver(final CallbackInfo<T> info) {
					// The response can arrive after the user has left the screen; touching views
					// then would act on a dead activity.
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					// View updates are posted through ActivityUtils.runOnUiThread because deliver
					// is not assumed to run on the UI thread.
					ActivityUtils.runOnUiThread(MonthReportActivity.this, new Runnable() {

						@Override
						public void run() {
							onRefresh();

							pullListView.onPullUpRefreshComplete();

							if (info != null && !info.error) {
								// The callback is generic, so the list is cast through List<?> to
								// the report type this request returns.
								List<WaPersonReportRsp> dataList = (List<WaPersonReportRsp>) (List<?>) info.dataList;
								if (dataList == null) {
									dataList = new ArrayList<WaPersonReportRsp>();
								}
								// The no-data text replaces the list only when this page and
								// everything loaded before it are both empty. It is disabled so
								// that tapping it does not start a retry.
								if (dataList.size() == 0 && adapter.items.size() == 0) {
									tryLoadText.setVisibility(View.VISIBLE);
									tryLoadText.setText(R.string.no_month_date);
									tryLoadText.setEnabled(false);

									pullListView.setVisibility(View.GONE);
								}
								if (dataList.size() > 0) {
									tryLoadText.setVisibility(View.GONE);
									pullListView.setVisibility(View.VISIBLE);
								}
								// Each request asks for 20 rows, so a shorter page marks the end
								// of the data and turns paging off. For example, 13 rows means no
								// more pulls. Exactly 20 rows leaves paging on, and the next pull
								// then returns 0 rows and turns it off.
								if (dataList.size() < 20) {
									pullListView.setHasMoreData(false);
									pullListView.setPullLoadEnabled(false);
								}
								adapter.addItems(dataList);
							} else {
								// A failed request hides the list behind the retry text only when
								// nothing was loaded yet. Rows from earlier pages stay visible,
								// and only the toast reports the error.
								if (adapter.items.size() == 0) {
									tryLoadText.setVisibility(View.VISIBLE);
									tryLoadText.setText(R.string.touch_the_screen_to_retry);
									tryLoadText.setEnabled(true);

									pullListView.setVisibility(View.GONE);
								}

								// This also runs when info is null; the toast then has no error
								// code to show and is skipped.
								if (info != null) {
									showToast(new ErrorMessages().resolveErrorString(
											MonthReportActivity.this, info.errorCode));
								}
							}
						}
					});
				}

			}, serverId, date, lastTimestamp, 20, fromRecord);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;

			// Retry path, reachable only while the retry text is enabled, which happens only after
			// a failure with an empty list. It requests the first page again with cursor 0.
			case R.id.try_load:
				showLoading(R.string.load_data);
				tryLoadText.setVisibility(View.GONE);

				loadData();
				break;

			default:
				break;
		}
	}

	/**
	 * Holds the rows of every page loaded so far. getItem returns null, so the activity reads
	 * items directly, both for the paging cursor and on row clicks.
	 */
	private class MonthReportAdapter extends BaseAdapter {

		private List<WaPersonReportRsp> items = new ArrayList<WaPersonReportRsp>();

		private LayoutInflater inflater;

		public MonthReportAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Each page is appended and then the whole list is re-sorted by the report type's own
		 * ordering, so a new page can move existing rows. A null list is ignored.
		 */
		public void addItems(List<WaPersonReportRsp> reports) {
			if (reports != null) {
				items.addAll(reports);
				Collections.sort(items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, which avoids repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.month_report_item, null);

				holder.headImage = (ImageView) convertView.findViewById(R.id.contact_item_head);
				holder.nameText = (TextView) convertView.findViewById(R.id.contact_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WaPersonReportRsp item = items.get(position);
			final Contact contact = item.contact;
			if (contact != null) {
				PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
				imageCache.displayImage(pictureInfo, contact.name, holder.headImage);

				holder.nameText.setText(contact.getName());

				// The contact's serverId goes on the image's tag, and the click listener reads the
				// id back from there. Any tag that is missing or not a Long is ignored.
				holder.headImage.setTag(Long.valueOf(contact.serverId));
				holder.headImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if (tag == null || !(tag instanceof Long)) {
							return;
						}
						RosterNavigator.openPersonDetail(v.getContext(), ((Long) tag).longValue());
					}
				});
			}
			return convertView;
		}
	}

	class ViewHolder {
		private ImageView headImage;
		private TextView nameText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is checked against the list before use. The row's report is passed as a
		// Parcelable, so PersonalReportActivity can show it without a network load. The row's
		// timestamp travels as "pid".
		if (adapter.items.size() > position) {
			Intent intent = new Intent(this, PersonalReportActivity.class);
			intent.putExtra("month_report", (Parcelable) adapter.items.get(position));
			intent.putExtra("date", date);
			intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
			intent.putExtra("serverid", serverId);
			intent.putExtra("pid", adapter.items.get(position).timestamp);
			startActivity(intent);
		}
	}

}
