/*
 * Shows one attendance statistic's list of people, chosen by the integer signType from the
 * launching intent, and loads it in pages through AttendanceDataLoader. onCreate reads the intent
 * extras, builds the views and starts the first loadMore. Pull-up calls loadMore and pull-down
 * calls refreshData, and each has its own in-flight flag. Types 3 and 7 hide the tabs; the other
 * types show two tabs that page the same statistic in clockwise or anticlockwise order, each with
 * its own list (leftData, rightData) and end flag, while the shared adapter holds a copy of the
 * checked tab's rows. Tapping a row opens the map for types 0 and 4, or the reason screen for
 * types 1, 2, 5 and 6.
 */
package com.garsadex.pocket.workattendance.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.map.MapActivity;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaStatNotSignKey;
import com.garsadex.pocket.protobuf.PB_WaStatOrderType;
import com.garsadex.pocket.protobuf.PB_WaStatSignKey;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SignQueryParams;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计各个签到的List
 */
@SuppressLint("SimpleDateFormat")
public class WorkAttendanceDetailSignActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Pull-to-refresh wrapper; listView is its refreshable view, and its pull-down and pull-up
	 * callbacks drive refreshData and loadMore.
	 */
	private PullListView pullListView;
	protected ImageWorker imageLoader;
	private RadioButton leftButton, rightButton;
	private RadioGroup tabGroup;
	private CusListView listView;
	private TitleBar titleBar;
	private SignAdapter adapter;
	/**
	 * Index into R.array.sign_statue for the title. It also picks the query params, the key kind
	 * (3 and 7 use the not-sign key), the row layout and the click action.
	 */
	private int signType = 0;
	/**
	 * Group ids sent with every query. It holds the intent's gid only when that gid is positive;
	 * otherwise it stays empty.
	 */
	private List<Long> gids = new ArrayList<Long>();
	/**
	 * Set while a refreshData request is in flight; another pull-down during that time does
	 * nothing.
	 */
	private boolean loadingDown = false;
	/**
	 * Same guard for loadMore. A call made while it is set returns without sending a request,
	 * which is why a dropped first load is retried at the end of the callback.
	 */
	private boolean loadingUp = false;
	private View titleContainer;
	/**
	 * Read from the intent with -1 as the default and sent with every query; it is also passed on
	 * to the reason screen.
	 */
	private long serverId;
	private long date;
	private boolean showArrow = true;
	private String originalAddress;
	/**
	 * Extra addresses from the intent, passed unchanged to the map screen together with
	 * originalAddress.
	 */
	private ArrayList<WaPosition> addressList;
	private int wrkNum;
	/**
	 * Rows loaded for the left (clockwise) tab. The adapter gets a copy of them only while that
	 * tab is checked.
	 */
	private List<WorkAttendanceSumSignResponse> leftData = new ArrayList<WorkAttendanceSumSignResponse>();
	private List<WorkAttendanceSumSignResponse> rightData = new ArrayList<WorkAttendanceSumSignResponse>();
	/**
	 * Sent as index in every query key. When isTwice is set, it also picks the title prefix: 0
	 * gives morning, any other value gives afternoon.
	 */
	private int wrkIndex;
	/**
	 * Set by loadMore when a left-tab page comes back short; the tab listener reads it to keep
	 * loading turned off for that tab.
	 */
	private boolean leftEnd = false;
	private boolean rightEnd = false;
	private boolean isTwice;
	/**
	 * Read from the extra named by WorkAttendanceRecordActivity.extraDeleted; forwarded to every
	 * load and to the reason screen.
	 */
	private boolean isFromRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_attendance_sign);
		isFromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
		initImageLoader();
		initViews();
		showLoading(R.string.load_now);
		// Runs after initViews because loadMore reads adapter, leftButton and signType, which are
		// all set there.
		loadMore();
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
		// Unpauses the image loader each time the activity returns to the front, so the row
		// avatars in getView can load.
		imageLoader.setPaused(false);
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {
		titleBar = TitleBar.create(this, this, this, this, R.string.manager, this, ImageButton.class,
				Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER);
		tabGroup = (RadioGroup) findViewById(R.id.sign_list_radio_tabs);
		leftButton = (RadioButton) findViewById(R.id.radio_left_button);
		rightButton = (RadioButton) findViewById(R.id.radio_right_button);
		pullListView = (PullListView) findViewById(R.id.pull);
		listView = (CusListView) pullListView.getRefreshableView();
		titleContainer = findViewById(R.id.title_container);

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});

		wrkNum = getIntent().getIntExtra("wrk_num", 0);

		// For example, a wrk_num of 12 gives "(12)", which is appended to the title.
		String countStr = "(" + wrkNum + ")";

		signType = getIntent().getIntExtra("extra_workattendance_data", 0);

		serverId = getIntent().getLongExtra("serverid", -1);

		date = getIntent().getLongExtra("date", -1);

		originalAddress = getIntent().getStringExtra("original_address");

		this.wrkIndex = getIntent().getIntExtra("wrk_index", 0);

		addressList = getIntent().getParcelableArrayListExtra("more_address_list");

		long gid = getIntent().getLongExtra("gid", -1);
		// A missing gid arrives as -1, and 0 is skipped as well, so gids is then sent empty.
		if (gid > 0) {
			gids.add(gid);
		}
		isTwice = getIntent().getBooleanExtra("is_twice", false);

		adapter = new SignAdapter(this);

		// The check is set before the tab listener is attached below, so it does not trigger a tab
		// switch or a load.
		leftButton.setChecked(true);

		// Example: isTwice true, wrkIndex 1, signType 2 and wrk_num 5 give the afternoon string +
		// sign_statue[2] + "(5)". Without isTwice the prefix is empty.
		String seprator = isTwice ? (wrkIndex == 0 ? getString(R.string.morning) : getString(R.string.afternoon)) : "";

		titleBar.setCenterTextValue(seprator + getResources().getStringArray(R.array.sign_statue)[signType]
				+ countStr);

		// Types 3 and 7 have no tabs, so their results go straight into the adapter rather than
		// into leftData or rightData.
		if (signType == 3 || signType == 7) {
			tabGroup.setVisibility(View.GONE);
		}

		// Types 3 and 7 match neither this test nor the next, so their rows get no click listener.
		if (signType == 0 || signType == 4) {
			listView.setOnItemClickListener(this);
			titleContainer.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
		}

		if (signType == 1 || signType == 2 || signType == 5 || signType == 6) {
			listView.setOnItemClickListener(this);
			titleContainer.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
		}

		listView.setAdapter(adapter);
		// Scroll loading starts off; the tab listener turns it on for a tab that has not reached
		// its end.
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setScrollLoadEnabled(false);
		pullListView.setLastUpdatedNow();

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Swaps the adapter to the newly checked tab's saved rows and sets pull/scroll
				// loading from that tab's end flag.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radio_right_button:
					adapter.setData(rightData);
					if (rightEnd) {
						WorkAttendanceDetailSignActivity.this.pullListView.setPullLoadEnabled(false);
						WorkAttendanceDetailSignActivity.this.pullListView.setScrollLoadEnabled(false);
					} else {
						WorkAttendanceDetailSignActivity.this.pullListView.setPullLoadEnabled(true);
						WorkAttendanceDetailSignActivity.this.pullListView.setScrollLoadEnabled(true);
					}
					break;

				case R.id.radio_left_button:
					adapter.setData(leftData);
					if (leftEnd) {
						WorkAttendanceDetailSignActivity.this.pullListView.setPullLoadEnabled(false);
						WorkAttendanceDetailSignActivity.this.pullListView.setScrollLoadEnabled(false);
					} else {
						WorkAttendanceDetailSignActivity.this.pullListView.setPullLoadEnabled(true);
						WorkAttendanceDetailSignActivity.this.pullListView.setScrollLoadEnabled(true);
					}
					break;
				}
				// A tab that has never loaded starts its first page. If a loadMore is already
				// running, this call does nothing, and that request's callback retries.
				if (adapter.getData().size() == 0) {
					loadMore();
				}
			}
		});
	}

	protected void initImageLoader() {
		// imageLoader must exist before getView runs; onCreate calls this before initViews sets
		// the adapter.
		imageLoader = new ImageWorker2(this).getImageFetcher();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button closes the screen.
		case R.id.view_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (signType == 0 || signType == 4) {
			WorkAttendanceSumSignResponse item = adapter.getData().get(position);

			// A blank address, or the literal text "null", is sent as a single space. This keeps
			// the "lng,lat,address" string, the order the map reads, at three fields.
			String realAddress = " ";
			if (!TextUtils.isEmpty(item.address) && !item.address.equals("null")) {
				realAddress = item.address;
			}

			// Example: longitude 116.3, latitude 39.9 and address "null" give "116.3,39.9, ".
			String realLocation = item.longitude + "," + item.latitude + "," + realAddress;

			// Type 0 opens the map as a sign-on and type 4 as a sign-off, next to the original
			// address and the extra addresses.
			AppRouter.MiscIntents.startMapWorkflowLocation(this,
					signType == 0 ? MapActivity.SignType.SIGN_ON : MapActivity.SignType.SIGN_OFF,
					originalAddress, addressList, realLocation);
		} else {
			// Only types 1, 2, 5 and 6 reach this branch, because 0 and 4 are handled above and 3
			// and 7 have no click listener.
			Intent intent = new Intent(this, WorkAttendanceReasonActivity.class);
			intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, isFromRecord);
			intent.putExtra("serverid", serverId);
			// The tapped row supplies the pid (its id), the date (its signTime) and the contact.
			intent.putExtra("pid", adapter.getData().get(position).id);
			intent.putExtra("date", adapter.getData().get(position).signTime);
			intent.putExtra("contact", adapter.getData().get(position).contact);
			intent.putExtra("original_address", originalAddress);
			// worktype is 0 for types 1 and 2 and 1 for types 5 and 6.
			if (signType == 1 || signType == 2) {
				intent.putExtra("worktype", 0);
			}
			if (signType == 5 || signType == 6) {
				intent.putExtra("worktype", 1);
			}
			startActivity(intent);
		}
	}

	/**
	 * Keeps its own list. setData and appendData copy references from the list they are given, so
	 * later changes to leftData or rightData appear only after another setData.
	 */
	private class SignAdapter extends BaseAdapter {
		private List<WorkAttendanceSumSignResponse> items = new ArrayList<WorkAttendanceSumSignResponse>();
		private LayoutInflater layoutInflater;

		public SignAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Adds the rows after the current ones; null adds nothing, but the list is still notified.
		 * loadMore uses it only when the tabs are hidden.
		 */
		public void appendData(List<WorkAttendanceSumSignResponse> data) {
			if (data != null) {
				items.addAll(data);
			}
			notifyDataSetChanged();
		}

		/**
		 * Replaces all rows; null leaves the adapter empty.
		 */
		public void setData(List<WorkAttendanceSumSignResponse> data) {
			items.clear();
			if (data != null) {
				items.addAll(data);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Returns the live list. The paging code reads its size and its last row to build the next
		 * query.
		 */
		public List<WorkAttendanceSumSignResponse> getData() {
			return items;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;

			// Inflates a row only when there is no view to recycle, and caches its child views in
			// a ViewHolder tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.workattendance_sum_sign_item, null);
				vh.headIcon = (ImageView) convertView.findViewById(R.id.item_head);
				vh.detailView = (TextView) convertView.findViewById(R.id.item_detail);
				vh.nameView = (TextView) convertView.findViewById(R.id.item_name);
				vh.timeView = (TextView) convertView.findViewById(R.id.item_time);
				vh.arrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Contact c = items.get(position).contact;

			if (null != c) {
				// A deleted contact hides its row's view. The else branch resets the view to
				// VISIBLE because recycled views keep their previous visibility.
				if (c.isDelete == IsDelete.YES) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
					PictureInfo pikContactSmall = PictureInfo.newContactSmall(c.getThumbLabel());
					imageLoader.displayImage(pikContactSmall, c.name, vh.headIcon);
					// The contact's server id is stored on the avatar so the click listener below
					// can open that person.
					vh.headIcon.setTag(Long.valueOf(c.getServerId()));
					vh.nameView.setText(c.name);
					vh.detailView.setText(AttendanceUtils.getDeptPost(c));

					// Only the types that use the not-sign key pass the avatar and contact to
					// AttendanceUtils.applyHeadTag.
					if (7 == WorkAttendanceDetailSignActivity.this.signType
							|| 3 == WorkAttendanceDetailSignActivity.this.signType) {
						AttendanceUtils.applyHeadTag(vh.headIcon, c);
					}
				}
			} else {
				// 如果未签到的人员有注销或者被删除了，将头像重置为默认头像
				Bitmap defaultBitmap = BitmapUtils.decodeResource(getResources(), R.drawable.ic_user_default);
				vh.headIcon.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(defaultBitmap));
				vh.detailView.setText("");
				vh.nameView.setText("");
			}

			// Types 0 and 4 show the sign time without an arrow; types 3 and 7 hide both; the
			// other types show the arrow and the time.
			if (signType == 4 || signType == 0
					|| signType == 3 || signType == 7) {
				vh.arrowView.setVisibility(View.GONE);
				if (signType == 0 || signType == 4) {
					vh.timeView.setVisibility(View.VISIBLE);
					String text = TimeUtils.formatTime(items.get(position).signTime);
					vh.timeView.setText(text);
				} else {
					// For types 3 and 7 the time view is hidden in both branches.
					if (items.get(position).isOffline && showArrow) {
						// TODO 设置线下的标志
						vh.timeView.setVisibility(View.GONE);
					} else {
						vh.timeView.setVisibility(View.GONE);
					}
				}
			} else {
				vh.arrowView.setVisibility(View.VISIBLE);
				String text = TimeUtils.formatTime(items.get(position).signTime);
				vh.timeView.setText(text);
			}

			// Reads the tag when clicked, not when bound, so it opens whichever id the recycled
			// avatar holds at that moment; a null tag opens -1.
			vh.headIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						long id = (Long) v.getTag();
						RosterNavigator.openPersonDetail(WorkAttendanceDetailSignActivity.this, id);

					} else {
						RosterNavigator.openPersonDetail(WorkAttendanceDetailSignActivity.this, -1L);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView headIcon;
		public TextView nameView;
		public TextView detailView;
		public TextView timeView;
		public ImageView arrowView;
	}

	/**
	 * Reloads the checked tab from the start of the list. It asks for as many rows as the adapter
	 * currently holds, and the reply replaces that tab's rows instead of adding to them.
	 */
	public void refreshData() {
		if (!loadingDown) {
			loadingDown = true;
			// Gets the query type and the stat key for this signType from AttendanceUtils.
			final SignQueryParams params = AttendanceUtils.getSignQueryParams(signType);

			PB_WaType type = params.type;
			PB_WaStatSignKey statKey = params.statKey;
			final PB_WaStatNotSignKey notStatKey = new PB_WaStatNotSignKey();
			// only sent for the types 3 and 7
			PB_WaStatNotSignKey queryNotSignKey = null;

			// Types 3 and 7 send only the not-sign key, starting at pid 0; statKey is set to null
			// so that only one key goes out.
			if (signType == 3 || signType == 7) {
				notStatKey.count = adapter.getData().size();
				notStatKey.pid = 0L;
				notStatKey.index = wrkIndex;

				statKey = null;
				queryNotSignKey = notStatKey;
			} else {
				// Example: with 60 rows shown, the request asks for 60 rows from order_id 0, in
				// the order of the checked tab. With an empty adapter the count sent is 0.
				statKey.count = adapter.getData().size();
				statKey.order_type = leftButton.isChecked() ? PB_WaStatOrderType.WA_CLOCK_WISE
						: PB_WaStatOrderType.WA_ANTICLOCK_WISE;
				statKey.order_id = 0l;
				statKey.index = wrkIndex;
			}

			// Records the tab that was checked when the request was sent, because the user can
			// switch tabs before the reply arrives.
			final boolean isLeft = leftButton.isChecked();

			AttendanceDataLoader.loadSignData(serverId, date, gids, type, statKey, queryNotSignKey, isFromRecord,
					new Callback() {

						@Override
						public <T> void deliver(final Callback.CallbackInfo<T> info) {
							ActivityUtils.postSafely(WorkAttendanceDetailSignActivity.this, new Runnable() {

								@Override
								public void run() {
									pullListView.setLastUpdatedNow();
									// Pull-down is turned back on whether the request failed or
									// not.
									WorkAttendanceDetailSignActivity.this.pullListView.setPullRefreshEnabled(true);
									if (info.error) {
										Toast.makeText(WorkAttendanceDetailSignActivity.this, R.string.data_error,
												Toast.LENGTH_SHORT).show();
									} else {
										@SuppressWarnings("unchecked")
										ArrayList<WorkAttendanceSumSignResponse> resultList = (ArrayList<WorkAttendanceSumSignResponse>) info.dataList;
										// A refresh replaces, rather than extends, the list for
										// the tab captured in isLeft; the adapter and paging
										// change only while that tab is still the one shown.
										final boolean shown = isLeft == leftButton.isChecked();
										// The tabs are visible for every type except 3 and 7.
										if (WorkAttendanceDetailSignActivity.this.tabGroup.getVisibility() == View.VISIBLE) {
											if (isLeft) {
												leftData.clear();
												leftData.addAll(resultList);
												if (shown) {
													adapter.setData(leftData);
												}
											} else {
												rightData.clear();
												rightData.addAll(resultList);
												if (shown) {
													adapter.setData(rightData);
												}
											}
										} else {
											adapter.setData(resultList);
										}
										// Only the pull views are turned off here; leftEnd and
										// rightEnd are set by loadMore alone.
										if (shown && resultList.size() < 30) {
											WorkAttendanceDetailSignActivity.this.pullListView.setPullLoadEnabled(false);
											WorkAttendanceDetailSignActivity.this.pullListView
													.setScrollLoadEnabled(false);
										}
									}
									// Completes the pull-down and clears the guard on both the
									// error path and the success path, so the next pull-down can
									// run.
									WorkAttendanceDetailSignActivity.this.pullListView.onPullDownRefreshComplete();
									loadingDown = false;
								}
							});
						}
					});
		}
	}

	/**
	 * Requests the next 30 rows after the last row the adapter holds, and adds them to the tab
	 * that was checked when the request was sent.
	 */
	public void loadMore() {
		if (!loadingUp) {
			loadingUp = true;

			final SignQueryParams params = AttendanceUtils.getSignQueryParams(signType);

			PB_WaType type = params.type;
			PB_WaStatSignKey statKey = params.statKey;
			final PB_WaStatNotSignKey notStatKey = new PB_WaStatNotSignKey();
			// only sent for the types 3 and 7
			PB_WaStatNotSignKey queryNotSignKey = null;

			if (signType == 3 || signType == 7) {
				// Types 3 and 7 page by the last row's id sent as pid. Example: 30 rows whose last
				// id is 812 request 30 more with pid 812; an empty list starts from 0.
				long lastId = 0;
				if (adapter.getData() != null && adapter.getData().size() > 0) {
					lastId = (adapter.getData()).get(adapter.getData().size() - 1).id;
				}
				notStatKey.count = 30;
				notStatKey.pid = lastId;
				notStatKey.index = wrkIndex;

				statKey = null;
				queryNotSignKey = notStatKey;
			} else {
				// The other types page by the last row's recordTime sent as order_id, which is 0
				// for the first page.
				long orderId = 0;

				if (adapter.getData() != null && adapter.getData().size() > 0) {
					orderId = (adapter.getData()).get(adapter.getData().size() - 1).recordTime;
				}
				statKey.order_type = leftButton.isChecked() ? PB_WaStatOrderType.WA_CLOCK_WISE
						: PB_WaStatOrderType.WA_ANTICLOCK_WISE;
				statKey.count = 30;
				statKey.order_id = orderId;
				statKey.index = wrkIndex;
				// NOTE 爱盖谁盖谁,反正if代码是白写的...
				if (statKey != null) {
					// Only load-more requests set the valid bound type; refreshData sends the key
					// without setting bound_type.
					statKey.bound_type = PB_WaSignBoundType.WA_BOUND_VALID;
				}
			}

			// Records the tab the request is for, so the reply fills that tab's list even if the
			// user has switched tabs since.
			final boolean isLeft = leftButton.isChecked();

			AttendanceDataLoader.loadSignData(serverId, date, gids, type, statKey, queryNotSignKey, isFromRecord,
					new Callback() {

						@Override
						public <T> void deliver(final Callback.CallbackInfo<T> info) {
							if (WorkAttendanceDetailSignActivity.this != null
									&& !WorkAttendanceDetailSignActivity.this.isFinishing()) {
								ActivityUtils.postSafely(WorkAttendanceDetailSignActivity.this, new Runnable() {

									@Override
									public void run() {
										// Checked again inside the posted task, because the
										// activity can finish between the post and the run.
										if (WorkAttendanceDetailSignActivity.this.isFinishing()
												|| WorkAttendanceDetailSignActivity.this.isActivityDestroyed()) {
											return;
										}
										onRefresh();
										// The adapter and paging are the shown tab's: a result for
										// the other tab only fills that tab's list.
										final boolean shown = isLeft == leftButton.isChecked();
										if (shown) {
											// Pull-load is turned on again before the result is
											// checked; a short page below turns it off.
											pullListView.setPullLoadEnabled(true);
										}

										if (info.error) {
											Toast.makeText(WorkAttendanceDetailSignActivity.this, R.string.data_error,
													Toast.LENGTH_SHORT).show();
										} else {
											@SuppressWarnings("unchecked")
											ArrayList<WorkAttendanceSumSignResponse> resultList = (ArrayList<WorkAttendanceSumSignResponse>) info.dataList;
											// When the tabs are visible, results go into leftData
											// or rightData and the adapter, while that tab is shown,
											// is reloaded from that list, so switching tabs shows
											// each tab's accumulated rows. When the tabs are hidden (types 3 and 7), rows
											// go straight into the adapter.
											if (WorkAttendanceDetailSignActivity.this.tabGroup.getVisibility() == View.VISIBLE) {
												if (isLeft) {
													leftData.addAll(resultList);
													if (shown) {
														adapter.setData(leftData);
													}
												} else {
													rightData.addAll(resultList);
													if (shown) {
														adapter.setData(rightData);
													}
												}
											} else {
												// With no tabs, each page is added after the rows
												// the adapter already holds.
												adapter.appendData(resultList);
											}
											// A short page, one with fewer than 30 rows, marks
											// that tab as finished and turns off further loading.
											// This matches the count of 30 in the request. Pull-load
											// is turned back on above first, so a full page keeps
											// paging possible.
											if (resultList.size() < 30) {
												if (isLeft) {
													leftEnd = true;
												} else {
													rightEnd = true;
												}
												if (shown) {
													pullListView.setPullLoadEnabled(false);
													pullListView.setScrollLoadEnabled(false);
												}
											}
										}
										// Completes the pull-up and clears the guard on both the
										// error path and the success path.
										pullListView.onPullUpRefreshComplete();
										loadingUp = false;
										// The shown tab's first load, dropped while this one ran.
										if (!shown && adapter.getData().size() == 0) {
											loadMore();
										}
									}
								});
							}
						}
					});
		}
	}
}
