/*
 * Builds the approvals home screen. The title bar's left button goes back and its right button
 * opens the statistics, while the three-item header menu and the buttons below each open one list
 * or screen through open. Every onResume rebuilds the header items with fresh counts from
 * WorkflowCache and checks the management privilege off the main thread. This way the badge counts
 * and the management entry reflect changes made on screens opened from here.
 */
package com.garsadex.pocket.workflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.workflow.activity.analysis.WorkflowAnalysisActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyChooseActivity;
import com.garsadex.pocket.workflow.adapter.WorkflowMenuAdapter;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.manager.WorkflowTypeNewListActivity;
import com.garsadex.pocket.workflow.widget.WorkflowMainHeaderView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The approvals' home: tasks waiting for me, my applications and copies sent to me (with their
 * unread counts), what I approved, starting an application, the type management and the
 * statistics. With "back_to_from" the back key returns to the screen that opened it.
 */
public class WorkflowMainActivity extends BaseWorkflowActivity {

	private WorkflowMainHeaderView menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_main);
		// A single listener serves both title buttons and tells them apart by view id.
		TitleBar.create(this, this, this, this, R.string.my_approval_workflow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.view_title_left) {
					onBackPressed();
				} else if (v.getId() == R.id.view_title_right) {
					open(WorkflowAnalysisActivity.class);
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.workflow_analysis);

		menuView = (WorkflowMainHeaderView) findViewById(R.id.workflow_menu);
		menuView.setOnItemClickListener(new WorkflowMainHeaderView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, long id) {
				// Positions follow the order in which onResume adds the items: 0 is waiting for
				// me, 1 is my applications, and any other position is the copies sent to me.
				if (position == 0) {
					open(WorkFlowHandlingListActivity.class);
				} else if (position == 1) {
					open(WorkFlowApplyListActivity.class);
				} else {
					open(WorkflowCcToMeListActivity.class);
				}
			}
		});
		findViewById(R.id.tv_handled_workflow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(WorkflowHandledListActivity.class);
			}
		});
		// 审批管理 shows once the privilege check (onResume) finds an approvals administrator
		findViewById(R.id.tv_manager_workflow).setVisibility(View.GONE);
		findViewById(R.id.tv_manager_workflow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(WorkflowTypeNewListActivity.class);
			}
		});
		findViewById(R.id.btn_new_workflow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(WorkflowApplyChooseActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both counts stay 0 when a cache query throws, so the menu still shows, only without
		// counts.
		long todo = 0;
		long copyTo = 0;
		try {
			todo = WorkflowCache.getInstance().countTodo(null);
			copyTo = WorkflowCache.getInstance().countCopyTo("0");
		} catch (Exception e) {
			AppLogger.error("WorkflowMainActivity", "count: " + e);
		}
		List<WorkflowMenuAdapter.WorkflowMenuItem> items = new ArrayList<WorkflowMenuAdapter.WorkflowMenuItem>();
		items.add(item(R.string.waiting_my_approval, R.drawable.handling_list_icon, todo));
		// My applications is always given count 0, whatever the cache holds.
		items.add(item(R.string.my_apply_workflow, R.drawable.template_normal, 0));
		items.add(item(R.string.cc_to_me_workflow, R.drawable.workflow__copyto, copyTo));
		menuView.setData(items);
		// The privilege check runs as a background task. Its result is applied only while the
		// activity is still alive, because the task can finish after the user has left.
		new BackgroundTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_WORKFLOW);
			}

			@Override
			protected void onPostExecute(Object result) {
				if (!isFinishing() && !isActivityDestroyed()) {
					// Anything other than Boolean.TRUE, including a null result, hides the entry.
					findViewById(R.id.tv_manager_workflow).setVisibility(Boolean.TRUE.equals(result) ? View.VISIBLE : View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * The icon resource id is stored in the item's type field.
	 */
	private WorkflowMenuAdapter.WorkflowMenuItem item(int nameId, int iconId, long count) {
		WorkflowMenuAdapter.WorkflowMenuItem item = new WorkflowMenuAdapter.WorkflowMenuItem();
		item.name = getString(nameId);
		item.type = iconId;
		item.count = count;
		return item;
	}

	/**
	 * Every navigation from this screen goes through here, so each one gets the same transition.
	 */
	private void open(Class<?> target) {
		startActivity(new Intent(this, target));
		ActivityUtils.applyTransition(this);
	}
}
