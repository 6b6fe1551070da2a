/*
 * Shows a paged, month-sectioned list of leg-work copy-to records and lets the user open a
 * record's visit list or a month's statistics. onCreate runs a fixed order: the onBeforeInit hook,
 * title bar, list setup (which may set the admin flag), title-button refresh, the background
 * permission check, then the first load with cursor 0. Each later page is requested by pulling up,
 * using the last loaded record's id as the cursor. Fetched records are appended to the shared
 * items list, which the inner CopyToAdapter renders directly. Subclasses can change behaviour
 * through onBeforeInit and isSelfView.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.legwork.net.LegWorkRequester;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkOrder;
import com.garsadex.pocket.mine.activity.UnPermissionModifyHintActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 外勤抄送记录
 */
public class LegWrkCopyToActvity extends BaseUmengStatisActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Inner list of pullListView. Its header count is subtracted from click positions in
	 * onItemClick.
	 */
	protected ListView listView;

	// 是否有外勤管理权限
	protected boolean hasManagePermission = false;

	/**
	 * Renders the list object it is given, which is the activity's items list. Appends made by
	 * fetchRecords therefore show after notifyDataSetChanged, with no copy to refresh.
	 */
	public class CopyToAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<LegWorkOrder> records;

		public CopyToAdapter(Context c, List<LegWorkOrder> list) {
			context = c;
			inflater = LayoutInflater.from(c);
			records = list;

		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in items in onItemClick, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// A recycled row carries its ViewHolder in the tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(R.layout.view_item_copyto, parent, false);

				viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_copy_time);
				viewHolder.countText = (TextView) convertView.findViewById(R.id.txt_copy_person_number);

				viewHolder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.view_sticky_section_monthly);
				viewHolder.topLine = (ImageView) convertView.findViewById(R.id.img_top_line);
				// The header text is looked up inside the section layout, not in the whole row.
				viewHolder.headerText = (TextView) viewHolder.sectionLayout.findViewById(R.id.txt_header);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			LegWorkOrder legworkRecord = records.get(position);
			// The record id is formatted as a millisecond time. The same id drives the month
			// sections and the paging cursor.
			viewHolder.timeText.setText(TimeUtils.formatTime(legworkRecord.id, true));
			viewHolder.countText.setText(getString(R.string.number_legwrk, legworkRecord.type + ""));

			// Rows marked selected by onItemClick are drawn in grey so the user can see they were
			// opened.
			if (!legworkRecord.selected) {
				viewHolder.timeText.setTextColor(Color.parseColor("#000000"));
				viewHolder.countText.setTextColor(Color.parseColor("#999999"));
			} else {
				viewHolder.timeText.setTextColor(Color.parseColor("#cccccc"));
				viewHolder.countText.setTextColor(Color.parseColor("#cccccc"));
			}

			// Runs for every row, reused or new, so a recycled row never keeps the header
			// visibility of the record it showed before.
			bindSectionHeader(viewHolder, position);
			return convertView;
		}


		/**
		 * Shows a month header above a row when its month differs from the row above it. Example:
		 * rows dated June then May give the May row a header, while a second May row gets none.
		 */
		public void bindSectionHeader(ViewHolder viewHolder, int position) {
			
			final LegWorkOrder legworkRecord = records.get(position);
			
			Calendar curCalendar = Calendar.getInstance();
			curCalendar.setTimeZone(TimeUtils.getTimeZone());
			curCalendar.setTimeInMillis(legworkRecord.id);
			
			Calendar preCalendar = Calendar.getInstance();
			preCalendar.setTimeZone(TimeUtils.getTimeZone());
			
			// The first row has no row above it, so it is compared with the current time. If the
			// newest record falls in the current month, the first header is hidden.
			if (position == 0){
				preCalendar.setTimeInMillis(ApplicationUtils.getCurrentTime());
				
			}else{
				LegWorkOrder preLegwrk = records.get(position - 1);
				preCalendar.setTimeInMillis(preLegwrk.id);
			}
	        
	        // Only the month field of the two calendars is compared, not the year.
	        if (curCalendar.get(Calendar.MONTH) != preCalendar.get(Calendar.MONTH)) {
	        	
	        	viewHolder.sectionLayout.setVisibility(View.VISIBLE);
	        	viewHolder.topLine.setVisibility(View.VISIBLE);
	        	
	        } else {
	        	viewHolder.sectionLayout.setVisibility(View.GONE);
	        	viewHolder.topLine.setVisibility(View.GONE);
	        }

	        
	        int curYear = curCalendar.get(Calendar.YEAR);
	        Calendar curTime = Calendar.getInstance();
	        curTime.setTimeZone(TimeUtils.getTimeZone());
	        curTime.setTimeInMillis(ApplicationUtils.getCurrentTime());
	        int curTimeYear = curTime.get(Calendar.YEAR);
	        
	        String date;
	        // The year is added to the header only for records outside the current year. With now
	        // in 2024, a 2023 record uses the month-year format and a 2024 record uses the
	        // month-only format.
	        if (curYear != curTimeYear){
	        	date =  TimeUtils.formatTime(curCalendar.getTimeInMillis(), 
	        			getString(R.string.date_format_month_year),  TimeUtils.getTimeZone());
	        } else{
	        	date = TimeUtils.formatTime(curCalendar.getTimeInMillis(), 
	        			getString(R.string.date_format_month), TimeUtils.getTimeZone());
	        }
	        
	        // The listener is set again on every bind, so a recycled header opens statistics for
	        // the record now bound to it, not the earlier one.
	        viewHolder.sectionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AppRouter.LegworkIntents.startLegwrkStatistics(LegWrkCopyToActvity.this, legworkRecord.id, false);
				}

			});
	        
	        viewHolder.headerText.setText(getString(R.string.legwrk_section, date));
		}

		
		private class ViewHolder {
			TextView timeText;
			TextView countText;
			
			LinearLayout sectionLayout;
			ImageView topLine;
			TextView headerText;
		}
	}

	private FreePullListView pullListView;
	protected TextView noPermissionView;
	private TextView noDataView;
	private TitleBar titleBar;
	private TextView nullFreshView;

	/**
	 * 列表适配器及数据源
	 */
	protected CopyToAdapter adapter;
	protected List<LegWorkOrder> items;

	/**
	 * Setup order matters: initList creates the adapter and list views that updateTitleButtons,
	 * loadRecords and the banner all use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legwrk_copyto);

		onBeforeInit();
		initTitleBar();
		initList();

		updateTitleButtons();
		checkPermission();

		// A cursor of 0 asks for the first page and shows the progress dialog.
		loadRecords(0);
		
		
		// The exact class name is checked, so a subclass of this activity never adds the banner.
		if(this.getClass().getSimpleName().equals("LegWrkCopyToActvity")){
			AdvertBanner.showListAdvert(this, pullListView.getRefreshableView(), adapter, "mylooklegwork");
		}
	}

	/**
	 * Hook for subclasses that runs before any views are set up. It does nothing here.
	 */
	protected void onBeforeInit() {

	}


	protected void initTitleBar() {
		
		titleBar = TitleBar.create(this, this, this, this, R.string.record_could_scan, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, 
				TextView.class, R.string.want_more);
		
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_legwrk_mine_scan);
	}
	
	public void initList() {

		pullListView = (FreePullListView) findViewById(R.id.pull);
		// Only pull-up is enabled, so paging works by appending older pages and never by
		// refreshing from the top.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setPullLoadEnabled(true);

		listView = pullListView.getRefreshableView();
		listView.setSelector(new ColorDrawable(Color.parseColor("#ffffff")));
		noPermissionView = (TextView) findViewById(R.id.txt_no_permission);
		noDataView = (TextView) findViewById(R.id.txt_no_data);
		nullFreshView = (TextView) findViewById(R.id.txt_null_fresh);

		items = new ArrayList<LegWorkOrder>();
		adapter = new CopyToAdapter(this, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// An admin contact gets the manage flag at once, and checkPermission then skips its
		// background lookup.
		Contact myContact = MoaApplication.getInstance2().getCurrentContact();
		if (myContact != null) {
			if (myContact.pidType == PidType.ADMIN) {
				hasManagePermission = true;
			}
		}

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 最后一条数据的时间
				
				long time = 0;
				// With no items loaded, the cursor stays 0, so a pull-up repeats the first-page
				// request and shows the progress dialog.
				if (CollectionUtils.isNotEmpty(items)) {
					time = items.get(items.size() - 1).id;
				}
				loadRecords(time);
			}
		});
		
		if(titleBar != null){
			((TextView)titleBar.getCenterView()).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			((TextView)titleBar.getRightView(0)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}
	}

	/**
	 * Starts a lookup only for non-admins, running it on a background thread. It grants the flag
	 * through the privilege checker or the stored permission, then refreshes the title buttons on
	 * the UI thread. Any exception ends the thread, and the title buttons are not refreshed.
	 */
	private void checkPermission() {
		if (!hasManagePermission) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					LegWorkPermissionDao legworkDao = LegWorkPermissionDao.INSTANCE;

					try {

						hasManagePermission = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_LEGWORK);

						LegWorkPermission legworkPermission = legworkDao.findPermission(MoaApplication
								.getInstance2().getCurrentUserId(), LegWorkPermission.PermissionType.PERMISSION_LEG_WRK);

						if (legworkPermission.groupIds != null && legworkPermission.groupIds.size() > 0) {
							// Only the first group id is examined: a value of 1 grants the manage
							// flag.
							if (legworkPermission.groupIds.get(0) != null && legworkPermission.groupIds.get(0) == 1) {
								hasManagePermission = true;
							}
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// The UI work is skipped if the activity is already closing by the
								// time the lookup ends.
								if (LegWrkCopyToActvity.this.isFinishing()) {
									return;
								}

								updateTitleButtons();
							}
						});

					} catch (Exception e) {

					}
				}
			}).start();
		}

	}

	/**
	 * 根据管理权限显示或隐藏标题栏右侧按钮
	 */
	private void updateTitleButtons() {

		if (titleBar == null) {
			return;
		}

		// Users with manage permission have the right-hand title item hidden. Other users see it,
		// and tapping it opens openApplyHint.
		if (hasManagePermission) {
			titleBar.hideRightItem(0);
		} else {
			titleBar.showRightItem(0);
		}
	}

	public void loadRecords(long time) {
		fetchRecords(time);

	}

	public void fetchRecords(final long time) {

		nullFreshView.setVisibility(View.GONE);
		// Later pages show no dialog because the pull-up footer already shows progress.
		if (time == 0) {
			ProgressDialogUtils.showProgress(this, 0);
		}

		// isSelfView lets a subclass request a different record set, and time is the paging
		// cursor.
		LegWorkRequester.requestCopyToRecords(isSelfView(), 15, time, new RequestSingleCallbackImpl() {

			@Override
			public void onResult(Callback.CallbackInfo<?> info) {
				ProgressDialogUtils.dismissProgress();
				// Both loading indicators are cleared on every result, whether it succeeded or
				// failed.
				pullListView.onPullUpRefreshComplete();

				if (info.error) {
					if (!LegWrkCopyToActvity.this.isFinishing()) {
						new ErrorMessages().showErrorToast(LegWrkCopyToActvity.this, info.errorCode);
					}

					// The retry view always reloads from cursor 0, whichever page failed.
					nullFreshView.setVisibility(View.VISIBLE);
					nullFreshView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadRecords(0);
						}
					});

				} else {
					List<LegWorkOrder> data = (List<LegWorkOrder>) info.dataList;
					if (CollectionUtils.isNotEmpty(data)) {
						// Entries equal to records already in items are dropped before appending,
						// so overlapping pages do not add the same record twice.
						data.removeAll(items);
						items.addAll(data);

						noDataView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						// An empty first page shows the no-data view. An empty later page means
						// the list is exhausted, so pull-up is turned off.
						if (time == 0) {
							noDataView.setVisibility(View.VISIBLE);
						} else {
							pullListView.setPullLoadEnabled(false);
						}
					}

				}

			}
		});

	}

	/**
	 * Returns false here. Subclasses override it to change what fetchRecords asks for.
	 */
	protected boolean isSelfView() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;

		// Reached only while the right-hand title item is visible, that is, without manage
		// permission.
		case R.id.view_title_right:
			openApplyHint();
		}
	}

	private void openApplyHint() {
		Intent apply = new Intent(this, UnPermissionModifyHintActivity.class);
		apply.putExtra("key_title", getString(R.string.apply_leg_wrk_look_record_title));
		apply.putExtra("key_content", getString(R.string.cur_look));
		apply.putExtra("key_btn", getString(R.string.apply_leg_wrk_look_record_btn));
		apply.putExtra("contact_action", 5);

		startActivity(apply);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Header views shift adapter positions, so they are subtracted, and clicks on headers or
		// out-of-range positions are ignored.
		int realPosition = position - listView.getHeaderViewsCount();
		if (realPosition < 0 || realPosition > items.size() - 1) {
			return;
		}
		
		LegWorkOrder record = items.get(realPosition);
		// Marks the record so getView greys it out, then opens its visit list.
		record.selected = true;
		adapter.notifyDataSetChanged();
		
		AppRouter.LegworkIntents.startLegWrkVisitList(this, record.id);
	}

}
