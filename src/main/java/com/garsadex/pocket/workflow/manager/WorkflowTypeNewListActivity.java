/*
 * Shows the cached list of workflow types for management and lets the user reorder it, either as
 * one flat drag list or grouped under catalogs. Types are read from WorkflowTypeManager under the
 * "manager" list type and sorted with the comparators at the end of the class. A broadcast then
 * reloads the list. The title bar's right button toggles edit mode: entering it swaps the pull
 * list for a drag list, or for the catalog view when catalog titles exist. Leaving it posts the
 * new order over HTTP and exits edit mode only after the server reports success. The fields
 * editing, orderChanged and classifyMode carry this state between the drop listeners, the save
 * callbacks and the broadcast receiver.
 */
package com.garsadex.pocket.workflow.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.activity.BaseWorkflowListActivity;
import com.garsadex.pocket.workflow.adapter.WorkflowTitleAdapter;
import com.garsadex.pocket.workflow.adapter.WorkflowTypeAdapter;
import com.garsadex.pocket.workflow.adapter.WorkflowTypeAdapter2;
import com.garsadex.pocket.workflow.adapter.WorkflowTypeEditAdapter;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.common.support.WorkflowTypeLogger;
import com.garsadex.pocket.workflow.entity.CatalogEntity;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.entity.response.CatalogListResponse;
import com.garsadex.pocket.workflow.entity.response.CatalogResponse;
import com.garsadex.pocket.workflow.manager.adapter.AdapterSection;
import com.garsadex.pocket.workflow.manager.adapter.CatalogChecker;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeMainActivity;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowTypeNewListActivity extends BaseWorkflowListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private TitleBar titleBar;
	private LinearLayout commonLayout;// 普通排序
	private LinearLayout sortLayout;// 展开的排序
	private DragSortListView workflowListView;
	private PullListView pullListView;
	private RadioButton workFlowRadio;
	private LayoutInflater inflater;
	private ImageView headLineImage;
	/**
	 * Inflated once on first use by initHeaderView and reused afterwards; its "new workflow" entry
	 * is disabled while editing.
	 */
	private View headView = null;

	/**
	 * The one list every view reads. Both flat adapters are built from this instance, and the
	 * catalog grouping and the save payloads are also derived from it.
	 */
	private List<WorkflowTypeEntity> workflowTypes;
	private WorkflowTypeEditAdapter pullAdapter;
	private WorkflowTypeEditAdapter listAdapter;

	private boolean editing = false;
	/**
	 * Set only by a drop that really moves an item, and cleared after a successful save. Leaving
	 * edit mode with it false skips the save entirely.
	 */
	private boolean orderChanged = false;

	private WorkflowTypeManager workflowDao = WorkflowTypeManager.getInstance();

	private LinearLayout classifyLayout;// 分类排序
	private WorkflowTitleAdapter classifyAdapter;
	private DragSortListView classifyListView;// 分类排序
	private DragSortListView catalogListView;// 自定义排序
	/**
	 * One inner list per entry of catalogs, in the same order, rebuilt by refreshClassifyList.
	 */
	private List<List<WorkflowTypeEntity>> groupedTypes;
	private List<CatalogResponse> catalogResponses;// 分类列表
	/**
	 * Catalogs collected from the types themselves, deduplicated and sorted by catalogComparator.
	 * This differs from catalogResponses, which is the server's catalog list and is reordered by
	 * drag.
	 */
	private List<CatalogEntity> catalogs;
	/**
	 * True from showClassifyMode until a classify save succeeds; it chooses saveClassifyOrder over
	 * saveProcessSort.
	 */
	private boolean classifyMode = false;

	/**
	 * Pull down re-requests the types. Pull up goes to loadMore, but pull loading is disabled in
	 * onCreate.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			requestRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_type_list2);

		// The lists must exist before the adapters below are built over them.
		workflowTypes = new ArrayList<WorkflowTypeEntity>();
		catalogs = new ArrayList<CatalogEntity>();
		groupedTypes = new ArrayList<List<WorkflowTypeEntity>>();
		catalogResponses = new ArrayList<CatalogResponse>();

		pullAdapter = new WorkflowTypeEditAdapter(this, workflowTypes);
		listAdapter = new WorkflowTypeEditAdapter(this, workflowTypes);

		titleBar = TitleBar.create(this, this, this, this, R.string.manager_workflow, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
				TextView.class, R.string.workflow_type_sort);
		// Starts hidden; onResume shows it through updateSortButton once more than one type is
		// loaded.
		titleBar.hideRightItem(0);

		commonLayout = (LinearLayout) findViewById(R.id.ll_common_layout);
		sortLayout = (LinearLayout) findViewById(R.id.ll_sort_layout);
		workflowListView = (DragSortListView) findViewById(android.R.id.list);
		pullListView = (PullListView) findViewById(R.id.pull_list);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		pullListView.setPullLoadEnabled(false);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setScrollLoadEnabled(false);
		pullListView.setLastUpdateTime(DataRefreshService.getAppStartTime());
		pullListView.setOnRefreshListener(refreshListener);

		// Header views are added before setAdapter, which older ListView versions require.
		initHeaderView();
		pullListView.getRefreshableView().setAdapter(pullAdapter);
		pullListView.getRefreshableView().setOnItemClickListener(this);
		workflowListView.setAdapter(listAdapter);
		workflowListView.setOnItemClickListener(this);

		// Ignoring from == to keeps orderChanged false for a drag that ends where it began.
		workflowListView.setDropListener(new DragSortListView.DropListener() {
			public void drop(int from, int to) {
				if (from != to) {
					orderChanged = true;
					listAdapter.moveItem(from, to);
				}
			}
		});

		classifyLayout = (LinearLayout) findViewById(R.id.ll_sort_layout_classify);// 分类排序
		classifyListView = (DragSortListView) findViewById(R.id.workflow_type_sort_classify_listView);// 分类排序
		catalogListView = (DragSortListView) findViewById(R.id.workflow_type_sort_classify_listView2);// 自定义排序
		((RadioGroup) findViewById(R.id.rb_radioGroup)).setOnCheckedChangeListener(this);
		workFlowRadio = (RadioButton) findViewById(R.id.rb_workflow_type_sort_work_flow);

		// Runs once per creation, before onStart reads the cache, so a reset wipes the cached rows
		// before they are listed.
		prepareWorkflowData();
	}

	private void prepareWorkflowData() {

		PreferenceStore store = MoaApplication.getInstance2().getKvStore();
		boolean firstEnter = store.getBoolean("first_enter");
		int workflowVersion = store.getInt("prefs_saved_workflow_version");
		// Resets when the first-enter flag was never set or the stored version is below 32. For
		// example, a stored 31 clears the "manager" rows and their sync version, then writes 32.
		// If the DAO throws SQLException, neither flag is written and the reset runs again on the
		// next creation.
		if (!firstEnter || workflowVersion < 32) {
			WorkflowTypeManager typeManager = WorkflowTypeManager.getInstance();
			try {
				typeManager.saveSyncVersion("manager", 0);
				typeManager.deleteByListType("manager");
				store.putBoolean("first_enter", true);
				store.putInt("prefs_saved_workflow_version", 32);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onStart() {
		super.onStart();
		// Skipping the reload while editing keeps an unsaved drag order when the user returns from
		// another screen.
		if (!editing) {
			loadWorkflowTypes();
		}
	}

	protected void onResume() {
		super.onResume();
		updateSortButton();
	}

	private void toggleEditMode() {
		if (!editing) {
			// The pull list's scroll position is copied to the drag list so the view stays in
			// place across the swap.
			int position = pullListView.getRefreshableView().getFirstVisiblePosition();
			commonLayout.setVisibility(View.GONE);

			editing = true;
			pullAdapter.setEditMode(editing);
			listAdapter.setEditMode(editing);
			sortLayout.setVisibility(View.VISIBLE);
			TextView btn = (TextView) titleBar.getRightView(0);
			btn.setText(R.string.finish);
			pullAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
			workflowListView.setSelection(position);
			if (headView != null) {
				((TextView) headView.findViewById(R.id.new_workflow)).setEnabled(false);
			}
			titleBar.hideLeftItem(0);// 隐藏返回按钮

			// 判断是否为分类模式
			if (CatalogChecker.hasCatalogTitle(workflowTypes, this)) {
				// 收集分类
				collectCatalogs(workflowTypes);
				// 进入分类模式
				showClassifyMode();
			}
		} else {
			// With no change, nothing is sent: the types are simply refetched and the screen
			// leaves edit mode at once.
			if (null == workflowTypes || !orderChanged) {
				orderChanged = false;
				requestRefresh();
				exitEditMode();
				return;
			}
			showProgress(R.string.commiting);
			ArrayList<Integer> orders = new ArrayList<Integer>();
			// Ids that do not parse as int are skipped, so a type with id "x" is missing from
			// orders while numeric ones keep their list order.
			for (WorkflowTypeEntity entity : workflowTypes) {
				try {
					int defineId = Integer.parseInt(entity.processDefineId);
					orders.add(defineId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The orders list is used only by saveProcessSort; saveClassifyOrder builds its own
			// payload from the current lists.
			if (classifyMode) {// 分类模式保存
				saveClassifyOrder();
			} else {
				saveProcessSort(orders);
			}
		}
	}

	/**
	 * Mirrors the entry branch of toggleEditMode: the drag list's position goes back to the pull
	 * list, and the header entry and back button return. Any Error or Exception is only printed,
	 * so a failure partway leaves the remaining steps undone.
	 */
	private void exitEditMode() {
		try {
			editing = false;
			sortLayout.setVisibility(View.GONE);
			classifyLayout.setVisibility(View.GONE);
			pullAdapter.setEditMode(editing);
			listAdapter.setEditMode(editing);
			int position = workflowListView.getFirstVisiblePosition();
			commonLayout.setVisibility(View.VISIBLE);
			pullAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
			pullListView.getRefreshableView().setSelection(position);
			if (headView != null) {
				((TextView) headView.findViewById(R.id.new_workflow)).setEnabled(true);
			}
			TextView btn = (TextView) titleBar.getRightView(0);
			btn.setText(R.string.workflow_type_sort);
			titleBar.showLeftItem(0);// 显示返回按钮
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateSortButton() {
		// The sort button needs at least two types; with zero or one it is hidden.
		if (workflowTypes != null && workflowTypes.size() > 1) {
			titleBar.showRightItem(0);
		} else {
			titleBar.hideRightItem(0);
		}
	}

	public void initHeaderView() {
		if (headView == null) {
			headView = inflater.inflate(R.layout.view_workflow_type_head, null);
		}
		// Looked up on every call because loadWorkflowTypes and the receiver toggle this image's
		// visibility.
		headLineImage = (ImageView) headView.findViewById(R.id.headLine);
		TextView newWorkflowText = (TextView) headView.findViewById(R.id.new_workflow);
		newWorkflowText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WorkflowTypeNewListActivity.this, CreateWorkflowTypeActivity.class);
				startActivity(intent);
				ActivityUtils.applyTransition(WorkflowTypeNewListActivity.this);
			}
		});

		// The drag list gets its own copy of the header with the entry disabled, so it keeps the
		// same first row as the pull list and positions line up between the two.
		View canMoveView = inflater.inflate(R.layout.view_workflow_type_head, null);
		if (workflowListView.getHeaderViewsCount() > 0) {
			workflowListView.removeHeaderView(canMoveView);
		}
		workflowListView.addHeaderView(canMoveView);
		((TextView) canMoveView.findViewById(R.id.new_workflow)).setEnabled(false);
		if (pullListView.getRefreshableView().getHeaderViewsCount() > 0) {
			pullListView.getRefreshableView().removeHeaderView(headView);
		}
		pullListView.getRefreshableView().addHeaderView(headView);
	}

	protected void loadWorkflowTypes() {
		try {
			// Clearing and notifying first keeps the adapters from showing stale rows while the
			// DAO is read.
			workflowTypes.clear();
			pullAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
			List<WorkflowTypeEntity> records = workflowDao.listByListType("manager");
			if (null != records && records.size() > 0) {
				// Catalog-titled lists are sorted by catalog and drop the headline image; plain
				// lists use the user's sort order and show it.
				if (CatalogChecker.hasCatalogTitle(records, this)) {// 判断是否为分类模式
					Collections.sort(records, catalogOrderComparator);
					headLineImage.setVisibility(View.GONE);
				} else {
					Collections.sort(records, defaultOrderComparator);
					headLineImage.setVisibility(View.VISIBLE);
				}

				workflowTypes.clear();
				workflowTypes.addAll(records);
				pullAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
			} else {
				// An empty cache shows a loading indicator instead.
				showLoading(R.string.loading);
			}
			// Passing false only fills catalogResponses and shows no view; fetchManagerTypes is
			// the same call requestRefresh makes.
			loadCatalogs(false);// 获取分类列表
			workflowDao.fetchManagerTypes(Integer.MAX_VALUE, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("action_pull_workflow_type_table".equals(action)) {
					onRefresh();
					// While editing, the pull list is hidden, so its refresh state is left alone.
					if (!editing) {
						pullListView.onPullDownRefreshComplete();
					}
					// The list is rebuilt only when the sender marks the table as updated. It
					// repeats the sort rules of loadWorkflowTypes. A null result leaves
					// workflowTypes empty.
					boolean dataChanged = intent.getBooleanExtra("extra_workflow_type_table_update", false);
					if (dataChanged) {
						try {
							workflowTypes.clear();
							pullAdapter.notifyDataSetChanged();
							listAdapter.notifyDataSetChanged();
							List<WorkflowTypeEntity> records = workflowDao.listByListType("manager");
							if (null != records) {
								if (CatalogChecker.hasCatalogTitle(records, WorkflowTypeNewListActivity.this)) {// 判断是否为分类模式
									Collections.sort(records, catalogOrderComparator);
									headLineImage.setVisibility(View.GONE);
								} else {
									Collections.sort(records, defaultOrderComparator);
									headLineImage.setVisibility(View.VISIBLE);
								}

								workflowTypes.addAll(records);
								pullAdapter.setItems(records);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				// Runs for every received intent, so the adapters and the sort button follow the
				// list even when no reload happened.
				if (workflowTypes != null) {
					pullAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();
				}
				updateSortButton();
			}
		};
	}

	@Override
	public List<String> obtainActions() {
		// Only the workflow-type table update reaches the receiver above.
		List<String> actions = new ArrayList<String>();
		actions.add("action_pull_workflow_type_table");
		return actions;
	}

	protected void requestRefresh() {
		workflowDao.fetchManagerTypes(Integer.MAX_VALUE, true);
	}

	protected void loadMore() {
		// no more...
	}

	/**
	 * Rapid repeat taps are dropped. Rows without a WorkflowTypeAdapter2 ViewHolder carrying an
	 * entity, such as the header, do nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (FastClickUtils.isFastClick())
			return;
		WorkflowTypeAdapter2.ViewHolder holder = (WorkflowTypeAdapter2.ViewHolder) view.getTag();
		if (null != holder && null != holder.entity) {
			Intent intent = new Intent(this, EditWorkflowTypeMainActivity.class);
			intent.putExtra("extra_workflow_type_id", holder.entity.processDefineId);
			startActivity(intent);
		}

	}

	/**
	 * Sends {"defineSortIds":[...]} as a JSON body to an auth-signed URL. The list order is the
	 * order the server receives.
	 */
	private void saveProcessSort(ArrayList<Integer> defineSortIds) {
		String saveUrl = WorkflowUrls.appendAuthParams("srv.action?method=setUserPermProcessesSort&v=32");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("defineSortIds", defineSortIds);

		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(saveUrl);
		builder.setPostBody(new Gson().toJson(params));
		builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
		builder.setCallback(new HttpAsyncThread.HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(String resultData) {
				// A response arriving after the screen closes is discarded before any UI work.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				onRefresh();
				if (!TextUtils.isEmpty(resultData)) {
					try {
						JsonParser parser = new JsonParser();
						JsonObject json = parser.parse(resultData).getAsJsonObject();
						// A body without a "success" field throws here and ends in the same
						// failure toast as an empty body.
						boolean result = json.get("success").getAsBoolean();
						if (result) {
							// The state reset and exitEditMode are posted with runOnUiThread
							// because they touch views.
							runOnUiThread(new Runnable() {
								public void run() {
									orderChanged = false;
									titleBar.showLeftItem(0);// 显示返回按钮

									requestRefresh();
									exitEditMode();
								}
							});
						} else {
							showCenterToastById(R.string.action_fail);
						}
					} catch (Exception e) {
						AppLogger.info("WorkflowTypeListActivity2", Log.getStackTraceString(e));
						showCenterToastById(R.string.action_fail);
					}
				} else {
					showCenterToastById(R.string.action_fail);
				}
			}
		});
		builder.start();
	}

	/**
	 * 收集所有分类
	 */
	private void collectCatalogs(List<WorkflowTypeEntity> items) {
		// Catalogs are deduplicated with contains, so equality of CatalogEntity decides
		// duplicates. Types without a catalog are only logged and are left out of the sections.
		catalogs.clear();
		for (WorkflowTypeEntity item : items) {
			CatalogEntity catalog = item.catalog;
			if (catalog != null) {
				if (!catalogs.contains(catalog)) {
					catalogs.add(catalog);
				}
			} else {
				WorkflowTypeLogger.logWorkflowType("WorkflowTypeListActivity2", item);
			}
		}

		// Higher orderId first, ties by higher catalogId. For example, orderIds 3, 1 and 2 end up
		// as 3, 2, 1.
		Collections.sort(catalogs, catalogComparator);
	}

	/**
	 * 进入分类模式
	 */
	private void showClassifyMode() {
		classifyMode = true;
		commonLayout.setVisibility(View.GONE);
		sortLayout.setVisibility(View.GONE);
		classifyLayout.setVisibility(View.VISIBLE);

		// Checking the workflow radio may also fire onCheckedChanged, which rebuilds the same list
		// from position 0.
		workFlowRadio.setChecked(true);
		refreshClassifyList(0);

		classifyListView.setDropListener(new DragSortListView.DropListener() {
			public void drop(int from, int to) {
				// Position 0 is the first section title, so drags onto it or from it are refused.
				if (from == 0 || to == 0) {// 分类栏不可排序
					return;
				}
				if (from == to) {
					return;
				}
				// Saved so the rebuilt adapter can scroll back to where the user was.
				int position = classifyListView.getFirstVisiblePosition();
				orderChanged = true;
				WorkflowTypeEntity targetType = (WorkflowTypeEntity) classifyAdapter.getItem(from);
				// For downward moves the adapter is expanded before the item at the target
				// position is read.
				if (from < to) {
					classifyAdapter.setExpanded(true);
				}

				// The move methods treat a null item here as a section title and take the catalog
				// from sectionIndex instead.
				WorkflowTypeEntity maybePreType = (WorkflowTypeEntity) classifyAdapter.getItem(to);
				if (from < to) {// 向下移动
					moveWorkflowTypeDown(targetType, maybePreType, classifyAdapter.getSectionIndex(to), position);
				}
				if (from > to) {// 向上移动
					moveWorkflowTypeUp(targetType, maybePreType, classifyAdapter.getSectionIndex(to), position);
				}
			}
		});
	}

	/**
	 * 向下移动
	 * 
	 * @param maybePreType:posititon的前面一位,可能是在区块1，也可能在区块2
	 * @param sectionIndex:移动后倍插入到数据的区块面一位
	 */
	private void moveWorkflowTypeDown(WorkflowTypeEntity targetType, WorkflowTypeEntity maybePreType, int sectionIndex, int position) {
		// The dragged type takes its new neighbour's catalog, which is how dragging between
		// sections moves a type to another catalog. In expanded mode it goes right after the
		// neighbour: [A,B,C] with A dropped below C becomes [B,C] and then [B,C,A]. In collapsed
		// mode it goes before the neighbour. Landing on a section title appends it at the end of
		// workflowTypes, and the grouping places it under that catalog.
		workflowTypes.remove(targetType);
		if (maybePreType != null) {// 前面一位是流程项
			targetType.catalog = maybePreType.catalog;

			if (classifyAdapter.getCurrentType() == AdapterSection.TYPE_COLLAPSED) {
				int index = workflowTypes.indexOf(maybePreType);
				if (index != -1) {
					workflowTypes.add(index, targetType);
				}
			} else {
				workflowTypes.add(workflowTypes.indexOf(maybePreType) + 1, targetType);
			}
		} else {// 前面一位是分类
			CatalogEntity catalog = catalogs.get(sectionIndex);
			targetType.catalog = catalog;

			workflowTypes.add(targetType);

		}

		refreshClassifyList(position);
	}

	/**
	 * 向上移动
	 * 
	 * @param maybeAfterType:posititon的后面一位,可能是在区块1，也可能在区块2
	 * @param sectionIndex:移动后倍插入到数据的区块面一位
	 */
	private void moveWorkflowTypeUp(WorkflowTypeEntity targetType, WorkflowTypeEntity maybeAfterType, int sectionIndex, int position) {
		// The mirror of moveWorkflowTypeDown. In expanded mode the type goes after the neighbour,
		// otherwise before it. For example, in collapsed mode [A,B,C] with C dropped above A
		// becomes [A,B] and then [C,A,B]. Landing on a title appends it at the end under that
		// section's catalog.
		workflowTypes.remove(targetType);
		if (maybeAfterType != null) {// 后面一位是流程项
			targetType.catalog = maybeAfterType.catalog;

			if (classifyAdapter.getCurrentType() == AdapterSection.TYPE_EXPANDED) {
				workflowTypes.add(workflowTypes.indexOf(maybeAfterType) + 1, targetType);
			} else {
				int index = workflowTypes.indexOf(maybeAfterType);
				if (index != -1) {
					workflowTypes.add(index, targetType);
				}
			}
		} else {// 后面一位是分类
			CatalogEntity catalog = catalogs.get(sectionIndex);
			targetType.catalog = catalog;

			workflowTypes.add(targetType);
		}

		refreshClassifyList(position);
	}

	private void showCatalogSortView() {
		commonLayout.setVisibility(View.GONE);
		sortLayout.setVisibility(View.GONE);
		classifyLayout.setVisibility(View.VISIBLE);

		// A new adapter is built over catalogResponses on each call, so drag changes to that list
		// show at once.
		final WorkflowTypeAdapter catalogAdapter = new WorkflowTypeAdapter(catalogResponses, this);
		classifyListView.setVisibility(View.GONE);
		catalogListView.setVisibility(View.VISIBLE);
		catalogListView.setAdapter(catalogAdapter);
		catalogAdapter.notifyDataSetChanged();
		catalogListView.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				if (from != to) {
					orderChanged = true;
					// Remove and reinsert moves one catalog. For example, [X,Y,Z] dragged from 0
					// to 2 becomes [Y,Z] and then [Y,Z,X]. This order becomes catalogIds when
					// saved.
					CatalogResponse response = catalogResponses.get(from);
					catalogResponses.remove(response);
					catalogResponses.add(to, response);
					catalogAdapter.notifyDataSetChanged();
				}
			}
		});
		catalogListView.setSelection(catalogListView.getFirstVisiblePosition());
	}

	/**
	 * 刷新分类列表
	 */
	private void refreshClassifyList(int pos) {
		// Groups workflowTypes by catalog in catalogs order, keeping each group in list order. A
		// type whose catalog is not in catalogs appears in no section.
		groupedTypes.clear();
		for (CatalogEntity catalog : catalogs) {
			List<WorkflowTypeEntity> groupedType = new ArrayList<WorkflowTypeEntity>();
			for (WorkflowTypeEntity item : workflowTypes) {
				if (catalog.equals(item.catalog)) {
					groupedType.add(item);
				}
			}
			groupedTypes.add(groupedType);
		}

		classifyAdapter = new WorkflowTitleAdapter(this);
		for (int i = 0; i < catalogs.size(); i++) {
			List<WorkflowTypeEntity> type = groupedTypes.get(i);
			// Outside editing each group is sorted by the user's order; while editing the list
			// order is kept, so moves just made stay visible.
			if (!editing) {
				Collections.sort(type, defaultOrderComparator);
			}
			WorkflowTypeEditAdapter typeAdapter = new WorkflowTypeEditAdapter(this, type);
			// Section adapters are always in edit mode because this view exists only for
			// reordering.
			typeAdapter.setEditMode(true);
			if (catalogs.get(i) != null && catalogs.get(i) != null) {
				classifyAdapter.addSection(catalogs.get(i).catalogName, typeAdapter);
			}
		}

		catalogListView.setVisibility(View.GONE);
		classifyListView.setVisibility(View.VISIBLE);
		classifyListView.setAdapter(classifyAdapter);
		classifyAdapter.notifyDataSetChanged();
		classifyListView.setSelection(pos);
	}

	/**
	 * 保存分类排序
	 */
	private void saveClassifyOrder() {
		try {
			HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
			String url = WorkflowUrls.catalogProcessSortUrl();
			builder.setUrl(url);
			AppLogger.info("WorkflowTypeListActivity2", "流程分类排序:URL:\n" + url + "\n");
			builder.setMethod(HttpAsyncThread.HttpMethod.POST);
			// The body is the plain JSON text from buildSortJson, not form fields.
			builder.setPostBody(buildSortJson());
			AppLogger.info("WorkflowTypeListActivity2", "流程分类排序json:" + buildSortJson());
			builder.setCallback(new HttpAsyncThread.HttpCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish(String resultData) {
					AppLogger.info("WorkflowTypeListActivity2", "流程分类排序:resultData" + resultData);
					onRefresh();
					Gson gson = new Gson();
					// An empty or non-JSON body gives a null result, which shows a network or
					// generic failure message.
					BaseWorkflowResp result = parseJson(gson, resultData, BaseWorkflowResp.class);
					// A parsed failure shows the server's msg only when one is given; otherwise no
					// message appears.
					if (null != result) {
						if (result.success) {
							orderChanged = false;
							runOnUiThread(new Runnable() {
								public void run() {
									orderChanged = false;
									titleBar.showLeftItem(0);// 显示返回按钮
									// Clearing classifyMode means the next save goes through
									// saveProcessSort unless catalog mode is entered again.
									classifyMode = false;
									requestRefresh();
									exitEditMode();
								}
							});
						} else {
							if (result.msg != null) {
								showCenterToast(result.msg);
							}
						}
					} else {
						if (!NetChangeReciver.isNetworkAvailable()) {
							showCenterToastById(R.string.network_is_not_currently_available);
						} else {
							showCenterToastById(R.string.action_fail);
						}
					}
				}
			});
			builder.start();
		} catch (Exception e) {
			AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:Exception:\n" + e.getMessage() + "\n");
		}
	}

	/**
	 * 获取所有分类
	 */
	private void loadCatalogs(final boolean showNoCatalogView) {
		try {
			// Cleared at once, so until the response arrives the classify radio sees no catalogs
			// and asks for them again.
			catalogResponses.clear();
			HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
			String url = WorkflowUrls.loadCatalogListUrl();
			builder.setUrl(url);
			AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:URL:\n" + url + "\n");
			builder.setMethod(HttpAsyncThread.HttpMethod.GET);
			builder.setCallback(new HttpAsyncThread.HttpCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish(String resultData) {

					AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:resultData" + resultData);
					Gson gson = new Gson();
					// Read once as BaseWorkflowResp to check success, then again as
					// CatalogListResponse for the data.
					BaseWorkflowResp result = parseJson(gson, resultData, BaseWorkflowResp.class);
					if (null != result && result.success) {
						CatalogListResponse catalogs = parseJson(gson, resultData, CatalogListResponse.class);
						if (catalogs != null) {
							if (catalogs.success) {
								// A successful response with an empty list calls neither handler,
								// so no view changes and no toast appears.
								if (CollectionUtils.isNotEmpty(catalogs.data)) {
									catalogResponses.clear();
									catalogResponses.addAll(catalogs.data);
									// Sorted like catalogComparator: higher orderId first, ties by
									// higher catalogId.
									Collections.sort(catalogResponses, catalogResponseComparator);
									onCatalogsLoaded(showNoCatalogView);
								}
							}
						} else {
							onCatalogsLoadFailed(showNoCatalogView);
						}
					} else {
						onCatalogsLoadFailed(showNoCatalogView);
					}
				}
			});
			builder.start();
		} catch (Exception e) {
			AppLogger.info("WorkflowTypeListActivity2", "获取分类列表:Exception:\n" + e.getMessage() + "\n");
		}
	}

	private void onCatalogsLoaded(boolean showNoCatalogView) {
		// Only a request started from the classify radio switches views; the silent preload from
		// loadWorkflowTypes just keeps the data.
		if (showNoCatalogView) {
			ActivityUtils.runWhenIdle(this, new Runnable() {

				@Override
				public void run() {
					showCatalogSortView();
				}
			});
		}
	}

	private void onCatalogsLoadFailed(final boolean showNoCatalogView) {
		// Shows the empty catalog view with a toast that tells a missing network apart from any
		// other failure.
		if (showNoCatalogView) {
			ActivityUtils.runWhenIdle(this, new Runnable() {

				@Override
				public void run() {
					commonLayout.setVisibility(View.GONE);
					sortLayout.setVisibility(View.GONE);
					classifyLayout.setVisibility(View.VISIBLE);
					classifyListView.setVisibility(View.GONE);
					catalogListView.setVisibility(View.VISIBLE);

					if (!NetChangeReciver.isNetworkAvailable()) {
						showCenterToastById(R.string.network_is_not_currently_available);
					} else {
						showCenterToastById(R.string.action_fail);
					}
				}
			});
		}
	}

	/**
	 * Builds
	 * {"catalogIds":[...],"processIds":[...],"mapping":[{"catalogId":..,"processIds":[...]}]}.
	 * catalogIds follow the dragged catalogResponses order. mapping has one entry per catalogs
	 * item, listing that catalog's process ids.
	 */
	private String buildSortJson() {
		JsonObject data = new JsonObject();
		JsonArray catalogIds = new JsonArray();
		for (CatalogResponse catalog : catalogResponses) {
			catalogIds.add(Long.valueOf(catalog.catalogId));
		}
		data.add("catalogIds", catalogIds);

		JsonArray processes = new JsonArray();
		// Reverses workflowTypes itself rather than a copy, so processIds and every mapping list
		// run from the last type to the first.
		Collections.reverse(workflowTypes);
		for (WorkflowTypeEntity entity : workflowTypes) {
			processes.add(entity.processDefineId);
		}
		data.add("processIds", processes);

		JsonArray mapping = new JsonArray();
		for (CatalogEntity entity : catalogs) {
			JsonObject map = new JsonObject();
			map.addProperty("catalogId", entity.catalogId);
			JsonArray ids = new JsonArray();
			for (WorkflowTypeEntity record : workflowTypes) {
				if (entity.equals(record.catalog)) {
					ids.add(record.processDefineId);
				}
			}
			map.add("processIds", ids);

			mapping.add(map);
		}
		data.add("mapping", mapping);
		return data.toString();
	}

	/**
	 * Gson parse errors are logged and become null; callers treat null as a failed or empty
	 * response.
	 */
	private <T> T parseJson(Gson gson, String data, Class<T> type) {
		try {
			return gson.fromJson(data, type);
		} catch (RuntimeException e) {
			AppLogger.info("WorkflowTypeListActivity2", Log.getStackTraceString(e));
			return null;
		}
	}

	/**
	 * Higher sortNo comes first. On a tie the larger numeric processDefineId comes first: ids 10
	 * and 12 give 12 - 10 = 2, so 12 sorts ahead. If either id is not numeric the result stays 0.
	 */
	private int compareBySortNo(WorkflowTypeEntity ep, WorkflowTypeEntity np) {
		int result = 0;
		// 该顺序为: 用户定义的顺序的反序
		if (ep.sortNo > np.sortNo) {
			result = -1;
		} else if (ep.sortNo < np.sortNo) {
			result = 1;
		} else {
			try {
				result = Integer.parseInt(np.processDefineId) - Integer.parseInt(ep.processDefineId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 用户sortNo的排序——用户自定义排序 */
	private Comparator<WorkflowTypeEntity> defaultOrderComparator = new Comparator<WorkflowTypeEntity>() {
		@Override
		public int compare(WorkflowTypeEntity ep, WorkflowTypeEntity np) {
			int result = 0;
			// Null entries compare as equal, so sorting a list that contains them does not throw.
			if (ep == null || np == null) {
				result = 0;
			} else {
				result = compareBySortNo(ep, np);
			}
			return result;
		}
	};

	/** 分类顺序排序 */
	private Comparator<WorkflowTypeEntity> catalogOrderComparator = new Comparator<WorkflowTypeEntity>() {
		@Override
		public int compare(WorkflowTypeEntity ep, WorkflowTypeEntity np) {
			int result = 0;
			if (ep == null || np == null) {
				return 0;
			}
			CatalogEntity ec = ep.catalog;
			CatalogEntity nc = np.catalog;
			// Entries missing a catalog compare as equal. Otherwise catalogs are ordered by higher
			// orderId, then by higher catalogId. Entries in the same catalog fall back to
			// compareBySortNo.
			if (ec == null || nc == null) {
				result = 0;
			} else {
				if (ec.orderId > nc.orderId) {
					result = -1;
				} else if (ec.orderId < nc.orderId) {
					result = 1;
				} else {
					if (ec.catalogId == nc.catalogId) {
						result = compareBySortNo(ep, np);
					} else if (ec.catalogId > nc.catalogId) {
						result = -1;
					} else {
						result = 1;
					}
				}
			}
			return result;
		}
	};

	/**
	 * 分类栏排序
	 */
	private Comparator<CatalogEntity> catalogComparator = new Comparator<CatalogEntity>() {
		@Override
		public int compare(CatalogEntity ep, CatalogEntity np) {
			int result = 0;
			if (ep.orderId > np.orderId) {
				result = -1;
			} else if (ep.orderId < np.orderId) {
				result = 1;
			} else {
				// Equal orderId with equal catalogId still returns 1, so two equal catalogs never
				// compare as 0.
				if (ep.catalogId > np.catalogId) {
					result = -1;
				} else {
					result = 1;
				}
			}

			return result;
		}
	};

	/**
	 * 按catalogId排序
	 */
	private Comparator<CatalogResponse> catalogResponseComparator = new Comparator<CatalogResponse>() {
		@Override
		public int compare(CatalogResponse ep, CatalogResponse np) {
			int result = 0;
			if (ep.orderId > np.orderId) {
				result = -1;
			} else if (ep.orderId < np.orderId) {
				result = 1;
			} else {
				// Same rule as catalogComparator, applied to the server's catalog entries.
				if (ep.catalogId > np.catalogId) {
					result = -1;
				} else {
					result = 1;
				}
			}

			return result;
		}
	};

	@Override
	public void onClick(View v) {
		// Both title items route here because the TitleBar is created with this activity as its
		// click listener.
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.view_title_right:
				toggleEditMode();
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton radio = (RadioButton) group.findViewById(checkedId);
		// RadioGroup also reports the button being unchecked; only the newly checked one acts.
		if (radio.isChecked()) {
			switch (checkedId) {
				case R.id.rb_workflow_type_sort_work_flow:
					refreshClassifyList(0);
					break;
				case R.id.rb_workflow_type_sort_classify:
					// Cached catalogs are shown directly; otherwise loadCatalogs(true) fetches
					// them and then shows the sort view or the failure view.
					if (CollectionUtils.isNotEmpty(catalogResponses)) {
						showCatalogSortView();
					} else {
						loadCatalogs(true);
					}
					break;

				default:
					break;
			}
		}
	}
}
