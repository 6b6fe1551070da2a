/*
 * Shows the reasons for an outside sign-on as a list built from a string array, and forwards the
 * picked reason to WorkAttendanceUnNormalActivity together with the attendance data read from the
 * launching intent, then closes itself. The hint text and an optional Wi-Fi headline are picked
 * from the location type, Wi-Fi match and point type extras. A connectivity receiver, active
 * between onCreate and onDestroy, and onResume both call updateLocationView, which decides whether
 * the title bar's right item that opens OverOffsetActivity is shown.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.map.OverOffsetActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.WifiUtils;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.WifiInfoHolder;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class WorkattendanceOutsideWriteResult extends BaseFragmentActivity implements OnClickListener, OnItemClickListener {
	private ListView listView;
	private TextView hintView;

	private ItemAdapter adapter;
	private TitleBar bottomBar;
	private long time;
	/**
	 * readIntent replaces this with the "type" extra, or -1 when the extra is absent.
	 */
	private int attendanceType = 1;
	private long orderId;
	private String address;
	private int workType;
	private long serverId;
	private String originalAddress = "";
	private int wrkIndex;
	private boolean wrkExtra;
	private int locType;// 0,外勤考勤，1，Wifi考勤
	
	/**
	 * Nonzero together with pointType 0 selects the Wi-Fi hint and the matched Wi-Fi headline in
	 * initHint.
	 */
	private int wifiMatch;
	private int pointType;

	private WifiInfo wifiInfo;
	
	private ArrayList<WifiInfo> wifiMatchList;

	private ArrayList<WaPosition> moreAddressList;//可能点集合
	
	private TextView headlineView;//内容展示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_outside);
		ActivityUtils.applyTransition(this);
		readIntent();
		initViews();
		initHint();
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can run updateLocationView
		// right after this call.
		registerNetReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateLocationView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(netReceiver != null) {
			// Pairs with the registration made in registerNetReceiver.
			unregisterReceiver(netReceiver);
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(android.R.id.list);
		hintView = (TextView) findViewById(R.id.allow_hint);
		headlineView = (TextView) findViewById(R.id.textViewHeadline);
		adapter = new ItemAdapter(this);
		adapter.setItems(getResources().getStringArray(R.array.out_side));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void readIntent() {
		time = getIntent().getLongExtra("time", 0);
		attendanceType = getIntent().getIntExtra("type", -1);
		address = getIntent().getStringExtra("address");
		workType = getIntent().getIntExtra("worktype", 0);
		serverId = getIntent().getLongExtra("serverid", 0);
		orderId = getIntent().getLongExtra("orderid", -1);
		originalAddress = getIntent().getStringExtra("original_address");
		wrkExtra = getIntent().getBooleanExtra("wrk_extra", false);
		wrkIndex = getIntent().getIntExtra("wrk_index", 0);
		locType = getIntent().getIntExtra("loc_type", 0);
		wifiInfo = (WifiInfo)getIntent().getParcelableExtra("wifi_info");
		wifiMatch = getIntent().getIntExtra("wifi_match", 0);
		wifiMatchList = getIntent().getParcelableArrayListExtra("wifi_match_list");
		pointType = getIntent().getIntExtra("point_type", 0);
		moreAddressList = getIntent().getParcelableArrayListExtra("more_address_list");
	}

	private void initHint() {
		bottomBar = TitleBar.create(this, this, this, this, R.string.sign_on_outside,
				this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.location_over_offset);
		// With locType 0, a workType of 0 picks the on-duty hint and any other value picks the
		// off-duty hint.
		if (locType == 0) {
			hintView.setText(workType == 0 ? R.string.on_outside_hint : R.string.off_outside_hint);
		} else {
			if(wifiMatch != 0 && pointType == 0) {//wifi异地
				hintView.setText(R.string.wifi_outside_hint);
				showWifiList();
			} else if(wifiMatch == 0 && pointType == 1) {
				hintView.setText(workType == 0 ? R.string.on_outside_hint : R.string.off_outside_hint);
			} else if(wifiMatch != 0 && pointType == 1) {
				hintView.setText(workType == 0 ? R.string.on_outside_hint : R.string.off_outside_hint);
			}
		}
		// Shrinks the right title item to 15dp text, and only when it is a TextView.
		if(bottomBar.getRightView(0) instanceof TextView)
			((TextView)bottomBar.getRightView(0)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	}
	
	private void showWifiList() {
		
		// The matched list goes through WifiInfoHolder, and its SSIDs are joined into the
		// R.string.wifi_list format for the headline.
		WifiInfoHolder holder = new WifiInfoHolder();
		holder.setWifis(wifiMatchList);
		
		ArrayList<WifiInfo> list = holder.getWifiList();
		headlineView.setVisibility(View.VISIBLE);
		headlineView.setText(getString(R.string.wifi_list, WifiUtils.joinSsids(list)));
	}

	private void updateLocationView() {
		// && binds tighter than ||, so the right item is hidden when the active network is Wi-Fi,
		// or when locType is nonzero and pointType is not 1. For example, locType 0 on mobile data
		// shows it, while locType 1 with pointType 0 hides it on any network.
		if ((ActivityUtils.isNetworkAvailable(this) && NetChangeReciver.getNetworkClass(this) == NetChangeReciver.NetworkClass.NETWORK_WIFI)
				|| (locType != 0) && (pointType != 1)){
			bottomBar.getRightView(0).setVisibility(View.GONE);
		} else {
			// When shown, the label and the click listener are set again each time, so onClick
			// receives the tap.
			bottomBar.getRightView(0).setVisibility(View.VISIBLE);
			bottomBar.setRightItemResource(0, R.string.location_over_offset);
			bottomBar.getRightView(0).setOnClickListener(this);
		}
	}
	
	private void registerNetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, filter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WorkAttendanceUnNormalActivity.class);
		intent.putExtra("address", address);
		intent.putExtra("type", attendanceType);
		intent.putExtra("time", time);
		intent.putExtra("wrk_index", wrkIndex);
		intent.putExtra("worktype", workType);
		intent.putExtra("orderid", orderId);
		intent.putExtra("serverid", serverId);
		intent.putExtra("wrk_extra", wrkExtra);
		intent.putExtra("loc_type", locType);
		intent.putExtra("wifi_info", wifiInfo);
		intent.putExtra("wifi_match", wifiMatch);
		
		intent.putExtra("original_address", originalAddress);
		intent.putParcelableArrayListExtra("more_address_list", moreAddressList);

		if (position == 0) {// 外勤--外勤人员
			intent.putExtra("out_side", AttendanceCategory.FIELD_PERSONNEL.name());
		} else if (position == 1) {// 出差
			intent.putExtra("out_side", AttendanceCategory.BUSINESS_TRAVEL.name());
		} else if (position == 2) {// 其他
			intent.putExtra("out_side", AttendanceCategory.OTHER.name());
		}
		intent.putExtra("is_anim", false);
		startActivity(intent);
		// Finishing after the start means back navigation from the next screen skips this list.
		finish();
	}

	@Override
	public void onClick(View v) {
		// These ids come from the views made by TitleBar.create in initHint.
		if (v.getId() == R.id.view_title_right) {
			Intent intent = new Intent(this, OverOffsetActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.view_title_left) {
			finish();
			ActivityUtils.onActivityFinish(this);
		}

	}

	private class ViewHolder {
		TextImageNormalForm formView;
	}

	/**
	 * Adapter over a fixed String array. While items is null, the count is 0 and getItem returns
	 * null.
	 */
	private class ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private String[] items = null;
		
		public ItemAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public void setItems(String[] items) {
			// A null array is ignored, so any earlier items stay in place.
			if (items != null) {
				this.items = items;
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items[position];
		}

		@Override
		public long getItemId(int position) {
			return items == null ? -1 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_workattendance_deviation, null);
				holder.formView = (TextImageNormalForm) convertView.findViewById(R.id.select_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The divider is set in both branches because a recycled row may carry the last row's
			// hidden divider. With three items, only position 2 hides it.
			if (position == items.length - 1) {
				holder.formView.showBottomDivider(false);
			} else {
				holder.formView.showBottomDivider(true);
			}
			holder.formView.setName(items[position]);
			holder.formView.setExtraIcon(R.drawable.contents_arrow);
			return convertView;
		}
	}
	
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null NetworkInfo, which getNetworkInfo returns for a network type the device
			// lacks, would throw here and be swallowed by the empty catch, leaving the view as it
			// was.
			try {
				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// Both branches only refresh the view, since updateLocationView checks
				// connectivity again itself.
				if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
					updateLocationView();
					// unconnect network
				} else {
					updateLocationView();
				}
			} catch (Exception e) {
			}
		}
	};

}
