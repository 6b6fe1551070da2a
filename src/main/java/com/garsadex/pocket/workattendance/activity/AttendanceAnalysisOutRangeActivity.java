/*
 * Loads sign records for the date and server id from the intent, using request code 2, and
 * converts them into rows according to the sign type. Each row shows three counts, and tapping a
 * count above zero opens a reason-list screen for that category. initViews creates and attaches
 * the adapter before loadData runs, so showSignList only appends rows and notifies it. Rows use
 * one of two layouts chosen by work type, and the adapter reports two view types so that recycled
 * views keep a matching layout. A failed load shows a tap-to-retry text, and a null result shows a
 * no-data text.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.data.ContactGroupUtils;
import com.garsadex.pocket.workattendance.vo.OutRangeSignItem;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.WaSignResult;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤统计页面
 */
public class AttendanceAnalysisOutRangeActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Total from the "total_number" extra, or -1 when absent; it is shown only in the title.
	 */
	public int totalNumber;
	private long date;
	/**
	 * Passed to buildOutRangeItems to shape the rows.
	 */
	private int signType;
	private long serverId;
	private List<OutRangeSignItem> items = new ArrayList<OutRangeSignItem>();
	private ListView listView;
	/**
	 * Created once in initViews; showSignList depends on it already being set.
	 */
	private OutRangeAdapter adapter;
	private TextView tryLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workattendance_analysis_out_range);
		readExtras();
		initViews();
		// Tag 2 is forwarded unchanged to the loader as the request code.
		loadData(2);
	}

	private void readExtras() {
		totalNumber = getIntent().getIntExtra("total_number", -1);
		date = getIntent().getLongExtra("date", -1);
		signType = getIntent().getIntExtra("wa_sign_type", -1);
		serverId = getIntent().getLongExtra("serverid", -1);
	}
	
	/**
	 * The tag is final so the anonymous task can capture it for loadInBackground.
	 */
	private void loadData(final int tag) {
		new BackgroundTask2() {

			@Override
			protected Object doInBackground(Object[] objects) {
				return loadInBackground(objects);
			}

			@Override
			protected void onPostExecute(Object o) {
				handleResult((CallbackInfo<WaSignResult>) o);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showError("");
			}

			protected CallbackInfo<WaSignResult> loadInBackground(Object... objects) {
				return AttendanceDataLoader.loadSignResult(date, serverId,tag);
			}

			protected void handleResult(CallbackInfo<WaSignResult> callbackInfo) {
				// The overridden onPostExecute only forwards here, so the base task's post-execute
				// step runs from this point.
				super.onPostExecute(callbackInfo);
				// A result that arrives after the screen has closed is dropped without touching
				// the views.
				if (isActivityDestroyed() || isFinishing())
					return;
				if (isLoadingShowing()) {
					onRefresh();
				}
				if (callbackInfo.error) {
					showRetry();
				} else {
					WaSignResult data = callbackInfo.data;
					if (null != data) {
						ArrayList<WorkAttendanceSumSignResponse> signList = data.signRecords;
						showSignList(signList);
					} else {
						showNoData();
					}
				}
			}

		}.execute(new Object[0]);
	}
	
	private void showSignList(ArrayList<WorkAttendanceSumSignResponse> signList) {
		showList();
		List<OutRangeSignItem> contactItems = ContactGroupUtils.buildOutRangeItems(signType, signList);
		// Rows are appended to any that already exist, and the same adapter is notified in place.
		items.addAll(contactItems);
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new OutRangeAdapter(this);
		listView.setAdapter(adapter);
		TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.out_of_range, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		// With a total of 12, the center text is the out_of_range string followed by "(12)".
		titleBar.setCenterTextValue(getString(R.string.out_of_range) + "(" + totalNumber + ")");
		tryLoadView = (TextView) findViewById(R.id.try_load);
		tryLoadView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.try_load:
			tryLoadView.setVisibility(View.GONE);
			// A retry uses the same tag 2 as the first load.
			loadData(2);
			break;
		}
	}
	
	private void showRetry() {
		tryLoadView.setVisibility(View.VISIBLE);
		tryLoadView.setText(getString(R.string.touch_the_screen_to_retry));
		listView.setVisibility(View.GONE);
	}

	private void showNoData() {
		tryLoadView.setVisibility(View.VISIBLE);
		tryLoadView.setText(getString(R.string.no_data));
		// Disabling the text stops a tap on the no-data message from starting a reload.
		tryLoadView.setEnabled(false);
		listView.setVisibility(View.GONE);
	}

	private void showList() {
		tryLoadView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	class OutRangeAdapter extends BaseAdapter {
		private Context context;

		public OutRangeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values that getItemViewType returns, which are 0
			// and 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			OutRangeSignItem item = items.get(position);
			// Begin-work rows are type 0; every other row, including a null item, is type 1.
			return (item != null && item.waType == PB_WaType.WA_BEGIN_WORK) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OutRangeSignItem item = items.get(position);
			// A null item is left unbound and convertView is returned as received.
			if (null != item) {
				OutRangeViewHolder viewHolder = null;
				// The layout is chosen by the type of the row that first creates the view. A
				// recycled view always comes from a row of the same type, because the adapter
				// reports one view type per layout.
				if (convertView == null) {
					if (item.waType == PB_WaType.WA_BEGIN_WORK) {
						convertView = LayoutInflater.from(context).inflate(R.layout.twice_start_out_range_detail_item, parent, false);
					} else {
						convertView = LayoutInflater.from(context).inflate(R.layout.twice_end_out_range_detail_item, parent, false);
					}
					viewHolder = new OutRangeViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (OutRangeViewHolder) convertView.getTag();
				}
				String dayTime;
				// twiceMode 0 gives the plain on/off work label; otherwise workIndex 0 gives the
				// morning label and any other index gives the noon label. For example, twiceMode
				// 1, workIndex 1 and an end-work row give noon_off_work.
				if (item.twiceMode == 0) {
					dayTime = item.waType == PB_WaType.WA_BEGIN_WORK ? getString(R.string.on_work) : getString(R.string.off_work);
				} else {
					if (item.workIndex == 0) {
						dayTime = item.waType == PB_WaType.WA_BEGIN_WORK ? getString(R.string.mor_on_work) : getString(R.string.mor_off_work);
					} else {
						dayTime = (item.waType == PB_WaType.WA_BEGIN_WORK ? getString(R.string.noon_on_work) : getString(R.string.noon_off_work));
					}
				}
				viewHolder.dayTime.setText(dayTime);
				// Each count is shown followed by the people string, for example 4 followed by
				// that string.
				viewHolder.businessOutside.setValue(item.outsideCount + getString(R.string.people));
				viewHolder.businessTravel.setValue(item.travelCount + getString(R.string.people));
				viewHolder.outsideOther.setValue(item.otherCount + getString(R.string.people));

				// The section is hidden only when all three counts are zero, and shown otherwise
				// so that a recycled view does not stay hidden.
				if ((item.outsideCount == 0) && (item.travelCount == 0) && (item.otherCount == 0)) {
					viewHolder.workOnLayout.setVisibility(View.GONE);
				} else {
					viewHolder.workOnLayout.setVisibility(View.VISIBLE);
				}

				// The listeners are rebound on every bind so that they capture this row's item
				// rather than the item of a recycled view.
				viewHolder.businessOutside.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openReasonList(AttendanceCategory.FIELD_PERSONNEL, item.outsideCount, item, getTypeCode(item));
					}
				});

				viewHolder.businessTravel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openReasonList(AttendanceCategory.BUSINESS_TRAVEL, item.travelCount, item, getTypeCode(item));
					}
				});

				viewHolder.outsideOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openReasonList(AttendanceCategory.OTHER, item.otherCount, item, getTypeCode(item));
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Begin-work rows give 2 and every other row gives 6; the value is sent as the
	 * "extra_workattendance_data" extra.
	 */
	public int getTypeCode(OutRangeSignItem item) {
		return item.waType == PB_WaType.WA_BEGIN_WORK ? 2 : 6;
	}

	private void openReasonList(AttendanceCategory type, int wrkNum, OutRangeSignItem item, int typeCode) {
		// A count of zero or below opens nothing, so tapping an empty category is ignored.
		if(wrkNum > 0) {
			Intent intent = new Intent(this, WorkattendanceReasonList.class);
			intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
			intent.putExtra("extra_workattendance_data", typeCode);
			// The category travels as its enum constant name.
			intent.putExtra("out_side", type.name());
			intent.putExtra("serverid", serverId);
			intent.putExtra("date", date);
			intent.putExtra("wrk_index", item.workIndex);
			intent.putExtra("wrk_num", wrkNum);
			// is_twice is true only when twiceMode is 1.
			intent.putExtra("is_twice", (item.twiceMode==1)?true:false);
			// gid is put as the int 0 here.
			intent.putExtra("gid", 0);
			startActivity(intent);
		}
	}
	
	/**
	 * Holds the row's views, looked up once when the view is inflated and reused on each bind.
	 */
	class OutRangeViewHolder {
		private TextView dayTime;
		private TextImageNormalForm businessOutside;
		private TextImageNormalForm businessTravel;
		private TextImageNormalForm outsideOther;
		private LinearLayout workOnLayout;
		public OutRangeViewHolder(View convertView) {
			dayTime = (TextView) convertView.findViewById(R.id.day_time);
			businessOutside = (TextImageNormalForm) convertView.findViewById(R.id.tv_business_outside);
			businessTravel = (TextImageNormalForm) convertView.findViewById(R.id.tv_business_travel);
			outsideOther = (TextImageNormalForm) convertView.findViewById(R.id.tv_outside_other);
			workOnLayout = (LinearLayout) convertView.findViewById(R.id.work_on_layout);
		}
	}
	
}
