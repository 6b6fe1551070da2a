/*
 * Loads a sign result for the date and server id taken from the launching intent on a background
 * task, and turns its sign records into rows shown in a list. When the load fails or returns
 * nothing, a retry or no-data text takes the list's place. readExtras must run before initViews,
 * because the title shows the person count, and both must run before loadData, which reads date
 * and serverId. The first sign record is kept in a field, and tapping a row's value opens a
 * reason-list screen built from that record and the row's type, count and index.
 */
package com.garsadex.pocket.workattendance.activity;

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
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.data.ContactGroupUtils;
import com.garsadex.pocket.workattendance.vo.NoBoundSignItem;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.WaSignResult;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到类型的考勤统计页面
 */
public class AttendanceAnalysisNoBoundTwoActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Person count from the "person_number" extra, or -1 when the extra is absent; it appears only
	 * in the title.
	 */
	public int personNumber;
	private long serverId;
	private long date;
	/**
	 * Rows read by the adapter by position; showSignList appends to this list.
	 */
	private List<NoBoundSignItem> items = new ArrayList<NoBoundSignItem>();
	private ListView listView;
	private TextView tryLoadView;
	/**
	 * First record of the last non-empty sign list; openReasonList opens nothing while this is
	 * still null.
	 */
	private WorkAttendanceSumSignResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twice_no_bound_two);
		readExtras();
		initViews();
		loadData();
	}

	private void readExtras() {
		// Each extra falls back to -1 when the intent does not carry it.
		personNumber = getIntent().getIntExtra("person_number", -1);
		serverId = getIntent().getLongExtra("serverid", -1);
		date = getIntent().getLongExtra("date", -1);
	}

	private void initViews() {
		// This activity is passed as the click listener, and onClick finishes the activity for the
		// view_title_left id.
		TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.out_of_range, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		titleBar.setCenterText(buildTitle());
		listView = (ListView) findViewById(R.id.listView);
		tryLoadView = (TextView) findViewById(R.id.try_load);
		tryLoadView.setOnClickListener(this);
	}

	private String buildTitle() {
		// With a count of 5, this is the sign_unbound text followed by 5 wrapped in the bracket
		// strings.
		return getString(R.string.sign_unbound) + getString(R.string.brackets_left) + personNumber
				+ getString(R.string.brackets_right);
	}

	private void loadData() {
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
				// Request code 8 is passed as it is, together with the date and serverId read from
				// the intent.
				return AttendanceDataLoader.loadSignResult(date, serverId, 8);
			}

			protected void handleResult(CallbackInfo<WaSignResult> callbackInfo) {
				// The overridden onPostExecute only forwards here, so the base task's own
				// post-execute step is run from this point.
				super.onPostExecute(callbackInfo);
				// The result can arrive after the screen has closed, and the views are left
				// untouched in that case.
				if (isActivityDestroyed() || isFinishing())
					return;
				if (isLoadingShowing()) {
					onRefresh();
				}
				// An error leads to the retry text and null data to the no-data text; otherwise
				// the record list goes to showSignList, which also handles an empty list.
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
		if (CollectionUtils.isNotEmpty(signList)) {
			showList();
			// Only the first record is kept, and every row's click uses it.
			response = signList.get(0);
			List<NoBoundSignItem> contactItems = ContactGroupUtils.buildNoBoundItems(this, signList);
			// Rows are appended, not replaced, so each successful load adds its rows after any
			// rows already present.
			items.addAll(contactItems);
			// A new adapter over the same items list is attached on each successful load.
			NoBoundTwoAdapter noBoundTwoAdapter = new NoBoundTwoAdapter();
			listView.setAdapter(noBoundTwoAdapter);
			noBoundTwoAdapter.notifyDataSetChanged();
		} else {
			showNoData();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.try_load:
			// Hides the retry text, then starts a new load with the same extras.
			tryLoadView.setVisibility(View.GONE);
			loadData();
			break;
		}
	}

	class NoBoundTwoAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view and holder are created only when there is no view to recycle; a
			// recycled view brings its holder in its tag.
			final NoBoundSignItem item = items.get(position);
			NoBoundTwoViewHolder noBoundTwoViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AttendanceAnalysisNoBoundTwoActivity.this).inflate(R.layout.activity_twice_no_bound_two_item, parent, false);
				noBoundTwoViewHolder = new NoBoundTwoViewHolder(convertView);
				convertView.setTag(noBoundTwoViewHolder);
			}
			else{
				noBoundTwoViewHolder = (NoBoundTwoViewHolder) convertView.getTag();
			}
			noBoundTwoViewHolder.titleView.setText(item.title);
			// The value text is the count followed by the person string, for example 3 followed by
			// that string.
			noBoundTwoViewHolder.valueView.setValue(item.count + getString(R.string.person));
			// Rows with no people hide their top layout. Other rows show it again, so a recycled
			// view does not keep it hidden for a later row with a count.
			if(item.count <= 0) {
				noBoundTwoViewHolder.layoutTop.setVisibility(View.GONE);
			} else {
				noBoundTwoViewHolder.layoutTop.setVisibility(View.VISIBLE);
			}
			// The listener is set on every bind so that it captures this row's item and replaces
			// the listener left on a recycled view.
			noBoundTwoViewHolder.valueView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openReasonList(response, item.type, item.count, item.index);
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Looks up the row's three views once per inflated view, so binding does not search the view
	 * tree again.
	 */
	class NoBoundTwoViewHolder{
		private LinearLayout layoutTop;
		private TextView titleView;
		private TextImageNormalForm valueView;
		public NoBoundTwoViewHolder(View convertView){
			layoutTop = (LinearLayout) convertView.findViewById(R.id.layout_top);
			titleView = (TextView) convertView.findViewById(R.id.tv_top_title);
			valueView = (TextImageNormalForm) convertView.findViewById(R.id.tv_top_value);
		}
	}
	
	private void openReasonList(WorkAttendanceSumSignResponse response, int signType, int num,
			int index) {
		// With no stored record, the click does nothing.
		if(null != response) {
			Intent intent = new Intent(this, WorkattendanceNoBoundReasonList.class);
			intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
			// Sign type 0 maps to 9 and type 1 maps to 10; any other type puts no
			// "extra_workattendance_data" extra.
			if (signType == 0) {
				intent.putExtra("extra_workattendance_data", 9);
			} else if (signType == 1) {
				intent.putExtra("extra_workattendance_data", 10);
			}
			// The "serverid" extra takes the stored record's extraTime value.
			intent.putExtra("serverid", response.extraTime);
			intent.putExtra("date", date);
			intent.putExtra("wrk_index", index);
			intent.putExtra("worktype", signType);
			// gid is always the long 0 here, and is_twice is always true.
			intent.putExtra("gid", 0L);
			intent.putExtra("is_twice", true);
			intent.putExtra("wrk_num", num);
			startActivity(intent);
		}
	}
}
