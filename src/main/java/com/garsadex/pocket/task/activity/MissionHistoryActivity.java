/*
 * Shows a paged list of a task's edit history, each row with the editor's avatar and name, a
 * formatted time and the change text. The task id comes from the intent extra mid. The first load
 * runs on the first onResume with the loading dialog shown. Pull-down reloads from page zero, and
 * pull-up asks for the next ten entries after the last row's contactId. Results from TaskService
 * are handled on the UI thread, where page zero replaces records and later pages append to it.
 * records is the same list the adapter reads, so changes appear after notifyDataSetChanged.
 */
package com.garsadex.pocket.task.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.task.data.ContactInfo;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 修改任务明细
 * 
 * 
 */
public class MissionHistoryActivity extends MissionListBaseActivity implements View.OnClickListener {

	private PullListView pullList;
	private ListView listView;// 修改历史
	private TextView nullHint;

	/**
	 * Zero when the mid extra is missing; passed unchanged to every history query.
	 */
	private long missionId;// 任务id

	private List<ContactInfo> records; // 头像 修改者 内容 修改时间

	private MissionHistoryAdapter adapter;

	/**
	 * True only until the first onResume, so coming back to the screen does not reload the list.
	 */
	private boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_layout_list_null_txt);
		initViews();
		initTitleBar();

		// 获取页面传来的id
		readMissionId();

		records = new ArrayList<ContactInfo>();
		adapter = new MissionHistoryAdapter(this, records);
		adapter.setImageLoader(this.imageCache);
		listView.setAdapter(adapter);

		needReload = true;

		// 上拉加载
		pullList.setPullLoadEnabled(true);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下滑刷新
				// Pull-down turns load-more back on, because an earlier empty page may have
				// switched it off.
				pullList.setPullLoadEnabled(true);
				loadHistory(missionId, 0, false, true);// 根据任务id
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载更多
				if (CollectionUtils.isNotEmpty(records)) {
					// The last row's contactId is the paging key sent as pagestId; with no rows,
					// pull-up sends no request.
					ContactInfo info = records.get(records.size() - 1);// 加载更多的时候取最后一条数据的id
					loadHistory(missionId, info.contactId, false, false); // 任务id

				}
			}
		});

	}

	@Override
	public String getPageName() {
		return this.getString(R.string.umengpage_mission_edit_history);
	}// 友盟页面

	@Override
	protected void onResume() {
		super.onResume();
		if (needReload) {
			// 根据id传过来任务id
			loadHistory(missionId, 0, needReload, false);

		}
		needReload = false;
	}

	public void readMissionId() {
		this.missionId = getIntent().getLongExtra("mid", 0);
	}// 通过id得到是哪个任务

	/**
	 * 布局查找控件
	 */
	public void initViews() {
		pullList = (PullListView) this.findViewById(R.id.pull);
		listView = pullList.getRefreshableView();// 历史列表
		nullHint = (TextView) this.findViewById(R.id.txt_null_fresh);
	}

	public void initTitleBar() {
		TitleBar.create(this, this, this, this, R.string.mission_history_1, this, ImageButton.class,
				Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER);
	}

	/**
	 * pagestId 0 asks for the first page and replaces records, and any other value appends.
	 * showLoading opens the dialog. refresh marks a pull-down, which decides whether a failed load
	 * shows the retry hint.
	 */
	public void loadHistory(final long missionId, final long pagestId, final boolean showLoading, final boolean refresh) {
		// 展示加载页面
		if (showLoading) {
			showLoading();
		}

		// Requests ten entries per page.
		TaskService.queryTaskGroups(missionId, pagestId, 10, new Callback() {

			// Runs on the UI thread through deliver and closes both pull indicators whatever the
			// outcome.
			public void handleResult(CallbackInfo<?> info) {
				hideLoading();
				pullList.onPullDownRefreshComplete();// 关闭下拉
				pullList.onPullUpRefreshComplete();// 关闭上拉

				if (info.error) {
					// The retry hint appears only for a failed first-page load with no rows that
					// did not come from a pull-down; tapping it hides the hint and reloads page
					// zero under a dialog the listener opens itself.
					if (pagestId == 0 && !CollectionUtils.isNotEmpty(records) && !refresh) {

						nullHint.setVisibility(View.VISIBLE);// tv显示出来
						nullHint.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showLoading();
								nullHint.setVisibility(View.GONE);

								// 重新获得数据
								loadHistory(missionId, 0, false, false);
							}
						});

					}
				} else {
					// The rows arrive untyped and are cast to ContactInfo.
					List<ContactInfo> dataList = (List<ContactInfo>) info.dataList;
					if (pagestId == 0) {
						records.clear();
					}
					records.addAll(dataList);
					adapter.notifyDataSetChanged();

					// An empty page turns off pull-up loading; for example, a zero-row page after
					// the last entry stops further requests. A non-empty page turns it back on.
					if (!CollectionUtils.isNotEmpty(dataList)) {
						pullList.setPullLoadEnabled(false);
					} else {
						pullList.setPullLoadEnabled(true);
					}
				}

			}

			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				// Handling is posted to the UI thread because it touches views and the shared
				// records list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleResult(info);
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
		default:
			break;
		}
	}

	/**
	 * Binds ContactInfo rows to item_mission_edit_history views and reuses rows through a
	 * ViewHolder kept in each view's tag.
	 */
	public static class MissionHistoryAdapter extends BaseListAdapter<ContactInfo> {

		private ImageWorker imageLoader;

		public MissionHistoryAdapter(Context context, List<ContactInfo> items) {
			super(context, items);

		}

		private Gson gson10 = new Gson();
		/**
		 * Read once per adapter and used for the time text of every row.
		 */
		private TimeZone timeZone = TimeUtils.getTimeZone();

		@Override
		public int getCount() {
			// Counts items2, with a null list counting as empty.
			return (this.items2 != null) ? this.items2.size() : 0;
		}

		@Override
		public void setImageLoader(ImageWorker imagerLoader) {
			this.imageLoader = imagerLoader;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_mission_edit_history, parent, false);
				holder.recordTime = (TextView) convertView.findViewById(R.id.text_record_time);
				holder.userName = (TextView) convertView.findViewById(R.id.text_usr_name);
				holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				// The holder handles avatar taps, using the contact that each bind stores in it.
				holder.avatar.setOnClickListener(holder);
				holder.recordContainer = (LinearLayout) convertView.findViewById(R.id.record_container);
				holder.content = (TextView) convertView.findViewById(R.id.text_form_content);
				ImageView imgLine = (ImageView) convertView.findViewById(R.id.img_line);
				imgLine.setVisibility(View.GONE);// 隐藏最中间的那条线

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContactInfo info = items2.get(position);
			holder.contact = info.contact;

			// Formats info.ownerId as the row time, using one of the two patterns; TimeUtils picks
			// the pattern against the current time.
			holder.recordTime.setText(TimeUtils.formatTime(info.ownerId, "MM-dd HH:mm", "yy-MM-dd HH:mm", timeZone,
					System.currentTimeMillis()));// 时间
			// When applyDeletedState returns false, the row shows the roster contact's name and
			// thumbnail; otherwise this method leaves the avatar and name to that helper.
			if (!ContactViewUtils.applyDeletedState(holder.avatar, holder.userName, imageLoader, info.rosterContact,
					info.rosterId)) {

				// 头像
				holder.userName.setText(info.rosterContact.getName());

				PictureInfo smallInfo = PictureInfo.newContactSmall(info.rosterContact.thumbLabel);
				imageLoader.displayImage(smallInfo, info.contact.name, holder.avatar);
			}

			// 内容
			holder.content.setText(info.remark);

			return convertView;
		}

		private class ViewHolder implements View.OnClickListener {

			SimpleContact contact;
			ImageView avatar;
			TextView userName;
			TextView recordTime;
			LinearLayout recordContainer;
			TextView content;

			@Override
			public void onClick(View v) {
				// Without a contact, the detail screen is opened with id -1.
				if (contact != null) {
					RosterNavigator.openPersonDetail(context, contact.serverId);
				} else {
					RosterNavigator.openPersonDetail(context, -1);
				}
			}
		}
	}
}
