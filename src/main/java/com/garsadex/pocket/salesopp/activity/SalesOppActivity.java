/*
 * Shows the current user's sales opportunities in a pull-to-refresh list, filtered and sorted from
 * a filter bar. The shared SalesOppQuery drives every load. When hasActiveFilter reports no
 * filter, locally stored opportunities are merged in first and then LoadSalesOppTask fetches from
 * the network. With a filter active, the list is cleared and refilled from the task alone. The
 * filter bar's time, stage and sort sections each write into the query and call reload.
 * onDataChanged patches the same LinkedList that backs the adapter. Filter headers are attached or
 * detached depending on whether the list is empty.
 */
package com.garsadex.pocket.salesopp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.activity.SalesPermissionActivity;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.DefaultSortComparator;
import com.garsadex.pocket.salesopp.SalesOppAdapter;
import com.garsadex.pocket.salesopp.SalesOppOptions;
import com.garsadex.pocket.salesopp.SalesOppUpdatedTimeComparator;
import com.garsadex.pocket.salesopp.StageSortComparator;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.FilterItem;
import com.garsadex.pocket.salesopp.vo.SalesOppQuery;
import com.garsadex.pocket.ui.common.BottomFloatView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.FloatingListView;
import com.garsadex.pocket.uin.common.ListRefreshListener;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务机会主页面
 */
public class SalesOppActivity extends SalesOppBaseActivity {
	private static final String TAG = SalesOppActivity.class.getSimpleName();

	private ViewGroup headerView;
	private SalesOppAdapter adapter;

	private TitleBar titleBar;
	private PullListView pullListView;
	private FloatingListView listView;
	private BottomFloatView floatButton;
	private LayoutInflater inflater;
	private FilterBar filterBar;
	private FilterBar coverFilterBar;
	private View dividerView;

	/**
	 * Backs the adapter by reference, so changes show only after notifyDataSetChanged. Local
	 * merges skip items already contained. sortOpps reorders it in place, and LoadSalesOppTask
	 * reads it from its background thread.
	 */
	private LinkedList<SalesOpp> salesOpps;

	/**
	 * Option lists cached by section index: 0 is time, 1 is stage and 2 is sort. sectionListener
	 * fills 0 and 2 lazily. Section 1 is replaced whenever stages are fetched. The selection
	 * handlers index into these lists with the positions the bar reports, so a list must match the
	 * options last shown.
	 */
	private Map<Integer, List<FilterItem>> filterItems = new HashMap<Integer, List<FilterItem>>();

	private long userId;
	/**
	 * One query object mutated in place by the filter handlers and resetQuery, and read by
	 * hasActiveFilter, sortOpps and LoadSalesOppTask.doInBackground.
	 */
	private SalesOppQuery query = new SalesOppQuery();
	/**
	 * Stays true until the first LoadSalesOppTask reaches the end of onPostExecute. While true,
	 * onStart calls loadData, and an empty result detaches the filter headers.
	 */
	private boolean firstLoad = true;
	private TextView topSubText;
	private TextView bottomSubText;

	private TextView topSectionName;
	private TextView bottomSectionName;

	private int stageIndex = 0;
	private int defaultIndex = 0;
	/**
	 * Selected position of the sort section (2). sectionListener hands it back as the preselected
	 * option when that section is opened.
	 */
	private int creationIndex = 0;

	/**
	 * At most one permission lookup is tracked. checkPermissionAndOpenContact cancels any earlier
	 * one before starting another.
	 */
	private CustomerService.PermissionLoadTask permissionTask;
	private TextView nullRefreshView;

	/**
	 * The order matters: initViews creates the views that bindListeners and initFilterBar
	 * dereference, and listView must exist before the adapter is set. sortType 3 is the value
	 * hasActiveFilter treats as unfiltered, and sortOpps maps it to DefaultSortComparator.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_opp_home);

		inflater = LayoutInflater.from(this);
		initViews();
		bindListeners();
		initFilterBar();
		salesOpps = new LinkedList<SalesOpp>();
		adapter = new SalesOppAdapter(this, salesOpps);
		listView.setAdapter(adapter);
		userId = MoaApplication.getInstance2().getCurrentUserId();
		query.memberIds.add(userId);
		query.sortType = 3;
		registerChangeReceiver();
	}

	@Override
	protected void onStart() {
		// Loads only while firstLoad is true. Once the first task has finished, later starts do
		// not reload, and the list is kept current through onDataChanged and pull-to-refresh.
		super.onStart();
		if (firstLoad) {
			loadData();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//添加过滤条消失响应事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (filterBar != null) {
				filterBar.dismissIfTouchOutside(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否有过滤条件
	 */
	public boolean hasActiveFilter() {
		// Unfiltered means all of these hold: period is null, sortType is 3, and stages is empty
		// or exactly [0]. For example, stages [0] gives false, stages [0, 2] gives true, and
		// sortType 5 with no stages gives true. The result chooses between local-first and
		// network-only loading, and between the empty view and the no-record text.
		if (query.period != null) {
			return true;
		}
		if (query.sortType != 3) {
			return true;
		}
		if (query.stages.size() == 0) {
			return false;
		}
		if (query.stages.size() == 1 && query.stages.get(0) == 0) {
			// 等同于没有过滤条件，查询所有data
			return false;
		}
		return true;
	}

