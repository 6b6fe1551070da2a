/*
 * Shows a hint screen with a list of attendance records and a button that starts a workflow
 * application of process type "7". onCreate binds the views and looks up the admin contact. It
 * reads the title, hint and button text from intent extras, then loads records with
 * loadAttendanceRecords and afterwards syncs with syncFromServer, each result replacing the
 * adapter's rows. The button is disabled when no admin contact is found or a type-"7" workflow is
 * already processing. The bottom bar opens attendance history, and onDestroy cancels the sync task
 * if it is still running.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.workattendance.AttendanceHistoryLauncher;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.garsadex.pocket.workattendance.net.RequestType;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UnWorkattendanceModifyHintActivity extends Activity implements View.OnClickListener, ViewProvider, WindowHost {

	private TitleBar titleBar;
	private TextView hintText;
	private Button takeMsgButton;

	public static final String TAG = UnWorkattendanceModifyHintActivity.class.getSimpleName();

	/**
	 * contact action
	 */
	private int contactAction = 0;

	private FrameLayout bottomLayout;

	private Contact currentContact;

	// 审批处理
	private WorkflowTypeManager workflowManager = WorkflowTypeManager.getInstance();

	private String titleText;
	private String contentText;
	private String buttonText;

	private ListView listView;
	/**
	 * Holds only the list from the first load; results from the sync go straight to the adapter
	 * and do not update this field.
	 */
	private ArrayList<AttendanceRecord> attendanceRecords = new ArrayList<AttendanceRecord>();
	private RecordAdapter adapter;

	/**
	 * Kept so onDestroy can cancel a sync that has not finished.
	 */
	private BackgroundTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getWindow() != null) {
			// Sets a light grey window background behind the layout.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EDEDED")));
		}
		setContentView(R.layout.activity_noworkattendance_unmodify);
		// The title shown here comes from a string resource; initData replaces it when the
		// key_title extra is non-empty.
		titleBar = TitleBar.create(this, this, null, this, R.string.apply_leg_wrk_look_record_title, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		listView = (ListView) findViewById(R.id.pull);
		hintText = (TextView) findViewById(R.id.msg_hint_txt);
		takeMsgButton = (Button) findViewById(R.id.take_msg);
		takeMsgButton.setOnClickListener(this);
		adapter = new RecordAdapter(this);
		listView.setAdapter(adapter);

		// 底部信息栏
		bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttendanceHistoryLauncher.startHistory(UnWorkattendanceModifyHintActivity.this);
			}
		});
		// initData writes to titleBar, hintText and takeMsgButton, so it must run after those
		// views are bound above.
		initData();
		// Loading records also triggers the server sync once the first load has delivered its
		// result.
		loadRecords();
		// onClick later reads the apply types for type "7" from this same manager.
		workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);

	}

	private void loadRecords() {
		AttendanceDataLoader.loadAttendanceRecords(new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				// Results that arrive after the activity has started finishing are dropped before
				// anything is posted to the UI thread.
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An error shows a toast but the sync still runs; a null dataList leaves
						// the current rows in place.
						if (info.error) {
							Toast.makeText(UnWorkattendanceModifyHintActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
						} else {
							if (info.dataList != null) {
								// The cast is unchecked, so dataList must really be an ArrayList
								// of AttendanceRecord or a ClassCastException is thrown here.
								attendanceRecords = (ArrayList<AttendanceRecord>) info.dataList;
								adapter.updateRecords(attendanceRecords);
							}
						}
						// The sync starts only after the first result has been applied on the UI
						// thread, so its rows replace the first load's rows.
						loadSyncRecords();
					}
				});

			}
		});
	}

	private void loadSyncRecords() {
		loadTask = AttendanceDataLoader.syncFromServer(0L, 0, RequestType.SYNC_LOOK, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				ActivityUtils.runOnUiThread(UnWorkattendanceModifyHintActivity.this, new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// A null or failed sync result is only logged, and the list keeps whatever
						// the first load showed.
						if (info == null || info.error) {
							AppLogger.error(TAG, "加载数据失败：" + (info == null ? "null" : info.errorCode));
						} else {
							if (info.dataList != null) {
								ArrayList<AttendanceRecord> infoAttendanceRecords = (ArrayList<AttendanceRecord>) info.dataList;
								adapter.updateRecords(infoAttendanceRecords);
							}
						}
					}
				});
			}
		});
	}

	private void initData() {
		ContactDaoImpl cDao = new ContactDaoImpl();
		try {
			// If the lookup throws, currentContact stays null and the check below disables the
			// button.
			currentContact = cDao.findAdmin();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if (currentContact == null) {
			takeMsgButton.setEnabled(false);
		}
		titleText = getIntent().getStringExtra("key_title");
		contentText = getIntent().getStringExtra("key_content");
		buttonText = getIntent().getStringExtra("key_btn");
		// Defaults to 0 when the extra is absent.
		contactAction = getIntent().getIntExtra("contact_action", 0);
		// Each extra overrides the layout's default text only when it is non-empty.
		if (!TextUtils.isEmpty(titleText)) {
			((TextView) titleBar.getCenterTextView()).setText(titleText);
		}
		if (!TextUtils.isEmpty(contentText)) {
			hintText.setText(contentText);
		}
		if (!TextUtils.isEmpty(buttonText)) {
			takeMsgButton.setText(buttonText);
		}
		try {
			// When a type-"7" workflow is found in processing state, the button is disabled and
			// relabelled approve_now; a query failure leaves the button as it is.
			if (WorkflowCache.getInstance().queryProcessingByType("7") != null) {
				disableSubmitButton();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the names of groups that are not deleted and have a name, separated by ", ". A null
	 * record or an empty group list gives "". For example, groups A, B and C give "A, B, C".
	 */
	private String joinGroupNames(AttendanceRecord record) {
		String groupsJoinName = "";
		if (record != null) {
			List<Group> groups = record.groups;
			if (groups != null && groups.size() != 0) {
				for (int i = 0; i < groups.size(); i++) {
					Group g = groups.get(i);
					if (g != null && g.isDelete != IsDelete.YES && !TextUtils.isEmpty(g.name)) {
						// No separator is added after the element at the last index.
						if (i == groups.size() - 1) {
							groupsJoinName += g.name;
						} else {
							groupsJoinName += g.name + ", ";
						}
					}
				}
			}
		}
		return groupsJoinName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the sync only if it is still running, and clears the reference.
		if (loadTask != null && !loadTask.isFinished()) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				closeActivity();
				break;
			case R.id.take_msg:
				try {
					// Uses the processDefineId of the first matching apply type; if none is found,
					// the error is only logged and the page stays open.
					List<WorkflowTypeEntity> types = workflowManager.listByProcessTypeAndType("7", "apply");
					if (types != null && types.size() > 0) {
						AppRouter.WorkflowIntents
								.startCreateWorkattendResultApply(this, types.get(0).processDefineId, "enter_from_modify_depart_and_pos");
						// Finishing here means going back from the apply screen does not return to
						// this page.
						finish();
					} else {
						AppLogger.error("tag_view", "Not find workflowtype of processDefineId");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public View getView2(int id) {
		return findViewById(id);
	}

	@Override
	public Window getWindow2() {
		return getWindow();
	}

	@Override
	public WindowManager getWindowManager2() {
		return getWindowManager();
	}

	private void disableSubmitButton() {
		takeMsgButton.setEnabled(false);
		takeMsgButton.setText(R.string.approve_now);
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}


	private class RecordAdapter extends BaseAdapter {

		private List<AttendanceRecord> records = new ArrayList<AttendanceRecord>();

		private LayoutInflater inflater;

		public RecordAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		/**
		 * A null list is ignored and the previous rows stay; otherwise the contents are replaced
		 * and the list view is notified.
		 */
		public void updateRecords(List<AttendanceRecord> newRecords) {
			if (newRecords != null) {
				records.clear();
				records.addAll(newRecords);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return records == null ? 0 : records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when there is no recycled view, and its child views are
			// cached in the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.workattendance_permission_item, null);
				holder.timeText = (TextView) convertView.findViewById(R.id.record_item_time);
				holder.lineView = convertView.findViewById(R.id.record_item_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row's time text actually shows the joined group names of the record.
			holder.timeText.setText(joinGroupNames(records.get(position)));
			// The divider is hidden under the last row only.
			if (position == records.size() - 1) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		private TextView timeText;
		private View lineView;

	}

}
