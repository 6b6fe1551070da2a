/*
 * Admin list of workflow types with list type "manager". Each onStart shows the locally stored
 * types, sorted, and asks WorkflowTypeManager to fetch from the server. The outcome arrives as the
 * broadcast "action_pull_workflow_type_table", which reloads the list from the database when the
 * update flag is set. Pull-down runs the same fetch. A header row opens
 * CreateWorkflowTypeActivity, and tapping a type opens EditWorkflowTypeMainActivity with its
 * processDefineId. onCreate also runs a one-off migration that clears the local manager data.
 */
package com.garsadex.pocket.workflow.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.activity.BaseWorkflowListActivity;
import com.garsadex.pocket.workflow.adapter.WorkflowTypeAdapter2;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeMainActivity;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkflowTypeListActivity extends BaseWorkflowListActivity implements AdapterView.OnItemClickListener {

	private PullListView listView;
	private LayoutInflater inflater;
	// 自定义审批的头
	private View headerView = null;

	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down starts the same server fetch as onStart; completion is signalled by the
			// broadcast handled in createReceiver.
			refreshFromServer();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}
	};

	private WorkflowTypeAdapter2 adapter;
	private List<WorkflowTypeEntity> workflowTypes;
	/**
	 * Shared singleton, also used for the server fetch whose result comes back by broadcast.
	 */
	private WorkflowTypeManager typeDao = WorkflowTypeManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_type_list);

		workflowTypes = new ArrayList<>();
		// The adapter holds this same list instance, so all later updates use clear/addAll plus
		// notifyDataSetChanged and never reassign workflowTypes.
		adapter = new WorkflowTypeAdapter2(this, workflowTypes);
		TitleBar.create(this, this, this, this, R.string.manager_workflow, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.view_title_left:
						finish();
						break;
				}
			}

		}, ImageButton.class, R.drawable.new_back_btn);

		listView = (PullListView) findViewById(R.id.list);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only pull-down refresh is enabled.
		listView.setPullLoadEnabled(false);
		listView.setPullRefreshEnabled(true);
		listView.setScrollLoadEnabled(false);
		// The "last updated" label starts at the app start time until a broadcast reports an
		// update.
		listView.setLastUpdateTime(DataRefreshService.getAppStartTime());
		// initHeaderView needs both inflater and listView, so it must run after they are assigned.
		initHeaderView();

		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(refreshListener);
		listView.getRefreshableView().setBackgroundResource(R.color.activity_bg2);
		// Runs before the first onStart, so reloadTypes reads the database after any reset.
		migrateWorkflowData();
	}

	/**
	 * 首次进入或保存的版本低于32时，清空管理员审批类型的同步版本和本地数据，并记录新版本
	 */
	private void migrateWorkflowData() {
	    final PreferenceStore prefs = MoaApplication.getInstance2().getKvStore();
	    boolean isFirstEnter = prefs.getBoolean("first_enter");
	    int version = prefs.getInt("prefs_saved_workflow_version");
	    // Runs when first_enter is not yet true or the stored version is below 32. Both prefs are
	    // written only after the database calls succeed, so a SQLException leaves them unchanged
	    // and the migration is retried on the next create.
	    if(!isFirstEnter || version < 32) {
	        final WorkflowTypeManager wflDao = WorkflowTypeManager.getInstance();
	        try {
	            // Resetting the sync version to 0 and deleting the local manager rows makes the
	            // next fetch start from scratch.
	            wflDao.saveSyncVersion("manager", 0);
	            wflDao.deleteByListType("manager");
	            prefs.putBoolean("first_enter", true);
	            prefs.putInt("prefs_saved_workflow_version", 32);
	            
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Reloading on every onStart refreshes the list when the user comes back from the create
		// or edit screens.
		reloadTypes();
	}

	public void initHeaderView() {
		// The header is inflated once and reused.
		if (headerView == null)
			headerView = inflater.inflate(R.layout.view_workflow_type_head, null);
		TextView newWorkflow = (TextView) headerView.findViewById(R.id.new_workflow);
		newWorkflow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkflowTypeListActivity.this, CreateWorkflowTypeActivity.class);
				startActivity(intent);
				ActivityUtils.addActivity(WorkflowTypeListActivity.this);
			}
		});

		// Any existing header is removed before adding, so calling this again does not stack a
		// second copy.
		if (listView.getRefreshableView().getHeaderViewsCount() > 0) {
			listView.getRefreshableView().removeHeaderView(headerView);
		}
		listView.getRefreshableView().addHeaderView(headerView);
	}

	/**
	 * Entities with different status are ordered by status's own compareTo. Equal status sorts by
	 * processDefineId as integers, descending: for "12" and "7", 7 - 12 = -5, so 12 comes first. A
	 * non-numeric id or a null entity gives 0, meaning equal.
	 */
	private Comparator<WorkflowTypeEntity> typeComparator = new Comparator<WorkflowTypeEntity>() {

		@Override
		public int compare(WorkflowTypeEntity o1, WorkflowTypeEntity o2) {
			int rest = 0;
			if (o1 != null && o2 != null) {
				if (o1.status.compareTo(o2.status) != 0) {
					//状态不同时按状态排序
					rest = o1.status.compareTo(o2.status);
				} else {
					//状态相同时按流程定义ID降序排列
					try {
						rest = Integer.parseInt(o2.processDefineId) - Integer.parseInt(o1.processDefineId);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return rest;
		}
	};

	protected void reloadTypes() {

		try {
			// The list is cleared and redrawn before reading, so stale rows never mix with the new
			// ones.
			workflowTypes.clear();
			adapter.notifyDataSetChanged();

			List<WorkflowTypeEntity> fetchWorkflowTypes = typeDao.listByListType("manager");
			// If local rows exist they are shown without a loading indicator; otherwise loading is
			// shown until the server result arrives.
			if (fetchWorkflowTypes != null && fetchWorkflowTypes.size() > 0) {
				//数据库中有值, 则不进行loading
				Collections.sort(fetchWorkflowTypes, typeComparator);
				workflowTypes.addAll(fetchWorkflowTypes);
				adapter.notifyDataSetChanged();
			} else {
				showLoading(R.string.loading);
			}
			// The server fetch runs in both cases; its result is handled in the receiver below.
			typeDao.fetchManagerTypes(Integer.MAX_VALUE, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("action_pull_workflow_type_table".equals(intent.getAction())) {
					// The refresh indicator is completed on every broadcast. The list is reloaded
					// only when the update extra is true; otherwise the current rows stay as they
					// are.
					onRefresh();
					listView.onPullDownRefreshComplete();
					if (intent.getBooleanExtra("extra_workflow_type_table_update", false)) {
						listView.setLastUpdateTime(System.currentTimeMillis());
					} else {
						return;
					}
					try {
						workflowTypes.clear();
						adapter.notifyDataSetChanged();
						
						List<WorkflowTypeEntity> fetchWorkflowTypes = typeDao.listByListType("manager");
						// Unlike reloadTypes, an empty result clears the list here instead of
						// showing loading.
						if (fetchWorkflowTypes != null) {
							Collections.sort(fetchWorkflowTypes, typeComparator);
							workflowTypes.addAll(fetchWorkflowTypes);
							adapter.notifyDataSetChanged();
						} 
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public List<String> obtainActions() {
		// The single action that the receiver in createReceiver responds to.
		List<String> actions = new ArrayList<String>();
		actions.add("action_pull_workflow_type_table");
		return actions;
	}

	protected void refreshFromServer() {
		typeDao.fetchManagerTypes(Integer.MAX_VALUE, true);
	}

	protected void loadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rapid repeated taps are ignored, so only one edit screen opens.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		// The entity comes from the row's ViewHolder tag. A view without a holder or entity, such
		// as the header whose tag is never set here, does nothing.
		WorkflowTypeAdapter2.ViewHolder holder = (WorkflowTypeAdapter2.ViewHolder) view.getTag();
		if (holder != null && holder.entity != null) {
			Intent intent = new Intent(this, EditWorkflowTypeMainActivity.class);
			intent.putExtra("extra_workflow_type_id", holder.entity.processDefineId);
			startActivity(intent);
		}
	}
}