	/**
	 * 重置查询条件
	 */
	public void resetQuery() {
		// Returns period, sortType and stages to the values hasActiveFilter treats as unfiltered.
		// The current user id is added to memberIds again without clearing that list.
		userId = MoaApplication.getInstance2().getCurrentUserId();
		query.memberIds.add(userId);
		query.sortType = 3;
		query.stages.clear();
		query.period = null;
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_salesopp_list);
	}

	private void addFilterHeader() {
		// Inflated with listView as the parent for layout params but not attached. It is added as
		// the first header, and bindListeners gives it a click handler that runs the permission
		// check.
		headerView = (ViewGroup) inflater.inflate(R.layout.view_conents_filter_header, listView, false);
		((TextView) headerView.findViewById(R.id.txt_content)).setText(R.string.sales_could_scan);
		listView.addHeaderView(headerView);
	}

	/**
	 * 拿到过滤条件列表
	 */
	private ArrayList<FilterItem> getFilterItems(int sectionIndex) {
		// Builds a new option list for sections 0 to 2. Any other index returns null.
		if (sectionIndex == 0) {
			return SalesOppOptions.getTimeOptions();
		}
		if (sectionIndex == 1) {
			return SalesOppOptions.getDefaultStageOptions();
		}
		if (sectionIndex == 2) {
			return SalesOppOptions.getSortOptions();
		}
		return null;
	}

	/**
	 * With no filter, fetched local results are merged into the current list without clearing it,
	 * sorted and shown. A refresh task then runs with no clear flag, so it also re-reads local
	 * data. With a filter, the list is emptied and a loading view shown, and the task runs with
	 * clear true, so doInBackground skips the local query. Both paths re-enable pull loading,
	 * which an empty load-more page may have turned off.
	 */
	private void reload(boolean clear) {
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		if (!hasActiveFilter()) {
			// 先显示本地数据，再从服务器刷新
			executor.execute(new Runnable() {

				@Override
				public void run() {
					final List<SalesOpp> opps = SalesStageService.queryLocalOpps(query, 0, false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (opps != null) {
								for (SalesOpp opp : opps) {
									if (!salesOpps.contains(opp)) {
										salesOpps.add(opp);
									}
								}
							}
							sortOpps();
							adapter.notifyDataSetChanged();
							new LoadSalesOppTask(SalesOppActivity.this, true).execute();
						}
					});
				}
			});
		} else {
			if (!hasActiveFilter() && !clear) {
				return;
			}
			salesOpps.clear();
			adapter.notifyDataSetChanged();
			showLoading(null);
			new LoadSalesOppTask(SalesOppActivity.this, true).execute(true);
		}

	}

	/**
	 * Like reload but it never empties the list or shows loading. The local-first path runs only
	 * when there is no filter and clear is false. onDataChanged calls it with false.
	 */
	private void refreshList(boolean clear) {
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		if (!hasActiveFilter() && !clear) {
			// 先显示本地数据，再从服务器刷新
			executor.execute(new Runnable() {

				@Override
				public void run() {
					final List<SalesOpp> opps = SalesStageService.queryLocalOpps(query, 0, false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (opps != null) {
								for (SalesOpp opp : opps) {
									if (!salesOpps.contains(opp)) {
										salesOpps.add(opp);
									}
								}
							}
							sortOpps();
							adapter.notifyDataSetChanged();
							new LoadSalesOppTask(SalesOppActivity.this, true).execute();
						}
					});
				}
			});
		} else {
			new LoadSalesOppTask(SalesOppActivity.this, true).execute(true);
		}
	}

	/**
	 * Builds the title bar with a back button on the left, and an add button and a manager text on
	 * the right. Right item 1 is hidden before checkAclAndUpdateView runs with the CRM management
	 * privilege. This must run before bindListeners and initFilterBar, which use the views found
	 * here.
	 */
	@Override
	protected void initViews() {
		titleBar = TitleBar.create(
				this,
				this,
				this,
				this,
				R.string.sales_opp_title,
				this,
				ImageButton.class,
				R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER,
				ImageButton.class,
				R.drawable.title_add,
				TextView.class,
				R.string.manager);
		titleBar.setCenterTextValue(AppCenterService.getAppName((short) 64));
		nullRefreshView = (TextView) findViewById(R.id.tv_null_refresh);
		titleBar.hideRightItem(1);
		checkAclAndUpdateView(PrivilegeType.PRVLG_MNG_CRM, titleBar);

		pullListView = (PullListView) findViewById(R.id.plv_sales_list);
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		// Headers, adapter and click listeners all go on this inner refreshable view, not on
		// pullListView.
		listView = (FloatingListView) pullListView.getRefreshableView();
		listView.setSelector(new ColorDrawable(Color.parseColor("#00ffffff")));
		listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		// Blocking descendant focus stops row children from taking focus, so row taps reach
		// onItemClick.
		listView.setDescendantFocusability(FloatingListView.FOCUS_BLOCK_DESCENDANTS);
		floatButton = (BottomFloatView) findViewById(R.id.fab);
		addFilterHeader();
	}

	/**
	 * 得到自已定制的filterbar及相关的所有事件监听器
	 */
	private void initFilterBar() {
		// The cover bar mirrors the in-list filter bar and is shown only while the list's floating
		// header is pinned, through onRefresh2 and hideFloatingView.
		coverFilterBar = (FilterBar) findViewById(R.id.filterbar_cover);
		// The cover bar gets sections at the same indexes 0, 1 and 2 as the main bar but no
		// listeners. filterBar.setCover at the end of this method links the two.
		coverFilterBar.setBackgroundColor(0xfffafafa);
		coverFilterBar.setVisibility(View.GONE);
		coverFilterBar.clearFaces();
		coverFilterBar.addSingleFace(R.layout.my_filterbar_view_section, null, 0);
		coverFilterBar.addSection(null, null, 1);
		coverFilterBar.addSingleFace(null, 2);
		coverFilterBar.refreshFaces();

		// The main bar is not attached here. addListHeaders later adds it as the list's floating
		// header. Section 0 is single-select with a custom layout, section 1 is multi-select
		// through filterItemListener, and section 2 is single-select. The selection handlers below
		// switch on these indexes.
		filterBar = (FilterBar) inflater.inflate(R.layout.widget_filterbar, listView, false);
		filterBar.setLeftBtnShow(true);
		filterBar.clearFaces();
		filterBar.addSingleFace(R.layout.my_filterbar_view_section, sectionListener, 0);
		filterBar.setEllipsize(TextUtils.TruncateAt.MIDDLE, 1);
		// For changeType 0 with one-view sections, onHide sets the arrow to filter_show with grey
		// text, and onShow sets filter_dismiss with the highlight color. The TextViews found are
		// saved in the top and bottom fields so updateFilterLabels can rewrite them. Those fields
		// stay null until the first show or hide. Every callback returns false.
		filterBar.setDecorator(new FilterBar.FilterDecorator() {

			@Override
			public boolean onHide(View[] oldSection, View[] newSection, Map<Integer, Set<Integer>> map, int changeType) {
				// nothing to do!
				return false;
			}

			@Override
			public boolean onHide(View[] oldSection, View[] newSection, int selId, int changeType) {
				if (oldSection != null && oldSection.length == 1 && changeType == 0) {
					topSubText = (TextView) oldSection[0].findViewById(R.id.tv_section_sub_text);
					topSectionName = (TextView) oldSection[0].findViewById(R.id.tv_section_name);
					ImageView ivArrow = (ImageView) oldSection[0].findViewById(R.id.iv);
					styleSection(
							topSubText,
							topSectionName,
							ivArrow,
							R.drawable.filter_show,
							"#666666",
							"#333333"
							);
				}
				if (newSection != null && newSection.length == 1 && changeType == 0) {
					bottomSubText = (TextView) newSection[0].findViewById(R.id.tv_section_sub_text);
					bottomSectionName = (TextView) newSection[0].findViewById(R.id.tv_section_name);
					ImageView ivArrow = (ImageView) newSection[0].findViewById(R.id.iv);
					styleSection(
							bottomSubText,
							bottomSectionName,
							ivArrow,
							R.drawable.filter_show,
							"#666666",
							"#333333"
							);
				}

				return false;
			}

			@Override
			public boolean onShow(View[] oldSection, View[] newSection, Map<Integer, Set<Integer>> map, int changeType) {
				return false;
			}

			@Override
			public boolean onShow(View[] oldSection, View[] newSection, int selId, int changeType) {
				if (oldSection != null && oldSection.length == 1 && changeType == 0) {
					topSubText = (TextView) oldSection[0].findViewById(R.id.tv_section_sub_text);
					topSectionName = (TextView) oldSection[0].findViewById(R.id.tv_section_name);
					ImageView ivArrow = (ImageView) oldSection[0].findViewById(R.id.iv);
					styleSection(
							topSubText,
							topSectionName,
							ivArrow,
							R.drawable.filter_dismiss,
							"#ff5000",
							"#ff5000"
							);
				}
				if (newSection != null && newSection.length == 1 && changeType == 0) {
					bottomSubText = (TextView) newSection[0].findViewById(R.id.tv_section_sub_text);
					bottomSectionName = (TextView) newSection[0].findViewById(R.id.tv_section_name);
					ImageView ivArrow = (ImageView) newSection[0].findViewById(R.id.iv);
					styleSection(
							bottomSubText,
							bottomSectionName,
							ivArrow,
							R.drawable.filter_dismiss,
							"#ff5000",
							"#ff5000"
							);
				}
				return false;
			}
		});

		filterBar.addMultiFace(filterItemListener, 1);
		filterBar.addSingleFace(sectionListener, 2);

		// Section 0 sets query.period and section 2 sets query.sortType. Both then call
		// reload(true), which clears the list whenever the new query is filtered. Other sections
		// are ignored, and 0 is returned in every case.
		filterBar.setOnSingleItemSelectListener(new FilterBar.OnFilterItemListener() {

			@Override
			public int onItemSelected(int showType, int currentSecType) {
				switch (currentSecType) {
				case 0: {// time
					// The time selection is stored in stageIndex, which onLoad uses as the
					// selected index for section 0.
					stageIndex = showType;
					// The item's toString is used as the label. updateFilterLabels splits it into
					// a sub text and a name.
					String timeSelect = filterItems.get(currentSecType).get(showType).toString();
					updateFilterLabels(showType, timeSelect);

					query.period = (SalesOppQuery.Period) filterItems.get(currentSecType).get(showType).value;
					reload(true);
					break;
				}
				case 2: {
					creationIndex = showType;
					filterBar.setSectionTitle(filterItems.get(currentSecType).get(showType).toString(), currentSecType);
					FilterItem item = filterItems.get(currentSecType).get(showType);
					// An item with a null value leaves the previous sortType in place, though
					// creationIndex and the title still change.
					if (item.value != null) {
						query.sortType = ((Integer) item.value).intValue();
					}
					reload(true);
					break;
				}
				default:
					break;
				}
				return 0;
			}
		});

		filterBar.setOnMultipleItemsSelectListener(new FilterBar.MultiSelectListener() {

			@Override
			public void onItemsSelected(Map<Integer, Integer[]> selectedMap, int selectType, int listSectionType) {
				// Rebuilds selectedStageIndexes and selectedStageItems from the positions stored
				// under selectType, then rebuilds query.stages from those items' non-null values.
				// For example, if positions 1 and 3 hold values 7 and 9, stages becomes [7, 9]. If
				// only null-valued items are chosen, stages ends up empty, which hasActiveFilter
				// counts as no stage filter.
				if (selectedMap != null) {
					switch (listSectionType) {
					case 1:
						if (selectedStageIndexes == null) {
							selectedStageIndexes = new HashSet<Integer>();
						} else {
							selectedStageIndexes.clear();
						}
						
						if (selectedStageItems == null) {
							selectedStageItems = new HashMap<>();
						} else {
							selectedStageItems.clear();
						}
						if (selectedMap != null && selectedMap.get(selectType) != null) {
							for (Integer id : selectedMap.get(selectType)) {
								selectedStageIndexes.add(id);
							}
						}

						ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
						for (Integer index : selectedStageIndexes) {
							// The local list shadows the field, so the cached section-1 options
							// are reached through SalesOppActivity.this.
							filterItems.add(SalesOppActivity.this.filterItems.get(1).get(index));
							selectedStageItems.put(index, SalesOppActivity.this.filterItems.get(1).get(index));
						}
						query.stages.clear();
						for (FilterItem i : filterItems) {
							if (i.value != null) {
								query.stages.add((Integer) i.value);
							}
						}
						filterItems.clear();

						reload(true);
						break;
					default:
						break;
					}
				}
			}
		});
		filterBar.setCheckController(new FilterBar.CheckController());
		listView.setFloatingItemManager(new ListRefreshListener() {

			@Override
			public void onRefresh2() {
				if (coverFilterBar != null) {
					coverFilterBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void hideFloatingView() {
				if (coverFilterBar != null) {
					coverFilterBar.setVisibility(View.GONE);
				}
			}
		});

		filterBar.setCover(coverFilterBar);
		// 设置频道分别独立需要单独设置
		filterBar.setSectionTitle(R.string.sales_stage, 1);
		filterBar.setSectionTitle(R.string.latest_creation, 2);
		// Kept detached until addListHeaders places it under the filter bar.
		dividerView = inflater.inflate(R.layout.view_divider, listView, false);
	}

	/**
	 * Position 0 hides both sub texts and sets the closing-time title. Any other position splits
	 * the label on single spaces, and only an exactly two-part result is applied. For example, "A
	 * B" sets sub text A and name B, while a label of one or three words changes nothing. Null
	 * TextViews are skipped because the decorator may not have found them yet.
	 */
	private void updateFilterLabels(int showType, String newTitle) {
		if (showType == 0) {
			if (topSubText != null) {
				topSubText.setVisibility(View.GONE);
			}
			if (topSectionName != null) {
				topSectionName.setText(R.string.closing_time);
			}
			if (bottomSubText != null) {
				bottomSubText.setVisibility(View.GONE);
			}
			if (bottomSectionName != null) {
				bottomSectionName.setText(R.string.closing_time);
			}
		} else {
			if (newTitle != null) {
				String[] strs = newTitle.split(" ");
				if (strs != null && strs.length == 2) {

					if (topSubText != null) {
						topSubText.setText(strs[0]);
						topSubText.setVisibility(View.VISIBLE);
					}
					if (topSectionName != null) {
						topSectionName.setVisibility(View.VISIBLE);
						topSectionName.setText(strs[1]);
					}
					if (bottomSubText != null) {
						bottomSubText.setText(strs[0]);
						bottomSubText.setVisibility(View.VISIBLE);
					}
					if (bottomSectionName != null) {
						bottomSectionName.setVisibility(View.VISIBLE);
						bottomSectionName.setText(strs[1]);
					}
				}

			}
		}
	}

	/**
	 * The adapter is detached, the headers re-added in order (headerView, then the floating
	 * filterBar, then the divider), and the adapter set again. Older ListView versions accept
	 * headers only before setAdapter. The headersAdded guard keeps them from being added twice.
	 */
	public void addListHeaders() {
		if (!headersAdded) {
			listView.removeHeaderView(headerView);
			listView.setAdapter(null);
			listView.addHeaderView(headerView);
			listView.addFloatingHeader(filterBar);
			listView.addHeaderView(dividerView);
			listView.setAdapter(adapter);
			headersAdded = true;
		}
	}

	public void removeListHeaders() {
		// Only the filter bar and divider are removed. headerView stays attached.
		if (headersAdded) {
			listView.removeHeaderView(filterBar);
			listView.removeHeaderView(dividerView);
			headersAdded = false;
		}
	}

	@Override
	protected void loadData() {
		// Once the executor has terminated it would reject new work, so nothing is loaded.
		if (executor.isTerminated()) {
			return;
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final List<SalesOpp> oppsLocal = SalesStageService.queryLocalOpps(query, 0, false);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (oppsLocal != null) {
							for (SalesOpp opp : oppsLocal) {
								if (salesOpps != null && !salesOpps.contains(opp)) {
									salesOpps.add(opp);
								}
							}
						}
						// Ends any pull-down indicator before showing local results. An empty
						// local set shows the loading view. A non-empty one attaches the filter
						// headers. The network refresh task is started in both cases.
						pullListView.onPullDownRefreshComplete();
						if (oppsLocal == null || oppsLocal.size() == 0) {
							showLoading(null);
						} else if (oppsLocal.size() > 0) {
							if (!headersAdded) {
								addListHeaders();
							}
						}
						sortOpps();
						adapter.notifyDataSetChanged();
						new LoadSalesOppTask(SalesOppActivity.this, true).execute();
					}
				});
			}
		});
	}

	@Override
	protected void onRetry() {
		showLoading(null);
		new LoadSalesOppTask(this, true).execute();
	}

	@Override
	protected void bindListeners() {
		nullRefreshView.setOnClickListener(this);
		if (headerView != null) {
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FastClickUtils.isFastClick()) {
						return;
					}
					checkPermissionAndOpenContact();
				}
			});
		}
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullListView.setPullLoadEnabled(true);
				pullListView.setPullRefreshEnabled(true);
				new LoadSalesOppTask(SalesOppActivity.this, true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadSalesOppTask(SalesOppActivity.this, false).execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Positions count header rows first, so getHeaderViewsCount is subtracted to
					// index salesOpps. For example, with three headers, position 3 opens
					// salesOpps[0], and positions 0 to 2 or past the list's end do nothing.
					if ((position - listView.getHeaderViewsCount()) >= 0
                        && (position - listView.getHeaderViewsCount()) <= salesOpps.size() - 1) {
						SalesOpp salesOpp = salesOpps.get(position - listView.getHeaderViewsCount());
						AppRouter.SalesOppIntents.startSalesOppDetail(SalesOppActivity.this, salesOpp.serverId, 1, true);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddClick(SalesOppActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first. Request code 2222 ties the permission screen to the stage
		// refresh in onActivityResult.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			AppRouter.SalesOppIntents.startOppNew(this);
			break;
		case R.id.view_title_right2:
			Intent intent = new Intent(SalesOppActivity.this, SalesPermissionActivity.class);
			intent.putExtra("permission_type", LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE);
			intent.putExtra("permission_manager_title", getString(R.string.sale_opp_manager_title));
			startActivityForResult(intent, 2222);
			break;
		case R.id.tv_null_refresh:
			nullRefreshView.setVisibility(View.GONE);
			pullListView.setPullLoadEnabled(true);
			pullListView.setPullRefreshEnabled(true);
			onRetry();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Runs for code 2222 whatever the resultCode. Stages are re-read on the executor, and on
		// the UI thread the section-1 cache is replaced and restoreStageSelection runs. Only when
		// no stage stays selected are all three sections, the labels and the query reset and the
		// list reloaded. If a selection survives, the query and list are left as they were.
		if (requestCode == 2222) { // for permission
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					final List<SalesStage> stages = SalesStageService.getSalesStages();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							List<FilterItem> oldItems = filterItems.get(1);
							ArrayList<FilterItem> newItems = SalesOppOptions.getStageOptions(stages);
							ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
							filterItems.addAll(newItems);
							SalesOppActivity.this.filterItems.put(1, newItems);
							restoreStageSelection(oldItems, newItems);
							if (selectedStageIndexes == null || selectedStageIndexes.size() == 0) {
								stageIndex = 0;
								creationIndex = 0;
								SalesOppActivity.this.filterBar.clearSelection(0);
								SalesOppActivity.this.filterBar.clearSelection(2);
								SalesOppActivity.this.filterBar.clearSelection(1);
								SalesOppActivity.this.filterBar.setSelectedIndex(stageIndex, 0);
								SalesOppActivity.this.filterBar.setSelectedIndex(creationIndex, 2);
								SalesOppActivity.this.filterBar.setSectionTitle(R.string.latest_creation, 2);
								SalesOppActivity.this.filterBar.refreshSection(1);
								updateFilterLabels(stageIndex, "");
								resetQuery();
								reload(true);
							}
						}
					});
											
				}
			});
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 请求是否有权限查看客户，发起一个加载任务
	 */
	private void checkPermissionAndOpenContact() {
		// A running lookup is cancelled first, so only the latest request can deliver and open a
		// screen.
		if (permissionTask != null && !permissionTask.isCancelled()) {
			permissionTask.cancel(true);
			permissionTask = null;
		}
		permissionTask = CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {

			@Override
            public void startSyncNetPermissionCallback() {
				showLoadingDialog();
			}

			@Override
            public void endSyncNetPermissionCallback() {
				onRefresh();
			}

			@Override
            public <T> void deliver(CallbackInfo<T> info) {
				// Errors are only logged. With the CRM management privilege and entry index 0, a
				// notice screen opens instead of the contact. Otherwise the contact opens only
				// when it is non-null.
				if (info.error) {
					AppLogger.error(TAG, "loadPermissionToEnterCopy callback error:" + info.errorCode);
				} else {
					CustomerService.ContactEntry e = (CustomerService.ContactEntry) info.data;
					if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM) && e.index == 0) {
						AppRouter.CustomerIntents.startUnModifyAdmin(
								SalesOppActivity.this,
								getString(R.string.admin_sales_not_permission_hit),
								getString(R.string.sales_could_permission)
								);
					} else if (e.contact != null) {
						openContact(e.index, e.contact);
					}
				}
			}
		}, LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE);
	}

	/**
	 * 发起对应的打开联系人详情动作
	 */
	protected void openContact(int index, Contact selectedContact) {
		AppRouter.CustomerIntents.startCustomerCopyTo(this, index, selectedContact, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Tracks whether filterBar and dividerView are in the list. Every add and remove goes through
	 * this flag.
	 */
	private boolean headersAdded = false;

	@Override
	public void onDataChanged(long serverId, int opType, int dataType, boolean allChanged) {
		super.onDataChanged(serverId, opType, dataType, allChanged);
		//有新建修改或删除时更新列表
		if (opType == 1) {
			SalesOpp opp = SalesStageService.getLocalOpp(serverId);
			// getLocalOpp may return null, which is skipped.
			if (opp != null) {
				salesOpps.addFirst(opp);
			}
		} else if (opType == 3) {
			if (allChanged) {
				SalesOpp delOpp = findOpp(serverId);
				if (delOpp != null) {
					salesOpps.remove(delOpp);
				}
			} else {
				SalesOpp newOpp = SalesStageService.getLocalOpp(serverId);
				SalesOpp oldOpp = findOpp(serverId);
				// If the opp is absent or has no local copy, nothing is replaced.
				int index = salesOpps.indexOf(oldOpp);
				if (index != -1 && newOpp != null) {
					salesOpps.set(index, newOpp);
				}
			}
		} else if (opType == 2) {
			refreshList(false);
			return;
		}
		// An empty list shows the plain empty view when unfiltered and the no-record text when
		// filtered. Headers are detached only before the first load has finished.
		if (salesOpps.size() == 0) {
			if (!hasActiveFilter()) {
				showEmptyView();
			} else {
				showEmptyText(getResources().getString(R.string.sales_opp_selection_no_record));
			}
			if (firstLoad) {
				removeListHeaders();
			}
			sortOpps();
		} else {
			if (!headersAdded) {
				addListHeaders();
			}
			hideEmptyView();
			sortOpps();
		}
		adapter.notifyDataSetChanged();

	}


	private SalesOpp findOpp(long serverId) {
		// Linear scan returning the first opp with a matching serverId, or null if none matches.
		SalesOpp delOpp = null;
		for (SalesOpp salesOpp : salesOpps) {
			if (salesOpp.serverId == serverId) {
				delOpp = salesOpp;
				break;
			}
		}
		return delOpp;
	}

	/**
	 * 排序列表
	 */
	private void sortOpps() {
		// sortType 2 sorts by updated time, 3 uses the default comparator and 5 sorts by stage.
		// Any other value leaves the merge order unchanged.
		if (salesOpps != null) {
			if (query.sortType == 2) {
				Collections.sort(salesOpps, new SalesOppUpdatedTimeComparator());
			} else if (query.sortType == 3) {
				Collections.sort(salesOpps, new DefaultSortComparator());
			} else if (query.sortType == 5) {
				Collections.sort(salesOpps, new StageSortComparator());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	/**
	 * 加载业务机会的异步任务，下拉刷新与加载更多。
	 */
	static class LoadSalesOppTask extends AsyncTask<Object, Integer, Object> {
		public static int REFRESH_MODE = 0;
		public static int LOAD_MORE_MODE = 1;
		/**
		 * Holds the activity directly and reads and writes its fields. onPostExecute checks
		 * isFinishing and isActivityDestroyed before using it.
		 */
		private SalesOppActivity activity;
		/**
		 * True replaces the list with the fetched page. False appends a load-more page.
		 */
		private boolean isRefresh = true;
		private CallbackInfo result;

		public LoadSalesOppTask(SalesOppActivity activity, boolean isRefresh) {
			super();
			this.activity = activity;
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The optional first param is the clear flag. For load more, the tail item's serverId
			// is passed as updateTime, and with no filter a local page starting at offset size is
			// used. For a refresh with no filter and no clear, the local page from offset 0 is
			// used. Otherwise remoteOpps stays null. Offline, the result carries only that local
			// list. Online, it is handed to loadOppsFromNet.
			long updateTime = 0;
			try {
				boolean clear = false;
				if (params != null && params.length > 0) {
					clear = (Boolean) params[0];
				}
				List<SalesOpp> remoteOpps = null;
				if (!isRefresh) {
					//avoid load null data
					if (activity.salesOpps != null && activity.salesOpps.size() > 0) {
						updateTime = activity.salesOpps.get(
								activity.salesOpps.size() - 1).serverId;
						// 不进行当前过滤条件就要在本地查询所有数据
						if (!activity.hasActiveFilter()) {
							// With no active filter, local results continue from offset size,
							// just after the item at the old tail.
							remoteOpps = SalesStageService.queryLocalOpps(activity.query,
									activity.salesOpps.size(), false);
						}
					}
				} else {

					if (!activity.hasActiveFilter() && !clear) {
						remoteOpps = SalesStageService.queryLocalOpps(activity.query, 0, false);
					}
				}
				if (!NetChangeReciver.isNetworkAvailable()) {
					result = new CallbackInfo();
					result.dataList = remoteOpps;
				} else {
					SalesStageService.loadOppsFromNet(updateTime, activity.query, remoteOpps, new Callback() {

						@Override
                        public <T> void deliver(CallbackInfo<T> data) {
							result = data;
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Null if an IOException occurred before a CallbackInfo was stored. onPostExecute then
			// skips every list update.
			return result;
		}

		@Override
		protected void onPostExecute(Object data) {
			super.onPostExecute(data);
			if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
				return;
			}
			activity.onRefresh();
			int errorCode = 0;
			if (data != null) {
				CallbackInfo result = (CallbackInfo) data;
				errorCode = result.errorCode;
				// An empty load-more page turns off pull-up loading, but only online and not for
				// the no-network error code, so a later page can still be fetched after connectivity returns or
				// that error clears.
				if (!isRefresh && (result.dataList == null || result.dataList.size() == 0)
						&& result.errorCode != ErrorCodes.LOGIN_NO_NET) {
					if (activity.pullListView != null && NetChangeReciver.isNetworkAvailable()) {
						activity.pullListView.setPullLoadEnabled(false);
					}
				}
				// A refresh replaces the list only on successful non-null data, so a failed
				// refresh keeps the items already shown.
				if (result.dataList != null && !result.error && activity.salesOpps != null) {
					if (isRefresh) {
						activity.salesOpps.clear();
					}
					activity.salesOpps.addAll(result.dataList);
				}
				//显示加载失败
				if (activity.salesOpps != null) {
					// An empty list offline shows the error view. Online, it shows the error view
					// on a failed load, or otherwise the empty view or the filtered no-record
					// text.
					if (!NetChangeReciver.isNetworkAvailable() && activity.salesOpps.size() == 0) {
						activity.hideEmptyView();
						activity.showErrorView();//无网络
					} else if (NetChangeReciver.isNetworkAvailable() && activity.salesOpps.size() == 0) {
						if (result.error) {
							activity.hideEmptyView();
							activity.showErrorView();//加载失败
						} else {
							activity.hideErrorView();
							if (!activity.hasActiveFilter()) {
								activity.showEmptyView();
							} else {
								activity.showEmptyText(activity.getResources().getString(R.string.sales_opp_selection_no_record));
							}
						}
					}

					// After the first load, an empty result keeps the filter headers attached.
					// Only the first load detaches them.
					if (activity.salesOpps.size() == 0) {
						if (activity.firstLoad) {
							activity.removeListHeaders();
						}
					} else {
						if (!activity.headersAdded) {
							activity.addListHeaders();
						}
						activity.hideEmptyView();
					}
				}
			}
			// Cleared after any completed task, even one that returned null, so onStart will not
			// call loadData again.
			activity.firstLoad = false;
			if (isRefresh) {
				if (activity.pullListView != null) {
					activity.pullListView.onPullDownRefreshComplete();
				}
			} else {
				if (activity.pullListView != null) {
					// Only load-more shows a toast. When offline the code is forced to 4 so a
					// toast appears even without a server error code.
					if (!NetChangeReciver.isNetworkAvailable()) { //no net work
						errorCode = 4;
					}
					if (errorCode != 0) {
						new ErrorMessages()
								.showErrorToast(activity, errorCode);
					}
					activity.pullListView.onPullUpRefreshComplete();
				}
			}
			// Sorting and notifying come last, after every change to the list.
			if (activity.adapter != null) {
				activity.sortOpps();
				activity.adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 销售阶段过滤项监听器，本地没有阶段时从服务器加载
	 */
	private FilterBar.FilterSectionListener filterItemListener = new FilterBar.FilterSectionListener() {

		@Override
		public void onLoad(final FilterBar.FilterSection section, int sectionIndex,
				final int secType) {
			// Only section 1 is handled. Stages are read on the executor. With none stored, the
			// section shows loading and fetches from the network. A failure shows the error code
			// in the section. A success builds the new options off the UI thread, then swaps the
			// cache on it. On the network path, an empty selection also resets the query. The
			// stored-stages path only clears the selection.
			switch (secType) {
			case 1:
				executor.execute(new Runnable() {
					
					@Override
					public void run() {
						final List<SalesStage> stages = SalesStageService.getSalesStages();
						if (stages == null || stages.size() == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									section.showLoading(0, 1);

								}
							});
							
							SalesStageService.loadStagesFromNet(false, new Callback() {

								@Override
								public <T> void deliver(final CallbackInfo<T> result) {
									if (result.error) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												section.showError(result.errorCode, 0, 1);
											}
										});
										return;
									} 
									final List<SalesStage> stages2 = (List<SalesStage>) result.dataList;
									if (stages2 != null) {
										final List<FilterItem> oldItems = filterItems.get(1);
										final ArrayList<FilterItem> newItems = SalesOppOptions.getStageOptions(stages2);
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
												filterItems.addAll(newItems);
												SalesOppActivity.this.filterItems.put(1, newItems);
												restoreStageSelection(oldItems, newItems);
												if (selectedStageIndexes == null || selectedStageIndexes.size() == 0) {
													SalesOppActivity.this.filterBar.clearSelection(1);
													resetQuery();
												}
												// The section receives a separate copy of newItems.
												// The cache holds newItems itself.
												section.updateOptions(filterItems, null, 0, 1);
											}
										});
	
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									List<FilterItem> oldItems = filterItems.get(1);
									ArrayList<FilterItem> newItems = SalesOppOptions.getStageOptions(stages);
									ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
									filterItems.addAll(newItems);
									SalesOppActivity.this.filterItems.put(1, newItems);
									restoreStageSelection(oldItems, newItems);
									if (selectedStageIndexes == null || selectedStageIndexes.size() == 0) {
										SalesOppActivity.this.filterBar.clearSelection(1);
									}
									section.showOptions(filterItems, null, 0, 1);
								}
							});
						}
					}
				});
			}

		}

		@Override
		public void retry(FilterBar.FilterSection section, int sectionIndex, int secType) {
		}

		@Override
		public void onReload(FilterBar.FilterSection filterSection, int clickedIndex, int secType) {
		}

	};

	/**
	 * 过滤条件项监听器
	 */
	FilterBar.FilterEventListener sectionListener = new FilterBar.FilterEventListener() {

		@Override
		public void onLoad(
				FilterBar.FilterOptionsHolder holder, int sectionIndex) {
			List<FilterItem> items;
			// Options are built once per section and cached, so the same list serves every later
			// open.
			if (filterItems.get(sectionIndex) == null) {
				items = getFilterItems(sectionIndex);
				filterItems.put(sectionIndex, items);
			} else {
				items = filterItems.get(sectionIndex);
			}

			switch (sectionIndex) {
			case 0:
				ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
				filterItems.addAll(items);

				// Section 0 is given a copy of the cached items, with stageIndex as the
				// preselected position. Section 2 below uses creationIndex.
				holder.setOptions(filterItems, Integer.valueOf(stageIndex), 0);
				break;
			case 2:
				ArrayList<FilterItem> filterItems2 = new ArrayList<FilterItem>();
				filterItems2.addAll(items);

				holder.setOptions(filterItems2, Integer.valueOf(creationIndex), 2);
				break;
			default:
				break;
			}

		}

		@Override
		public void retry(FilterBar.FilterOptionsHolder holder, int sectionIndex) {

		}

		@Override
		public void onReload(FilterBar.FilterOptionsHolder holder, int sectionIndex) {

		}

	};

}
