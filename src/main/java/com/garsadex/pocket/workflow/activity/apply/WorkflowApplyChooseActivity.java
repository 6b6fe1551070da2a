/*
 * Shows the workflow templates of the "apply" list type that the local store holds, and opens the
 * matching creation screen when the user taps one. Each load reads the templates from
 * workflowManager, removes hidden ones, sorts them by catalog or by sortNo, copies them into
 * workflowTypes and then removes restricted ones; the adapter reads that same list. onStart shows
 * the stored list first and then starts a fetch. Results arrive through the broadcast receiver for
 * the actions in obtainActions, which ends the pull-down refresh and sets the empty state.
 * bindViewHolder compares each row with the one before it, so workflowTypes must be sorted before
 * the adapter is notified.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.activity.BaseWorkflowListActivity;
import com.garsadex.pocket.workflow.activity.apply.account.CreateAccountApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyChangeNameActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyModifyDepartPosActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyNotifyPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateOutattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateWorkattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.expenses.CreateExpensesApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.goout.CreateGoOutApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateNewLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateLeaveOfficeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateOfficeArticleApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateRegularWorkApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateUseCarApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateUseSealApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.CreateNewOverTimeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.CreateOverTimeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateNewTravelApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateTravelApplyActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.custom.CustomWorkflowApplyActivity;
import com.garsadex.pocket.workflow.entity.CatalogEntity;
import com.garsadex.pocket.workflow.manager.CreateWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.WorkflowTypeNewListActivity;
import com.garsadex.pocket.workflow.manager.adapter.CatalogChecker;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkflowApplyChooseActivity extends BaseWorkflowListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Tag for every AppLogger error written by this screen, including failed queries and failed id
	 * parsing in the comparators.
	 */
	public static final String LOG_TAG = WorkflowApplyChooseActivity.class.getSimpleName();

	/**
	 * Backing list for WorkflowTypeAdapter. This class only changes it in place with clear, addAll
	 * and removeAll, and never reassigns it, so the adapter and the row binding always see the
	 * current contents.
	 */
	protected List<WorkflowTypeEntity> workflowTypes = new ArrayList<WorkflowTypeEntity>();

	protected WorkflowTypeAdapter adapter = new WorkflowTypeAdapter();

	/**
	 * Shared manager used both for local queries through listByStatusAndType and for starting
	 * fetches through fetchApplyTypes.
	 */
	protected WorkflowTypeManager workflowManager = WorkflowTypeManager.getInstance();

	protected TitleBar titleBar;

	protected LayoutInflater inflater;

	protected com.garsadex.pocket.uin.common.PullListView listView;
	protected TextView emptyTipView;
	protected Button newWorkflowButton;

	/**
	 * Pull-down only starts a fetch. The spinner is stopped later by onPullDownRefreshComplete in
	 * the receiver, not here. Pull-up does nothing because initViews disables pull loading.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			syncWorkflowTypes();
		}

		@Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_list_apply);
		setupTitleBar();
		initViews();

		// One-time reset of the stored apply templates. It runs when the LoadOnceData flag is not
		// set or the saved version is below 32. For example, a saved version of 31 triggers the
		// reset and 32 skips it.
		PreferenceStore prefs = MoaApplication.getInstance2().getKvStore();
		boolean isLoadData = prefs.getBoolean("LoadOnceData");
		int saved_version = prefs.getInt("prefs_saved_workflow_version_apply");
		if (!isLoadData || saved_version < 32) {

			WorkflowTypeManager manager = WorkflowTypeManager.getInstance();
			try {
				// The sync version is reset to 0 and the rows are deleted before the flags are
				// written. If either database call throws SQLException, the flags stay unwritten
				// and the reset runs again on the next onCreate.
				manager.saveSyncVersion("apply", 0);
				manager.deleteByListType("apply");
				prefs.putBoolean("LoadOnceData", true);
				prefs.putInt("prefs_saved_workflow_version_apply", 32);
			} catch (SQLException e) {
				AppLogger.error(LOG_TAG, Log.getStackTraceString(e));
			}

		}
	}

	protected void setupTitleBar() {
		// The left title button finishes the screen and then runs the finish transition. The right
		// one opens WorkflowTypeNewListActivity without finishing this screen.
		titleBar = TitleBar.create(this, this, this, this, R.string.apply_workflow, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					finish();
					ActivityUtils.onActivityFinish(WorkflowApplyChooseActivity.this);
					break;
				case R.id.view_title_right:
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, WorkflowTypeNewListActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}, TextView.class, R.string.title_cancel);
	}

	protected void initViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter and the click listener go on the inner ListView returned by
		// getRefreshableView, not on the pull wrapper.
		listView = (PullListView) findViewById(R.id.list);
		listView.setPullLoadEnabled(false);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(refreshListener);

		emptyTipView = (TextView) findViewById(R.id.empty_bg_tip);
		newWorkflowButton = (Button) findViewById(R.id.admin_new_workflow);
		// The asynchronous privilege check here only chooses the empty-tip text. Whether the tip
		// is visible is decided in the reload methods and the receiver.
		checkWorkflowPermission(new PermissionCallback() {

			@Override
			public void onResult(boolean havePermission) {
				if (havePermission) {
					emptyTipView.setText(R.string.no_workflow);
				} else {
					emptyTipView.setText(R.string.admin_no_workflow);
				}
			}
		});
		newWorkflowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateWorkflowTypeActivity.class);
				startActivity(intent);
				ActivityUtils.applyTransition(WorkflowApplyChooseActivity.this);
			}
		});

		// The layout may not contain this refresh view, so its listener is attached only when
		// findViewById finds it.
		View nullViewRefresh = findViewById(R.id.tv_null_refresh);
		if (null != nullViewRefresh) {
			nullViewRefresh.setOnClickListener(new View.OnClickListener() {

				// Per-listener debounce state. The first click records its time and goes on. A
				// click 200 ms later returns without updating the time. A click 350 ms after the
				// recorded one goes on and becomes the new reference.
				private long lastClickTime = 0;

				@Override
				public void onClick(View view) {
					// ignore repeated clicks within 300 ms
					if (0 == lastClickTime) {
						lastClickTime = System.currentTimeMillis();
					} else {
						if (System.currentTimeMillis() - lastClickTime < 300) {
							return;
						}
						lastClickTime = System.currentTimeMillis();
					}

					// The null view is hidden and loading is shown first. After 500 ms, handler
					// runs a full reload, which also starts a fetch.
					hideNullView();
					showLoading(null);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							reloadWorkflowTypes();
						}
					}, 500);
				}
			});
		}
	}

	/**
	 * PrivilegeChecker is queried on a background thread. Any exception counts as no privilege, so
	 * the callback always receives a non-null Boolean.
	 */
	private void checkWorkflowPermission(final PermissionCallback func) {
		new BackgroundTask() {

			@Override
			protected Object doInBackground(Object... params) {
				boolean hasPrivilege = false;
				try {
					hasPrivilege = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_WORKFLOW);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return hasPrivilege;
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((Boolean) result);
			}

			protected void deliverResult(Boolean result) {
				// The result is dropped if the activity is finishing or destroyed, so the callback
				// never touches views of a closed screen.
				if (WorkflowApplyChooseActivity.this.isFinishing() || isActivityDestroyed()) {
					return;
				}
				if (null != func) {
					func.onResult(result);
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs the same finish transition as the left title button after the default back
		// handling.
		ActivityUtils.onActivityFinish(WorkflowApplyChooseActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reloads every time the screen becomes visible, so the list also updates when the user
		// comes back from a creation screen.
		reloadWorkflowTypes();
	}

	/**
	 * Removes templates with processTypeId "2" from workflowTypes when AclRequest reports a
	 * restriction. A new AclRequest is asked for each such entry. It works on the field, so
	 * callers run it after copying the fresh list in.
	 */
	private void removeRestrictedTypes() {
		List<WorkflowTypeEntity> restricted = new ArrayList<WorkflowTypeEntity>();
		if (workflowTypes != null) {
			for (WorkflowTypeEntity workflowTypeEntity : workflowTypes) {
				String type = workflowTypeEntity.processTypeId;

				if ("2".equals(type) && new AclRequest().isRestricted()) {
					// ACL回调权限,没有权限的时不显示
					restricted.add(workflowTypeEntity);
				}
			}
		}
		workflowTypes.removeAll(restricted);
	}

	/**
	 * Removes every entry whose hide flag is non-zero from the list it is given, in place. It then
	 * notifies the adapter, even though callers pass the freshly queried list rather than
	 * workflowTypes.
	 */
	private void removeHiddenTypes(List<WorkflowTypeEntity> listTypes) {
		if (listTypes != null) {
			List<WorkflowTypeEntity> hiddenList = new ArrayList<WorkflowTypeEntity>();
			for (WorkflowTypeEntity workflowTypeEntity : listTypes) {
				if (workflowTypeEntity.hide != 0) {
					hiddenList.add(workflowTypeEntity);
				}
			}
			listTypes.removeAll(hiddenList);
			adapter.notifyDataSetChanged();
		}
	}

	protected void reloadWorkflowTypes() {
		try {
			// Status "0" and list type "apply" select the templates this screen shows. The same
			// query is repeated in refreshWorkflowTypes and in the receiver.
			List<WorkflowTypeEntity> list = workflowManager.listByStatusAndType("0", "apply");

			removeHiddenTypes(list);

			if (list != null && list.size() > 0) {
				// If CatalogChecker finds catalog titles, rows are grouped by catalog with
				// CatalogComparator. Otherwise SortNoComparator orders them by sortNo and
				// processDefineId.
				if (CatalogChecker.hasCatalogTitle(list, this)) {
					Collections.sort(list, new CatalogComparator());
				} else {
					Collections.sort(list, new SortNoComparator());
				}

				workflowTypes.clear();
				workflowTypes.addAll(list);
			} else {
				// An empty or null query result leaves the previous workflowTypes in place and
				// only shows loading while the fetch runs.
				showLoading("");
			}

			removeRestrictedTypes();
			adapter.notifyDataSetChanged();

			// Every branch here hides both the empty tip and the create button. They can only
			// become visible in the receiver after a fetch completes.
			if (workflowTypes != null && workflowTypes.size() > 0) {
				emptyTipView.setVisibility(View.GONE);
				newWorkflowButton.setVisibility(View.GONE);
            } else {
                Contact contact= MoaApplication.getInstance2().getCurrentContact();
                if (null != contact  && contact.pidType == PidType.ADMIN){
                    emptyTipView.setVisibility(View.GONE);
                    newWorkflowButton.setVisibility(View.GONE);
                }else{
                    emptyTipView.setVisibility(View.GONE);
                    newWorkflowButton.setVisibility(View.GONE);
                }
			}

			// The fetch starts after the stored list has been shown, so stored templates appear
			// before any fetched update.
			workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
		} catch (Exception e) {
			AppLogger.error(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Same read, filter and sort steps as reloadWorkflowTypes, but with no loading indicator and
	 * no fetch. The template-change broadcast uses it, so handling that broadcast never starts
	 * another fetch.
	 */
	private void refreshWorkflowTypes() {
		try {
			List<WorkflowTypeEntity> list = workflowManager.listByStatusAndType("0", "apply");

			removeHiddenTypes(list);

			if (list != null && list.size() > 0) {
				if (CatalogChecker.hasCatalogTitle(list, this)) {
					Collections.sort(list, new CatalogComparator());
				} else {
					Collections.sort(list, new SortNoComparator());
				}

				workflowTypes.clear();
				workflowTypes.addAll(list);
			}

			removeRestrictedTypes();
			adapter.notifyDataSetChanged();

			if (workflowTypes != null && workflowTypes.size() > 0) {
				emptyTipView.setVisibility(View.GONE);
				newWorkflowButton.setVisibility(View.GONE);
            } else {
                Contact contact = MoaApplication.getInstance2().getCurrentContact();
				if (contact != null && contact.pidType == PidType.ADMIN) {
                    emptyTipView.setVisibility(View.GONE);
                    newWorkflowButton.setVisibility(View.GONE);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                    newWorkflowButton.setVisibility(View.GONE);
                }
			}
		} catch (Exception e) {
			AppLogger.error(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// onRefresh runs for every received action. The pull action calls it a second time
				// below.
				onRefresh();

				if ("pullWorkflowTypeForApplyer".equals(intent.getAction())) {
					// 拉完模板数据的回调,刷新列表并且判断权限
					onRefresh();
					listView.onPullDownRefreshComplete();
					// The list is re-read only when the broadcast reports a table update.
					// workflowTypes is cleared before the query, so if the query throws, the list
					// stays empty.
					if (intent.getBooleanExtra("extra_workflow_type_table_update", false)) {
						listView.setLastUpdateTime(System.currentTimeMillis());
						workflowTypes.clear();
						try {
							List<WorkflowTypeEntity> list = workflowManager.listByStatusAndType("0", "apply");

							removeHiddenTypes(list);

							if (list != null && list.size() > 0) {
								if (CatalogChecker.hasCatalogTitle(list, WorkflowApplyChooseActivity.this)) {
									Collections.sort(list, new CatalogComparator());
								} else {
									Collections.sort(list, new SortNoComparator());
								}

								workflowTypes.addAll(list);
							}
						} catch (SQLException e) {
							AppLogger.error(LOG_TAG, Log.getStackTraceString(e));
						}
					}

					removeRestrictedTypes();
					adapter.notifyDataSetChanged();

					// Empty-state rules: with rows, the tip and button stay hidden. When offline,
					// the null view with its refresh button is shown. When online, the privilege
					// check decides. Holders of PRVLG_MNG_WORKFLOW see the no_workflow tip and the
					// create button. Others see admin_no_workflow and no button.
					if (workflowTypes != null && workflowTypes.size() > 0) {
						emptyTipView.setVisibility(View.GONE);
						newWorkflowButton.setVisibility(View.GONE);
                    } else if (!NetChangeReciver.isNetworkAvailable()) {
						showNullView();
					} else {
						checkWorkflowPermission(new PermissionCallback() {

							@Override
							public void onResult(boolean havePermission) {
								if (havePermission) {
									emptyTipView.setText(R.string.no_workflow);
									emptyTipView.setVisibility(View.VISIBLE);
									newWorkflowButton.setVisibility(View.VISIBLE);
								} else {
									emptyTipView.setText(R.string.admin_no_workflow);
									emptyTipView.setVisibility(View.VISIBLE);
									newWorkflowButton.setVisibility(View.GONE);
								}
							}
						});
					}

				} else if (BroadcastActions.WORK_FLOW_APPLY_TEMPLATE_CHANGE.equals(intent.getAction())) {
					// A template change only re-reads stored data, with no fetch and no
					// empty-state update from the privilege check.
					refreshWorkflowTypes();
				}
			}
		};
	}

	/**
	 * These are the two actions handled in createReceiver; they must stay in step with
	 * it.
	 */
	@Override
	public List<String> obtainActions() {
		List<String> list = new ArrayList<String>();
		list.add("pullWorkflowTypeForApplyer");
		list.add(BroadcastActions.WORK_FLOW_APPLY_TEMPLATE_CHANGE);
		return list;
	}

	/**
	 * The holder is stored as the row's tag, so getView can reuse it and openWorkflowType can read
	 * the tapped entity from it.
	 */
	protected void initViewHolder(ViewHolder holder, View rootView) {
		holder.titleView = (TextView) rootView.findViewById(R.id.txt_choose_type);
		holder.catalogView = (TextView) rootView.findViewById(R.id.title);
		rootView.setTag(holder);
	}

	/**
	 * Fills one row and decides whether its catalog header shows. For catalogs A, A, B: row 0
	 * shows "A", row 1 hides its header because the name matches row 0, and row 2 shows "B". The
	 * catalog named no_title is shown as other_title.
	 */
	protected void bindViewHolder(int position, ViewHolder holder) {
		WorkflowTypeEntity type = workflowTypes.get(position);
		holder.workflowType = type;
		holder.titleView.setText(type.name);

		CatalogEntity catalog = type.catalog;
		if (catalog != null) {
			String catalogName = catalog.catalogName;
			// 显示catalogName时要把无分类显示成其他
			if (!TextUtils.isEmpty(catalogName)) {
				if (!catalogName.equals(getString(R.string.no_title))) {
					holder.catalogView.setText(catalogName);
				} else {
					holder.catalogView.setText(getString(R.string.other_title));
				}
			}

			// The first row always sets its header visibility. A named catalog is always shown.
			// The no_title catalog is shown only when CatalogChecker finds catalog titles in
			// workflowTypes.
			if (position == 0) {
				// Reads catalogName again without an empty check; a null catalogName at
				// position 0 is treated as a named catalog.
				if (!getString(R.string.no_title).equals(catalogName)) {
					holder.catalogView.setText(catalogName);
					holder.catalogView.setVisibility(View.VISIBLE);
				} else {
					holder.catalogView.setText(getString(R.string.other_title));
					if (CatalogChecker.hasCatalogTitle(workflowTypes, this)) {
						holder.catalogView.setVisibility(View.VISIBLE);
					} else {
						holder.catalogView.setVisibility(View.GONE);
					}
				}
			} else {
				// Later rows compare their catalog name with the previous row. Visibility is set
				// only when both names are non-empty and the previous row has a catalog.
				WorkflowTypeEntity preType = workflowTypes.get(position - 1);
				String currentName = catalog.catalogName;
				if (preType.catalog != null) {
					String preName = preType.catalog.catalogName;
					if (!TextUtils.isEmpty(currentName) && !TextUtils.isEmpty(preName)) {
						if (currentName.equals(preName)) {
							holder.catalogView.setVisibility(View.GONE);
						} else {
							holder.catalogView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped entity comes from the row's view tag rather than from position, because the
		// adapter's getItem returns null.
		openWorkflowType(view);
	}

	/**
	 * Chooses the creation screen from processTypeId and passes processDefineId, parsed as a long,
	 * under extra_workflow_type_id. processDefineId must therefore be numeric text. Types "0" and
	 * "99" both open CustomWorkflowApplyActivity.
	 */
	protected void openWorkflowType(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			WorkflowTypeEntity type = holder.workflowType;
			if (type != null) {
				if ("0".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CustomWorkflowApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("2".equals(type.processTypeId)) {
					try {
						// Types 1, 2, 7, 8 and 13 first ask WorkflowCache for an in-progress entry
						// of the same type. If one exists, the repeat-submit dialog is shown and
						// no screen opens.
						if (WorkflowCache.getInstance().queryProcessingByType("2") == null) {
							Intent intent = new Intent(WorkflowApplyChooseActivity.this, ApplyNotifyPrivilegeActivity.class);
							intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
							startActivity(intent);
						} else {
							showRepeatSubmitDialog();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}


				} else if ("1".equals(type.processTypeId)) {
					try {
						if (WorkflowCache.getInstance().queryProcessingByType("1") == null) {
							Intent intent = new Intent(WorkflowApplyChooseActivity.this, ApplyModifyDepartPosActivity.class);
							intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
							startActivity(intent);
						} else {
							showRepeatSubmitDialog();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else if ("13".equals(type.processTypeId)) {
					try {
						if (WorkflowCache.getInstance().queryProcessingByType("13") == null) {
							Intent intent = new Intent(WorkflowApplyChooseActivity.this, ApplyChangeNameActivity.class);
							intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
							startActivity(intent);
						} else {
							showRepeatSubmitDialog();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

                } else if ("14".equals(type.processTypeId)) {
                    Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateNewLeaveApplyActivity.class);
                    intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
                    startActivity(intent);
				} else if ("3".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateLeaveApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("4".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateOverTimeApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("5".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateAccountApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("6".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateTravelApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("7".equals(type.processTypeId)) {
					try {
						if (WorkflowCache.getInstance().queryProcessingByType("7") == null) {
							Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateWorkattendResultApplyActivity.class);
							intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
							startActivity(intent);
						} else {
							showRepeatSubmitDialog();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else if ("8".equals(type.processTypeId)) {
					try {
						if (WorkflowCache.getInstance().queryProcessingByType("8") == null) {
							Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateOutattendResultApplyActivity.class);
							intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
                            // Only type 8 adds a second extra, the customer permission type under
                            // "data".
                            intent.putExtra("data", LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
							startActivity(intent);
						} else {
							showRepeatSubmitDialog();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else if ("9".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateNewOverTimeApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("10".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateNewTravelApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("11".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateExpensesApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("12".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateGoOutApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("15".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateOfficeArticleApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("16".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateUseSealApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("18".equals(type.processTypeId)) {
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateRegularWorkApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("19".equals(type.processTypeId)) {// 用工申请，离职通知
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateLeaveOfficeApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("17".equals(type.processTypeId)) {// 用车申请
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CreateUseCarApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else if ("99".equals(type.processTypeId)) {// 自定义流程模板
					Intent intent = new Intent(WorkflowApplyChooseActivity.this, CustomWorkflowApplyActivity.class);
					intent.putExtra("extra_workflow_type_id", Long.parseLong(type.processDefineId));
					startActivity(intent);
				} else {
					// An unmatched processTypeId opens nothing and only writes an error log.
					AppLogger.error(LOG_TAG, "undefined processDefineId");
				}
			}
		}
	}

    /**
     * Kept so that onDestroy can dismiss the repeat-submit dialog if it is still showing.
     */
    protected MoaAlertDialog alertDialog;

    protected void showRepeatSubmitDialog() {
        final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(WorkflowApplyChooseActivity.this);
        builder.setMessage(this.getString(R.string.no_repeat_submit));
        builder.setPositiveListener(new View.OnClickListener() { // 确定按钮
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // The dialog cannot be cancelled by back or outside touch. Only the positive button
        // dismisses it.
        builder.setCancelable(false);
        alertDialog = builder.create();
        builder.show();
    }

	/**
	 * Links a row's views to the entity it currently shows, so a tap can be resolved from the view
	 * tag alone.
	 */
	private class ViewHolder {

		WorkflowTypeEntity workflowType;
		TextView titleView;
		TextView catalogView;
	}

	/**
	 * Count comes from workflowTypes. getItem returns null and getItemId returns 0, so nothing in
	 * this class relies on them.
	 */
	protected class WorkflowTypeAdapter extends BaseAdapter {

		public WorkflowTypeAdapter() {
		}

		@Override
		public int getCount() {
			return workflowTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its holder as a tag from initViewHolder, so only new
			// rows are inflated.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_workflow_choose, null);
				initViewHolder(holder, convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindViewHolder(position, holder);
			return convertView;
		}
	}

	/**
	 * Only starts the fetch. The list and the refresh spinner are updated when the receiver
	 * handles the resulting broadcast.
	 */
	public void syncWorkflowTypes() {
		workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
	}

	/**
	 * Called on the main thread, and only while the activity is neither finishing nor destroyed.
	 */
	interface PermissionCallback {
		void onResult(boolean havePermission);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible repeat-submit dialog when the activity is destroyed.
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

	/**
	 * Null entities sort last. A higher sortNo goes first only when the smaller of the two sortNo
	 * values is positive. For example, 5 against 3 puts the 5 first, but 5 against 0 falls through
	 * to the processDefineId comparison.
	 */
	private int compareBySortNoAndDefineId(WorkflowTypeEntity left, WorkflowTypeEntity right) {

		if (left == null && right == null) {
			return 0;
		} else if (left == null && right != null) {
			return 1;
		} else if (left != null && right == null) {
			return -1;
		} else if (left.sortNo > right.sortNo && right.sortNo > 0) {
			return -1;
		} else if (left.sortNo < right.sortNo && left.sortNo > 0) {
			return 1;
		} else {
			String leftDefine = left.processDefineId;
			String rightDefine = right.processDefineId;
			// processDefineId comparison: null ids go last, and numeric ids go in ascending order.
			// For example, "12" against "30" gives -18, so 12 comes first. A parse failure is
			// logged and the pair counts as equal.
			if (leftDefine == null && rightDefine == null) {
				return 0;
			}
			if (leftDefine == null && rightDefine != null)
				return 1;
			else if (leftDefine != null && rightDefine == null)
				return -1;
			else {
				try {
					return (int) (Long.parseLong(leftDefine) - Long.parseLong(rightDefine));
				} catch (Exception e) {
					AppLogger.error(LOG_TAG, Log.getStackTraceString(e));
				}
			}
		}
		return 0;
	}

	/**
	 * Used inside one catalog: a higher sortNo goes first. On equal sortNo, a higher
	 * processDefineId goes first. For example, ids "4" and "9" give 9 - 4 = 5, so 9 comes first. A
	 * non-numeric id makes the pair equal.
	 */
	private int compareBySortNoDesc(WorkflowTypeEntity left, WorkflowTypeEntity right) {
		if (left.sortNo > right.sortNo) {
			return -1;
		} else if (left.sortNo < right.sortNo) {
			return 1;
		} else {// 表达内服务端设置的sortNo相同
			try {
				return (int) (Integer.parseInt(right.processDefineId) - Integer.parseInt(left.processDefineId));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	/**
	 * 排序方式 无选择 1.服务端有SortNo则用 2.SortNo都相同或都为0或小于0用ProcessDefineId
	 * 
	 */
	private class SortNoComparator implements Comparator {

		@Override
		public int compare(Object left, Object right) {
			// Raw Comparator that casts both items to WorkflowTypeEntity, so the sorted list must
			// hold only those.
			return compareDefault((WorkflowTypeEntity) left, (WorkflowTypeEntity) right);
		}

		public int compareDefault(WorkflowTypeEntity left, WorkflowTypeEntity right) {
			return compareBySortNoAndDefineId(left, right);
		}

	}

	/**
	 * 按照catalog排序的 1.catalog按orderId和catalogId
	 * 2.同一个catalog下面的sortNo要按倒序
	 * 
	 */
	private class CatalogComparator implements Comparator {

		@Override
		public int compare(Object left, Object right) {
			return compareByCatalog((WorkflowTypeEntity) left, (WorkflowTypeEntity) right);
		}

		public int compareByCatalog(WorkflowTypeEntity left, WorkflowTypeEntity right) {

			// If either entity has no catalog, the pair counts as equal. Otherwise a higher
			// orderId goes first, then a higher catalogId. Within the same catalogId,
			// compareBySortNoDesc decides. For example, orderId 2 against 1 returns -1, so the
			// catalog with orderId 2 comes first.
			CatalogEntity catalog0 = left.catalog;
			CatalogEntity catalog1 = right.catalog;

			if (null == catalog0 || null == catalog1) {
				return 0;
			}

			if (catalog0.orderId > catalog1.orderId) {
				return -1;
			} else if (catalog0.orderId < catalog1.orderId) {
				return 1;
			} else {
				if (catalog0.catalogId == catalog1.catalogId) {
					return compareBySortNoDesc(left, right);
				}

				if (catalog0.catalogId > catalog1.catalogId) {
					return -1;
				} else {
					return 1;
				}
			}
		}

	}
}
