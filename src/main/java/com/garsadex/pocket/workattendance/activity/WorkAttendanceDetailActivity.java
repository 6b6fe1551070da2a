/*
 * Shows one day's attendance summary for a group: a row per sign-in or sign-out slot with counts
 * for on time, late, outside location, not signed and out of bound, plus a footer with the
 * overtime count. loadData asks AttendanceDataLoader for the day, then on the UI thread fills
 * signList and departs, sorts them and hands a copy of signList to DetailAdapter. getView tags
 * each clickable cell with its row position, and onClick uses that tag to find the WaTypeItem in
 * signList and open a drill-down screen. That lookup only works because the adapter's copy and
 * signList hold the same items in the same sorted order. The title bar's right item opens a
 * department picker whose result triggers another loadData.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.protobuf.PB_WaBoundStatus;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.roster.vo.DepartChooseGroup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.ProgressDrawable;
import com.garsadex.pocket.uin.common.CommonDepartChooseActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.overtime.WorkAttendanceOverTimeDetailSignActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.net.ChooseGroupData;
import com.garsadex.pocket.workattendance.net.WaTypeItem;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkAttendanceDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ListView listView;
	private TextView dayTimeView;
	private TextView tryLoadView;
	private View updateHintView;
	private View dataView;
	private DetailAdapter adapter;
	private TitleBar titleBar;
	/**
	 * serverId and date come from the launching intent and are forwarded unchanged to the loader
	 * and to every drill-down screen.
	 */
	private long serverId;
	private long date;
	/**
	 * Group currently shown; 0 means no department filter. It is set in loadData and read by
	 * onClick, onActivityResult and every intent this screen builds.
	 */
	private long groupId;
	private View dataLayout;
	/**
	 * Sorted items behind the list rows. It is cleared and refilled on every load result, and
	 * drill-down screens take label, signMode and positions from its first element.
	 */
	private List<WaTypeItem> signList = new ArrayList<WaTypeItem>();
	/**
	 * Departments offered by the picker, sorted by DepartComparator with the largest memberCount
	 * first.
	 */
	private ArrayList<DepartChooseGroup> departs = new ArrayList<DepartChooseGroup>();
	private TextView extraValueView;
	private View extraLayout;
	private int screenWidth;
	/**
	 * Read from the WorkAttendanceRecordActivity.extraDeleted intent extra, then passed to the
	 * loader and forwarded to every drill-down screen.
	 */
	private boolean fromRecord = false;
	/**
	 * AutoSignConfig bound status, compared in getView with the ordinal of WA_BOUND_STATUS_ENABLE
	 * to decide whether the out-of-bound row is shown.
	 */
	private int boundStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workattendance_detail);
		fromRecord = getIntent().getBooleanExtra(
				WorkAttendanceRecordActivity.extraDeleted, false);
		initViews();
		if(AttendanceUtils.needsUpdate()){
			dataView.setVisibility(View.GONE);
			updateHintView.setVisibility(View.VISIBLE);
		}else{
			loadData((DepartChooseGroup)null);
		}
		boundStatus = AutoSignConfig.getBoundStatus();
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

	/**
	 * Inflates the footer before setAdapter, because older Android versions reject addFooterView
	 * after an adapter is set. The right title item starts hidden until refreshViews knows how
	 * many departments exist.
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		addExtraFooter();
		adapter = new DetailAdapter(this);
		listView.setAdapter(adapter);
		updateHintView = findViewById(R.id.update_hint);
		dataView = findViewById(R.id.data_view);
		titleBar = TitleBar.create(this, this, this, this,
				R.string.work_attendance_detail, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class,
				R.string.select_user_deparment);
		dayTimeView = (TextView) findViewById(R.id.day_time);
		tryLoadView = (TextView) findViewById(R.id.try_load);
		dataLayout = findViewById(R.id.data_layout);
		tryLoadView.setOnClickListener(this);
		date = getIntent().getLongExtra("date", 0);
		serverId = getIntent().getLongExtra("serverid", 0);
		// The raw date extra goes through TimeUtils.toMillis before formatting, so the extra is
		// not itself a millisecond value. A missing extra gives 0.
		String detailTime = TimeUtils.formatTime(TimeUtils.toMillis(
				date), "yyyy年M月d日 EEEE");
		dayTimeView.setText(detailTime);
		// screenWidth is the base from which createProgressDrawable sizes every bar.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		titleBar.hideRightItem(0);
	}

	/**
	 * The footer holds the overtime count. Its Extra_layout is routed to onClick, which opens the
	 * overtime detail screen.
	 */
	private void addExtraFooter() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_extra_item, null);
		extraValueView = (TextView) view.findViewById(R.id.tv_Extra_value);
		extraLayout = view.findViewById(R.id.Extra_layout);
		extraLayout.setOnClickListener(this);
		listView.addFooterView(view);
	}

	/**
	 * Department switching is offered only when more than one department came back. An empty
	 * signList shows the try-again view in place of the data layout, which is also what the user
	 * sees after a failed load.
	 */
	private void refreshViews() {
		if (departs.size() > 1)
			titleBar.showRightItem(0);
		else
			titleBar.hideRightItem(0);
		dataView.setVisibility(View.VISIBLE);
		if (signList == null || signList.size() == 0) {
			tryLoadView.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);
		} else {
			tryLoadView.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A positive groupId is sent as the only entry of workTypes. A null department or groupId of 0
	 * sends an empty list and resets groupId to 0. dataView stays hidden until refreshViews runs
	 * in the callback.
	 */
	private void loadData(DepartChooseGroup department) {
		showLoading(R.string.load_now);
		List<Long> workTypes = new ArrayList<Long>();
		if (department != null && department.groupId > 0) {
			workTypes.add(department.groupId);
			groupId = department.groupId;
		} else {
			groupId = 0;
		}
		dataView.setVisibility(View.GONE);
		AttendanceDataLoader.loadDetail(serverId, date, workTypes, fromRecord,
				new Callback() {

					@Override
					public <T> void deliver(final Callback.CallbackInfo<T> info) {
						ActivityUtils.runOnUiThread(WorkAttendanceDetailActivity.this,
								new Runnable() {

							@Override
							public void run() {
								// The result may arrive after the activity has finished, so
								// nothing is touched in that case.
								if (isFinishing() || isActivityDestroyed()) {
									return;
								}
								onRefresh();
								// Both lists are cleared before the error check, so a failed load
								// leaves no stale rows or departments.
								signList.clear();
								departs.clear();
								if(info.error){
									showCenterToast(new ErrorMessages().resolveErrorString(WorkAttendanceDetailActivity.this, info.errorCode));
									refreshViews();
								}else{
									ChooseGroupData data = (ChooseGroupData) info.data;
									if (data != null) {
										if (data.groups != null) {
											departs.addAll(data.groups);
											Collections.sort(departs, new DepartComparator());
										}
										if (data.waTypeItems != null) {
											signList.addAll(data.waTypeItems);
										}
										// signList is sorted by WaTypeItem's natural order.
										// setItems sorts its copy the same way, which keeps
										// adapter positions equal to signList indexes.
										Collections.sort(signList);
										adapter.setItems(signList);
										// The overtime count is taken from the first item only. An
										// empty list shows 0.
										extraValueView.setText((signList.size() > 0 ? signList.get(0).extraCount
												: 0)
												+ getString(R.string.people));
									}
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
		// Request code 1000 is matched in onActivityResult. The picker receives the department
		// list and the current group id so it can mark the selection.
		case R.id.view_title_right:
			Intent intent = new Intent(this,
					CommonDepartChooseActivity.class);
			intent.putParcelableArrayListExtra("departs", departs);
			intent.putExtra("cur_gid", groupId);
			startActivityForResult(intent, 1000);
			break;
		// Retries with the current group by rebuilding a DepartChooseGroup that carries only
		// groupId. With groupId 0 it passes null, which loads without a filter.
		case R.id.try_load:
			DepartChooseGroup department = null;
			if(groupId > 0){
				department = new DepartChooseGroup();
				department.groupId = groupId;
			}
			loadData(department);
			break;
		// Each row-cell case reads the Integer position tag set in getView, checks it against
		// signList and ignores cells whose count is 0. A begin-work item passes the lower type
		// code and any other item the higher one, for example 0 versus 4 for on time.
		case R.id.on_time:
			Object on_tag = v.getTag();
			if (on_tag != null && on_tag instanceof Integer
					&& CollectionUtils.isValidIndex(signList, (Integer) on_tag)) {
				WaTypeItem item = signList.get((Integer) on_tag);
				// On time and not signed both open WorkAttendanceDetailSignActivity and differ
				// only in type code and count.
				if (item != null && item.onTimeCount != 0) {
					if (item.waType == PB_WaType.WA_BEGIN_WORK)
						startSignActivity(0, item.onTimeCount, item.workIndex);
					else
						startSignActivity(4, item.onTimeCount, item.workIndex);
				}
			}
			break;
		case R.id.later_time:
			Object later_tag = v.getTag();
			if (later_tag != null && later_tag instanceof Integer
					&& CollectionUtils.isValidIndex(signList, (Integer) later_tag)) {
				WaTypeItem item = signList.get((Integer) later_tag);
				if (item != null) {
					if (item.waType == PB_WaType.WA_BEGIN_WORK) {
						// For the late cell, beginLaterCount is used for begin-work items and
						// endLaterCount for the rest, matching the number the row displays.
						if (item.beginLaterCount != 0) {
							startReasonActivity(1, item.beginLaterCount, item.workIndex);
						}
					} else {
						if (item.endLaterCount != 0) {
							startReasonActivity(5, item.endLaterCount, item.workIndex);
						}
					}
				}
			}
			break;
		case R.id.out_location:
			Object out_tag = v.getTag();
			if (out_tag != null && out_tag instanceof Integer
					&& CollectionUtils.isValidIndex(signList, (Integer) out_tag)) {
				WaTypeItem item = signList.get((Integer) out_tag);
				if (item != null && item.outsideCount != 0) {
					if (item.waType == PB_WaType.WA_BEGIN_WORK)
						startOutSideActivity(2, item.outsideCount, item.workIndex);
					else
						startOutSideActivity(6, item.outsideCount, item.workIndex);
				}
			}
			break;
		case R.id.no_sign:
			Object no_tag = v.getTag();
			if (no_tag != null && no_tag instanceof Integer
					&& CollectionUtils.isValidIndex(signList, (Integer) no_tag)) {
				WaTypeItem item = signList.get((Integer) no_tag);
				// The not-signed cell also requires item.enabled, because getView shows 0 for
				// disabled items.
				if (item != null && item.enabled && item.noSignCount != 0) {
					if (item.waType == PB_WaType.WA_BEGIN_WORK)
						startSignActivity(3, item.noSignCount, item.workIndex);
					else
						startSignActivity(7, item.noSignCount, item.workIndex);
				}
			}
			break;
		case R.id.no_bound:
			Object bound_tag = v.getTag();
			if (bound_tag != null && bound_tag instanceof Integer
					&& CollectionUtils.isValidIndex(signList, (Integer) bound_tag)) {
				WaTypeItem item = signList.get((Integer) bound_tag);
				if (item != null) {
					// Besides the type code, the out-of-bound screen receives the ordinal of the
					// PB_WaType that matches the row's sign direction.
					if (item.waType == PB_WaType.WA_BEGIN_WORK) {
						if (item.noBoundCount != 0) {
							startNoBoundReasonActivity(9,
									item.noBoundCount, item.workIndex,
									PB_WaType.WA_BEGIN_WORK.ordinal());
						}
					} else {
						if (item.noBoundCount != 0) {
							startNoBoundReasonActivity(10,
									item.noBoundCount, item.workIndex,
									PB_WaType.WA_END_WORK.ordinal());
						}
					}
				}
			}
			break;
		case R.id.Extra_layout:
			// The overtime footer reads the first item's extraCount and label and opens the
			// overtime screen with type 8 and is_extra set.
			WaTypeItem item = signList.get(0);
			if (item.extraCount > 0) {
				Intent intent2 = new Intent(this,
						WorkAttendanceOverTimeDetailSignActivity.class);
				intent2.putExtra("extra_workattendance_data", 8);
				intent2.putExtra(
						WorkAttendanceRecordActivity.extraDeleted,
						fromRecord);
				intent2.putExtra("serverid", serverId);
				intent2.putExtra("date", date);
				intent2.putExtra("original_address", item.label);
				intent2.putExtra("wrk_num", item.extraCount);
				intent2.putExtra("gid", groupId);
				intent2.putExtra("is_extra", true);
				intent2.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
				startActivity(intent2);
			}
			break;
		}

	}

	/**
	 * Sends the shared extras, the item's workIndex as wrk_index and the cell count as wrk_num.
	 * original_address and is_twice come from the first item, and is_twice is true when its
	 * signMode is 1.
	 */
	private void startSignActivity(int type, int count, int index) {
		Intent intent = new Intent(this, WorkAttendanceDetailSignActivity.class);
		intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
		intent.putExtra("extra_workattendance_data", type);
		intent.putExtra("serverid", serverId);
		intent.putExtra("gid", groupId);
		intent.putExtra("date", date);
		String address = "";
		intent.putExtra("wrk_index", index);
		if ((signList != null) && (signList.get(0) != null)) {
			address = signList.get(0).label;
			intent.putExtra("is_twice", signList.get(0).signMode == 1);
		}
		intent.putExtra("original_address", address);
		intent.putExtra("wrk_num", count);
		intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
		startActivity(intent);
	}

	/**
	 * Same extras as startSignActivity, sent to WorkattendanceOutSideDetailActivity.
	 */
	private void startOutSideActivity(int type, int count, int index) {
		Intent intent = new Intent(this,
				WorkattendanceOutSideDetailActivity.class);
		intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
		intent.putExtra("extra_workattendance_data", type);
		intent.putExtra("serverid", serverId);
		intent.putExtra("date", date);
		intent.putExtra("wrk_index", index);
		intent.putExtra("gid", groupId);
		String address = "";
		if ((signList != null) && (signList.get(0) != null)) {
			address = signList.get(0).label;
			intent.putExtra("is_twice", signList.get(0).signMode == 1);
		}
		intent.putExtra("original_address", address);
		intent.putExtra("wrk_num", count);
		intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
		startActivity(intent);
	}

	/**
	 * Same extras again, sent to WorkattendanceReasonList for the late cells.
	 */
	private void startReasonActivity(int type, int count, int index) {
		Intent intent = new Intent(this, WorkattendanceReasonList.class);
		intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
		intent.putExtra("extra_workattendance_data", type);
		intent.putExtra("serverid", serverId);
		intent.putExtra("date", date);
		intent.putExtra("wrk_index", index);
		intent.putExtra("gid", groupId);
		String address = "";
		if ((signList != null) && (signList.get(0) != null)) {
			address = signList.get(0).label;
			intent.putExtra("is_twice", signList.get(0).signMode == 1);
		}
		intent.putExtra("original_address", address);
		intent.putExtra("wrk_num", count);
		intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
		startActivity(intent);
	}
	
	/**
	 * Adds worktype, the PB_WaType ordinal chosen in onClick, to the shared extras.
	 */
	private void startNoBoundReasonActivity(int type, int count, int index, int worktype) {
		Intent intent = new Intent(this, WorkattendanceNoBoundReasonList.class);
		intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
		intent.putExtra("extra_workattendance_data", type);
		intent.putExtra("serverid", serverId);
		intent.putExtra("date", date);
		intent.putExtra("wrk_index", index);
		intent.putExtra("worktype", worktype);
		intent.putExtra("gid", groupId);
		String address = "";
		if ((signList != null) && (signList.get(0) != null)) {
			address = signList.get(0).label;
			intent.putExtra("is_twice", signList.get(0).signMode == 1);
		}
		intent.putExtra("original_address", address);
		intent.putExtra("wrk_num", count);
		intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
		startActivity(intent);
	}

	/**
	 * Returns the first item's positions, or a new empty list when it has none, so the
	 * more_address_list extra is never null.
	 */
	private ArrayList<WaPosition> getMoreAddressList() {
		return CollectionUtils.isNotEmpty(signList.get(0).positions) ? (ArrayList<WaPosition>) signList.get(0).positions : new ArrayList<WaPosition>();
	}

	/**
	 * Keeps its own sorted copy of the items. setItems ignores null, so a null list leaves the
	 * previous rows in place.
	 */
	private class DetailAdapter extends BaseAdapter {
		private ArrayList<WaTypeItem> items = new ArrayList<WaTypeItem>();
		private LayoutInflater inflater;

		public DetailAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setItems(List<WaTypeItem> items) {
			if (items != null) {
				this.items.clear();
				this.items.addAll(items);
				Collections.sort(this.items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			View view = null;
			WaTypeItem item = items.get(position);
			if (item != null && item.waType == PB_WaType.WA_BEGIN_WORK) {
				view = inflater.inflate(R.layout.twice_detail_item, null);
				viewHolder.onTimeBar = (ProgressBar) view
						.findViewById(R.id.on_time_bar);
				viewHolder.laterTimeBar = (ProgressBar) view
						.findViewById(R.id.later_time_bar);
				viewHolder.outLocationBar = (ProgressBar) view
						.findViewById(R.id.out_location_bar);
				viewHolder.noSignBar = (ProgressBar) view
						.findViewById(R.id.no_sign_bar);
				viewHolder.noBoundBar = (ProgressBar) view
						.findViewById(R.id.no_bound_bar);
			} else {
				view = inflater.inflate(R.layout.twice_detail_item_end, null);
				viewHolder.onTimeLine = view.findViewById(R.id.on_time_line);
				viewHolder.laterTimeLine = view.findViewById(R.id.later_time_line);
				viewHolder.outLocationLine = view.findViewById(R.id.out_location_line);
				viewHolder.noBoundLine = view.findViewById(R.id.no_bound_line);
			}
			viewHolder.dayTime = (TextView) view.findViewById(R.id.day_time);
			viewHolder.onTimeLayout = view.findViewById(R.id.on_time);
			viewHolder.laterTimeLayout = view.findViewById(R.id.later_time);
			viewHolder.outLocationLayout = view.findViewById(R.id.out_location);
			viewHolder.noSignLayout = view.findViewById(R.id.no_sign);
			viewHolder.noBoundLayout = view.findViewById(R.id.no_bound);
			viewHolder.onTimeArrow = view.findViewById(R.id.on_time_arrow);
			viewHolder.laterTimeArrow = view.findViewById(R.id.later_time_arrow);
			viewHolder.outLocationArrow = view.findViewById(R.id.out_location_arrow);
			viewHolder.noSignArrow = view.findViewById(R.id.no_sign_arrow);
			viewHolder.noBoundArrow = view.findViewById(R.id.no_bound_arrow);
			viewHolder.onTimeTitle = (TextView) view.findViewById(R.id.on_time_title);
			viewHolder.laterTimeTitle = (TextView) view.findViewById(R.id.later_time_title);
			viewHolder.outLocationTitle = (TextView) view.findViewById(R.id.out_location_title);
			viewHolder.noSignTitle = (TextView) view.findViewById(R.id.no_sign_title);
			viewHolder.noBoundTitle = (TextView) view.findViewById(R.id.no_bound_title);
			viewHolder.onTimeText = (TextView) view.findViewById(R.id.txt_on_time);
			viewHolder.laterTimeText = (TextView) view.findViewById(R.id.txt_later_time);
			viewHolder.outLocationText = (TextView) view.findViewById(R.id.txt_out_location);
			viewHolder.noSignText = (TextView) view.findViewById(R.id.txt_no_sign);
			viewHolder.noBoundText = (TextView) view.findViewById(R.id.txt_no_bound);
			view.setTag(viewHolder);
			if (item != null) {
				// The chosen string array must have at least five entries, read in the fixed order
				// on time, late, outside, not signed and out of bound.
				String[] titles = getResources()
						.getStringArray(item.waType == PB_WaType.WA_BEGIN_WORK
								? R.array.sign_on_detail
								: R.array.sign_off_detail);
				viewHolder.onTimeTitle.setText(titles[0]);
				viewHolder.laterTimeTitle.setText(titles[1]);
				viewHolder.outLocationTitle.setText(titles[2]);
				viewHolder.noSignTitle.setText(titles[3]);
				viewHolder.noBoundTitle.setText(titles[4]);

				int onTimeSize = item.onTimeCount;
				setViewAlpha(onTimeSize, viewHolder.onTimeArrow);
				viewHolder.onTimeText.setText(onTimeSize + getString(R.string.people));
				// totalSize sums the five counts shown in the row and is the denominator of every
				// progress bar. For example, counts 6, 2, 1, 1, 0 give a total of 10, so on time
				// fills a 6/10 share.
				int totalSize = 0 + onTimeSize;
				int laterSize = item.waType == PB_WaType.WA_BEGIN_WORK ? item.beginLaterCount
						: item.endLaterCount;
				setViewAlpha(laterSize, viewHolder.laterTimeArrow);
				viewHolder.laterTimeText.setText(laterSize + getString(R.string.people));
				totalSize += laterSize;
				int outSize = item.outsideCount;
				setViewAlpha(outSize, viewHolder.outLocationArrow);
				viewHolder.outLocationText.setText(outSize + getString(R.string.people));
				totalSize += outSize;
				// A disabled item counts as 0 not signed in both the text and the total.
				int noSignSize = item.enabled ? item.noSignCount : 0;
				setViewAlpha(noSignSize, viewHolder.noSignArrow);
				viewHolder.noSignText.setText(noSignSize + getString(R.string.people));
				totalSize += noSignSize;
				int noBoundSize = item.noBoundCount;
				setViewAlpha(noBoundSize, viewHolder.noBoundArrow);
				viewHolder.noBoundText.setText(noBoundSize + getString(R.string.people));
				totalSize += noBoundSize;
				// The out-of-bound row stays visible whenever bounding is enabled, and also when
				// the feature is off but some people are still counted. The divider exists only in
				// the end layout, hence the null checks.
				if(boundStatus == PB_WaBoundStatus.WA_BOUND_STATUS_ENABLE.ordinal() || noBoundSize > 0){
					viewHolder.noBoundLayout.setVisibility(View.VISIBLE);
					if(viewHolder.noBoundLine != null){
						viewHolder.noBoundLine.setVisibility(View.VISIBLE);
					}
				}else{
					if(viewHolder.noBoundLine != null){
						viewHolder.noBoundLine.setVisibility(View.GONE);
					}
					viewHolder.noBoundLayout.setVisibility(View.GONE);
				}
				
				String calendar = TimeUtils.formatTime(item.timestamp);
				String dateString = "";
				// The top margin is reset to 0 on every call and raised to 33dp only for a later
				// begin-work slot of a multi-slot day.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.dayTime.getLayoutParams();
				params.topMargin = (int)DensityUtils.dpToPx(getResources(), 0);
				if (item.waType == PB_WaType.WA_BEGIN_WORK) {
					viewHolder.onTimeBar.setVisibility(View.VISIBLE);
					viewHolder.laterTimeBar.setVisibility(View.VISIBLE);
					viewHolder.outLocationBar.setVisibility(View.VISIBLE);
					viewHolder.noSignBar.setVisibility(View.VISIBLE);
					viewHolder.noBoundBar.setVisibility(View.VISIBLE);
					viewHolder.onTimeBar
							.setProgressDrawable(createProgressDrawable(
									onTimeSize, totalSize, 0xff83cf10));
					viewHolder.laterTimeBar
							.setProgressDrawable(createProgressDrawable(
									laterSize, totalSize, 0xffff6600));
					viewHolder.outLocationBar
							.setProgressDrawable(createProgressDrawable(
									outSize, totalSize, 0xff00aaff));
					viewHolder.noSignBar
							.setProgressDrawable(createProgressDrawable(
									noSignSize, totalSize, 0xffff9f00));
					viewHolder.noBoundBar
							.setProgressDrawable(createProgressDrawable(
									noBoundSize, totalSize, 0xffff9f00));
				} else {
					viewHolder.onTimeLine.setVisibility(View.VISIBLE);
					viewHolder.laterTimeLine.setVisibility(View.VISIBLE);
					viewHolder.outLocationLine.setVisibility(View.VISIBLE);
					viewHolder.noBoundLine.setVisibility(View.VISIBLE);
				}

				// signMode 0 labels the row as a plain on or off work sign. Otherwise workIndex 0
				// takes the mor_ strings and any other index takes the noon_ strings. The
				// formatted timestamp is appended after a space when it is not empty.
				if (item.signMode == 0) {
					String beginOrend = item.waType == PB_WaType.WA_BEGIN_WORK ? getString(R.string.on_work)
							: getString(R.string.off_work);
					dateString = beginOrend;
				} else {
					if(item.workIndex == 0){
						String beginOrend1 = item.waType == PB_WaType.WA_BEGIN_WORK ? getString(R.string.mor_on_work)
								: getString(R.string.mor_off_work);
						dateString = beginOrend1;
					}else{
						if(item.waType == PB_WaType.WA_BEGIN_WORK)
							params.topMargin = (int)DensityUtils.dpToPx(getResources(), 33);
						String beginOrend1 = item.waType == PB_WaType.WA_BEGIN_WORK ? getString(R.string.noon_on_work)
								: getString(R.string.noon_off_work);
						dateString = beginOrend1;						
					}
				}
				dateString = !TextUtils.isEmpty(calendar) ? dateString + " "
						+ calendar : dateString;
				viewHolder.dayTime.setText(dateString);
			}
			// The position tag is what onClick uses to index signList, and the activity handles
			// all five cell clicks.
			viewHolder.onTimeLayout.setTag(position);
			viewHolder.laterTimeLayout.setTag(position);
			viewHolder.outLocationLayout.setTag(position);
			viewHolder.noSignLayout.setTag(position);
			viewHolder.noBoundLayout.setTag(position);
			viewHolder.onTimeLayout.setOnClickListener(WorkAttendanceDetailActivity.this);
			viewHolder.laterTimeLayout.setOnClickListener(WorkAttendanceDetailActivity.this);
			viewHolder.outLocationLayout.setOnClickListener(WorkAttendanceDetailActivity.this);
			viewHolder.noSignLayout.setOnClickListener(WorkAttendanceDetailActivity.this);
			viewHolder.noBoundLayout.setOnClickListener(WorkAttendanceDetailActivity.this);
			return view;
		}

	}

	/**
	 * Holds views for both row layouts. Line views are set only for end rows and progress bars
	 * only for begin-work rows.
	 */
	private class ViewHolder {
		public TextView dayTime;
		public View onTimeLayout;
		public View laterTimeLayout;
		public View outLocationLayout;
		public View noSignLayout;
		public View noBoundLayout;
		public View onTimeArrow;
		public View laterTimeArrow;
		public View outLocationArrow;
		public View noSignArrow;
		public View noBoundArrow;
		public View onTimeLine;
		public View laterTimeLine;
		public View outLocationLine;
		public View noBoundLine;
		public ProgressBar onTimeBar;
		public ProgressBar laterTimeBar;
		public ProgressBar outLocationBar;
		public ProgressBar noSignBar;
		public ProgressBar noBoundBar;
		public TextView onTimeTitle;
		public TextView laterTimeTitle;
		public TextView outLocationTitle;
		public TextView noSignTitle;
		public TextView noBoundTitle;
		public TextView onTimeText;
		public TextView laterTimeText;
		public TextView outLocationText;
		public TextView noSignText;
		public TextView noBoundText;
	}

	/**
	 * Shows a zero count as a half-transparent arrow and any positive count at full opacity. It
	 * acts only above Honeycomb, and any exception from setAlpha is swallowed.
	 */
	private void setViewAlpha(int size, View view) {
		try {
			if (view != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				view.setAlpha(size > 0 ? 1f : 0.5f);
			}
		} catch (Exception e) {
			//do nothing...
		}
	}

	/**
	 * The setInset argument is derived from the count's share. It is at least 20% of the usable
	 * width and at most full, except that a zero count or zero total gives screenWidth. Example
	 * with a usable width of 1000 and full of 964: a share of 3/4 gives 250, 9/10 gives 100 and is
	 * raised to the floor of 200, and 1/100 gives 990 and is capped at 964.
	 */
	private Drawable createProgressDrawable(int cnt, int total, int fillColor) {
		int without = (screenWidth - (int) DensityUtils.dpToPx(getResources(), 34));
		int full = without - (int) DensityUtils.dpToPx(getResources(), 12);
		int cron = (int) (without * 0.2);
		// A zero count or zero total skips the division by zero and uses screenWidth, which passes
		// through the check below unchanged because it is not below screenWidth.
		int value = total <= 0 || cnt <=0 ? screenWidth : (int) (without * (1 - cnt
				/ (total * 1.0f)));
		if (value < 0 || value > cron) {
			if (value >= full && value < screenWidth)
				cron = full;
			else
				cron = value;
		}
		ProgressDrawable.Builder builder = new ProgressDrawable.Builder();
		builder.setColors(0xffeeeeee, fillColor).setRadius(30.0f, 30.0f).setInset(1, cron);
		return builder.build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker result reloads only when the chosen group differs from the one shown. A null
		// choice reloads without a filter.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1000:
				final DepartChooseGroup department = data.getParcelableExtra("choose_depart");
				if(department == null || department.groupId != groupId){
					loadData(department);	
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	/**
	 * Orders non-null departments before null ones and larger memberCount before smaller, so a
	 * department list of 3, 10 and 5 members sorts to 10, 5, 3. Equal counts compare as 0, which
	 * leaves their order unchanged because Collections.sort is stable.
	 */
	private class DepartComparator implements
			Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			DepartChooseGroup lhsDepart = (DepartChooseGroup) lhs;
			DepartChooseGroup rhsDepart = (DepartChooseGroup) rhs;
			return compareDepart(lhsDepart, rhsDepart);
		}

		public int compareDepart(DepartChooseGroup lhsDepart,
				DepartChooseGroup rhsDepart) {
			int result = -1;
			if (lhsDepart == null && rhsDepart != null) {
				result = 1;
			} else if (rhsDepart == null && lhsDepart != null) {
				result = -1;
			} else if (lhsDepart == null && rhsDepart == null) {
				result = 0;
			} else if(lhsDepart.memberCount == rhsDepart.memberCount){
				result = 0;
			}else if(lhsDepart.memberCount > rhsDepart.memberCount){
				result = -1;
			}else if(lhsDepart.memberCount <= rhsDepart.memberCount){
				result = 1;
			}
			return result;
		}
	}
}
