/*
 * Shows the current user's sales opportunities in a pull-to-refresh list, with a filter bar for
 * period (index 0), stage (1, multi-select), sort order (2) and member (3). Each filter change
 * writes into filterParam and calls reloadOpps. When hasFilter reports default settings, local
 * records are merged into opps first; otherwise the list is cleared. In both cases a LoadOppsTask
 * then fetches from the server and replaces or appends opps on the UI thread. Before each adapter
 * refresh, sortOpps orders the shared opps list by filterParam.sortType. Picking another member
 * goes through chooseMember, and the result comes back through onNewIntent or onActivityResult
 * into applyChosenMember.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.mine.activity.UnPermissionModifyHintActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.DefaultSortComparator;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.salesopp.SalesOppAdapter;
import com.garsadex.pocket.salesopp.SalesOppOptions;
import com.garsadex.pocket.salesopp.SalesOppUpdatedTimeComparator;
import com.garsadex.pocket.salesopp.StageSortComparator;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.service.SalesOppService;
import com.garsadex.pocket.salesopp.vo.FilterItem;
import com.garsadex.pocket.salesopp.vo.SalesOppQuery;
import com.garsadex.pocket.ui.common.BottomFloatView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.FloatingListView;
import com.garsadex.pocket.uin.common.ListRefreshListener;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * executor, selectedStageIndexes, selectedStageItems, showLoading and the empty/error view helpers
 * are not declared here, so they come from SalesOppBaseActivity.
 */
public class MySalesOppListActivity extends SalesOppBaseActivity {
	private static final String TAG = MySalesOppListActivity.class.getSimpleName();

	/****组件********/
	private TitleBar titleBar;
	/****显示数据用布局****/
	private PullListView pullListView;
	private FloatingListView listView;
	/**
	 * The adapter is built on this same list, so every add, set, clear or sort shows on screen
	 * only after notifyDataSetChanged. onDestroy sets it to null, and the task checks for that.
	 */
	private LinkedList<SalesOpp> opps;
	private SalesOppAdapter adapter;
	private TextView nullRefreshText;
	private LayoutInflater inflater;
	private View dividerView;
	private LinearLayout permissionLayout;
	/*****筛选框赛选参数***/
	private SalesOppQuery filterParam = new SalesOppQuery();
	/**
	 * Set by applyChosenMember and cleared when member option 0 is chosen. Its name is appended to
	 * the label of member option 1.
	 */
	private Contact selectedContact = null;
	private BottomFloatView fabView;
	/***赛选栏**/
	private FilterBar filterBar;
	/**
	 * Caches option lists by filter index so that onItemSelected can map a selected index back to
	 * its FilterItem.
	 */
	private Map<Integer, List<FilterItem>> filterItems = new HashMap<Integer, List<FilterItem>>();
	private TextView nameTextView;
	private TextView subTextView;
	private TextView nameTextViewRight;
	private TextView subTextViewRight;
	/**
	 * Stays true until the first LoadOppsTask finishes. While it is true, an empty list also
	 * removes the divider header.
	 */
	private boolean firstLoad = true;
	/**
	 * Remembered selection of filter 0 (the period filter), passed back to the holder so the popup
	 * reopens on it.
	 */
	private int stageIndex = 0;
	private int sortIndex = 0;
	/**
	 * Selected sort option, passed back when filter 2 reopens.
	 */
	private int latestIndex = 0;
	/**
	 * Set to 1 by applyChosenMember and reset to 0 when option 0 of filter 3 is picked.
	 */
	private int memberIndex = 0;
	private long currentUserId;
	/**
	 * Supplies single-select options for filters 0, 2 and 3. initFilterBar registers it once
	 * through addSingleFace and twice through setFilterEventListener.
	 */
	FilterBar.FilterEventListener filterListener = new FilterBar.FilterEventListener() {

		@Override
		public void onLoad(FilterBar.FilterOptionsHolder holder, int filterIndex) {
			List<FilterItem> filterOptions = null;
			// Options are built once per filter index and cached. Index 1 is later replaced by the
			// stage list loaded in the group onLoad.
			if (filterItems.get(filterIndex) == null) {
				filterOptions = loadFilterItems(filterIndex);
				filterItems.put(filterIndex, filterOptions);
			} else {
				filterOptions = filterItems.get(filterIndex);
			}

			// Each list is copied into an ArrayList<Object> and handed over with the remembered
			// index, so the popup opens on the current choice.
			switch (filterIndex) {
			case 0:
				ArrayList<Object> times = new ArrayList<Object>();
				times.addAll(filterOptions);
				holder.setOptions(times, stageIndex, 0);
				break;
			case 2:
				ArrayList<Object> latestItems = new ArrayList<Object>();
				latestItems.addAll(filterOptions);
				holder.setOptions(latestItems, latestIndex, 2);
				break;
			case 3:
				// Option 1 of the member list is the entry for choosing another member. When a
				// contact is picked, its label becomes the resource text plus "(name)". The size
				// check guards lists with fewer than two entries.
				if (filterOptions.size() >= 2) {
					if (selectedContact != null) {
						filterOptions.get(1).text = getResources().getString(R.string.choose_other_member) + "("
								+ selectedContact.name + ")";
					} else {
						filterOptions.get(1).text = getResources().getString(R.string.choose_other_member);
					}
				}
				ArrayList<Object> members = new ArrayList<Object>();
				members.addAll(filterOptions);
				holder.setOptions(members, memberIndex, 3);
				break;
			default:
				break;
			}
		}

		public void onReload(FilterBar.FilterOptionsHolder holder, int filterIndex) {

		}

		public void retry(FilterBar.FilterOptionsHolder holder, int filterIndex) {

		}
	};

	/**
	 * Runs only when the user lacks PRVLG_MNG_CRM. The right title item stays hidden unless the
	 * sales-change permission lookup returns an entry with index 1. Users with the privilege keep
	 * the hidden state set in initTitleBar.
	 */
	public void checkPermission() {
		if (!PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM)) {
			CustomerService.startPermissionTask(new RequestSingleCallbackImpl() {

				@Override
				public void onResult(Callback.CallbackInfo<?> info) {
					if (info.error) {
						// On error the title item is left in whatever state it already had.
						Log.e(TAG, "callback error:" + info.error);
					} else {

						CustomerService.ContactEntry data = (CustomerService.ContactEntry) info.data;
						if (data != null && data.index == 1) {
							titleBar.showRightItem(0);
						} else {
							titleBar.hideRightItem(0);
						}
					}
				}
			}, LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE);
		}
	}

	/**
	 * Returns null for any index outside 0 to 3. For index 1 it gives only the default stage list,
	 * which the group loader later replaces.
	 */
	private List<FilterItem> loadFilterItems(int filterIndex) {
		List<FilterItem> resultItems = null;
		if (filterIndex == 0) {// 发布时间
			resultItems = SalesOppOptions.getTimeOptions();
		} else if (filterIndex == 1) {// options 机会阶段
			resultItems = SalesOppOptions.getDefaultStageOptions();
		} else if (filterIndex == 2) {// 默认排序
			resultItems = SalesOppOptions.getSecondarySortOptions(); // 等級排序
		} else if (filterIndex == 3) {// 默认排序
			// The member list is built once and cached, so later contact changes reach it only
			// through the label update in filterListener.onLoad.
			resultItems = SalesOppOptions.getMemberOptions(selectedContact);
		}
		return resultItems;
	}

	/**
	 * Loads stage options for group filter 1. It first tries the locally stored stages on the
	 * executor. If there are none, it shows a loading state and fetches from the server. All view
	 * and map updates are posted to the UI thread.
	 */
	private FilterBar.GroupEventListener multiSelectListener = new FilterBar.GroupEventListener() {

		@Override
		public void onLoad(final FilterBar.GroupOptionsHolder filterGroup, int groupIndex, int filterIndex) {
			switch (filterIndex) {
			case 1:// 发布范围
				executor.execute(new Runnable() {

					@Override
					public void run() {
						final List<SalesStage> stages = SalesOppService.getLocalStages();
						if (stages != null && stages.size() != 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The previous option list is kept so it can be passed to
									// restoreStageSelection along with the new one before
									// filterItems entry 1 is replaced.
									List<FilterItem> temp = filterItems.get(1);
									ArrayList<FilterItem> stageList = SalesOppOptions.getStageOptions(stages);
									ArrayList<Object> filterList = new ArrayList<Object>();
									filterList.addAll(stageList);
									filterItems.put(1, stageList);

									restoreStageSelection(temp, stageList);

									// When no stage is selected, section 1 is reset before the
									// options are shown.
									if (selectedStageIndexes == null || selectedStageIndexes.size() == 0) {
										filterBar.resetSection(1);
									}
									filterGroup.showOptions(filterList, selectedStageIndexes, 0, 1);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									filterGroup.showLoading(0, 1);
								}
							});
							// Reached only when the local store has no stages. The section keeps
							// its loading state until this callback delivers an error or data.
							SalesOppService.fetchStages(false, new Callback() {
								@SuppressWarnings("unchecked")
								@Override
								public <T> void deliver(final Callback.CallbackInfo<T> callbackinfo) {
									if (callbackinfo.error) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												filterGroup.showError(callbackinfo.errorCode, 0, 1);
											}
										});
										return;
									}
									// A successful reply without a list returns here, and the
									// loading state set above stays on screen.
									if (callbackinfo.dataList == null) {
										return;
									}
									final List<T> stageList = callbackinfo.dataList;
									// The FilterItems are built before posting. The write into
									// filterItems happens inside the UI-thread runnable, like the
									// local path.
									final List<FilterItem> temp = filterItems.get(1);
									final List<FilterItem> filterItems1 = SalesOppOptions
											.getStageOptions((List<SalesStage>) stageList);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ArrayList<Object> filterList = new ArrayList<Object>();
											filterList.addAll(filterItems1);
											filterItems.put(1, filterItems1);
											restoreStageSelection(temp, filterItems1);
											if (selectedStageIndexes == null || selectedStageIndexes.size() == 0) {
												filterBar.resetSection(1);
											}
											// Unlike the local path, no selected indexes are
											// passed here.
											filterGroup.updateOptions(filterList, null, 0, 1);
										}
									});

								}
							});
						}
					}
				});
				break;
			}
		}

		public void onReload(final FilterBar.GroupOptionsHolder filterGroup, final int groupIndex, final int filterIndex) {

		}

		public void retry(final FilterBar.GroupOptionsHolder filterGroup, final int groupIndex, final int filterIndex) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initTitleBar must run first. It finds the views and creates listView, opps and adapter,
		// which bindListeners, initFilterBar and loadData all use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_opp_mylist);
		inflater = LayoutInflater.from(this);
		initTitleBar();
		bindListeners();
		initFilterBar();
		loadData();
		checkPermission();
		registerChangeReceiver();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every touch down the filter bar may close its popup if the touch falls outside it.
		// The event is still dispatched normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && filterBar != null) {
			filterBar.dismissIfTouchOutside(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public String getTitleText() {
		// Empty because the title bar is built from a string resource in initTitleBar.
		return "";
	}

	@Override
	protected void initTitleBar() {
		// Left item is a back button. Right item is the want_more text, hidden until
		// checkPermission decides otherwise.
		titleBar = TitleBar.create(this, this, this, this, R.string.sales_could_scan, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.want_more);
		titleBar.hideRightItem(0);

		nullRefreshText = (TextView) findViewById(R.id.tv_null_refresh);
		permissionLayout = (LinearLayout) findViewById(R.id.ll_permission_layout);
		pullListView = (PullListView) findViewById(R.id.plv_sales_list);
		fabView = (BottomFloatView) findViewById(R.id.fab);

		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		listView = (FloatingListView) pullListView.getRefreshableView();
		// A colour with alpha 00 makes both the selector and the list background fully
		// transparent.
		listView.setSelector(new ColorDrawable(Color.parseColor("#00ffffff")));
		listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		// Rows' child views cannot take focus, so row taps still reach the list's item click
		// listener.
		listView.setDescendantFocusability(FloatingListView.FOCUS_BLOCK_DESCENDANTS);
		opps = new LinkedList<SalesOpp>();
		adapter = new SalesOppAdapter<SalesOpp>(this, opps);

		listView.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	private void initFilterBar() {
		filterBar = (FilterBar) findViewById(R.id.filterbar_cover);
		filterBar.setFaceInnerMargin(DensityUtils.dpToPx(this, 3.0f));
		filterBar.setFaceSidePadding(DensityUtils.dpToPx(this, 6.0f));
		filterBar.setBackgroundColor(0xFFFAFAFA);
		filterBar.setLeftBtnShow(true);
		filterBar.clearFaces();

		// Face 0 is the only single face. The decorator below restyles only views whose filterType
		// is 0.
		filterBar.addSingleFace(R.layout.my_filterbar_view_section2, filterListener, 0);
		filterBar.setEllipsize(TextUtils.TruncateAt.MIDDLE, 1);

		filterBar.setDecorator(new FilterBar.FilterDecorator() {

			@Override
			public boolean onHide(View[] arrayOfView, View[] arrayOfView1, int filterIndex, int filterType) {
				// Returns false in every path. Only a single-view face is styled.
				if (arrayOfView == null || arrayOfView.length != 1) {
					return false;
				}

				// Each hide or show of filter 0 refetches its two text views into fields.
				// updateFilterText writes to those fields, so it has no effect until the decorator
				// has run once. Hide uses filter_show with grey colours.
				if (filterType == 0) {
					subTextView = (TextView) arrayOfView[0].findViewById(R.id.tv_section_sub_text);
					nameTextView = (TextView) arrayOfView[0].findViewById(R.id.tv_section_name);
					ImageView imageView = (ImageView) arrayOfView[0].findViewById(R.id.iv);
					styleSection(subTextView, nameTextView, imageView, R.drawable.filter_show, "#666666", "#333333");
				}
				return false;
			}

			@Override
			public boolean onHide(View[] arrayOfView, View[] arrayOfView1, Map<Integer, Set<Integer>> selectedMap, int groupIndex) {
				return false;
			}

			@Override
			public boolean onShow(View[] arrayOfView, View[] arrayOfView1, int filterIndex, int filterType) {
				if (arrayOfView == null || arrayOfView.length != 1) {
					return false;
				}
				if (filterType == 0) {
					subTextView = (TextView) arrayOfView[0].findViewById(R.id.tv_section_sub_text);
					nameTextView = (TextView) arrayOfView[0].findViewById(R.id.tv_section_name);
					ImageView imageView = (ImageView) arrayOfView[0].findViewById(R.id.iv);
					// The shown state uses the filter_dismiss drawable and orange text.
					styleSection(subTextView, nameTextView, imageView, R.drawable.filter_dismiss, "#ff5000", "#ff5000");
				}
				return false;
			}

			@Override
			public boolean onShow(View[] arrayOfView, View[] arrayOfView1, Map<Integer, Set<Integer>> selectedMap, int groupIndex) {
				return false;
			}

		});

		// Section 1 uses the group (multi-select) listener. Sections 2 and 3 share the
		// single-select listener.
		filterBar.setGroupEventListener(multiSelectListener, 1);
		filterBar.setFilterEventListener(filterListener, 2);
		filterBar.setFilterEventListener(filterListener, 3);

		filterBar.setSingleSelectItemDecorator(new FilterBar.OnSingleItemDecorator() {

			@Override
			public boolean decorateItem(ImageView imgView, int filterGroupIndex, int filterItemIndex, int filterType) {
				boolean decorated = false;
				// For filter 3, group index 1: item 1 gets the check icon and every other item
				// gets a visible arrow.
				if (filterType == 3) {
					switch (filterGroupIndex) {
					case 1:
						decorated = true;
						if (filterItemIndex == 1) {
							imgView.setImageResource(R.drawable.list_item_check);
						} else {
							imgView.setImageResource(R.drawable.contents_arrow);
							imgView.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
				return decorated;
			}
		});
		// Returns true only for option 1 of filter 3, and that case starts chooseMember. Choosing
		// option 0 of filter 3 resets memberIndex before the normal selection handling. Every
		// other case returns false.
		filterBar.setSingleDiyClick(new FilterBar.OnSingleItemSelectListener() {
			@Override
			public boolean isItemDisabled(int currentSelectionIndex, int filterType) {
				boolean disabled = false;
				disabled = true;
				if (filterType == 3) {
					if (currentSelectionIndex == 1) {
						// 选择组内成员
						chooseMember();
						return disabled;
					} else if (currentSelectionIndex == 0) {
						memberIndex = 0;
					}
				}
				return false;
			}
		});
		filterBar.setOnSingleItemSelectListener(new FilterBar.OnFilterItemListener() {

			@Override
			public int onItemSelected(final int currentSelectionIndex, final int filterType) {

				// Always returns 0. Each handled filter saves its index, updates filterParam and
				// reloads the list.
				switch (filterType) {
				case 0:// top
					stageIndex = currentSelectionIndex;
					String timeText = filterItems.get(filterType).get(currentSelectionIndex).toString();
					updateFilterText(currentSelectionIndex, timeText);
					// The period comes from the chosen item's value. A null period counts as no
					// period filter in hasFilter.
					filterParam.period = (SalesOppQuery.Period) filterItems.get(filterType).get(currentSelectionIndex).value;
					reloadOpps(true);
					break;
				case 1:// top
					break;
				case 2:// sort type
					latestIndex = currentSelectionIndex;
					filterBar.setSectionText(filterItems.get(filterType).get(currentSelectionIndex).toString(), filterType);
					FilterItem filterItem = filterItems.get(filterType).get(currentSelectionIndex);
					// An option with a null value keeps the previous sortType. sortOpps recognises
					// only 2, 3 and 5.
					if (filterItem.value != null)
						filterParam.sortType = (Integer) filterItem.value;
					reloadOpps(true);
					break;
				case 3:
					// Only option 0 ("all members") is handled here: member and group ids are
					// cleared. Option 1 goes through chooseMember and applyChosenMember.
					if (currentSelectionIndex == 0) {
						filterParam.memberIds.clear();
						filterParam.groupIds.clear();
						selectedContact = null;
						filterBar.setSectionText(filterItems.get(filterType).get(currentSelectionIndex).toString(),
								filterType);
						reloadOpps(true);
					}

					break;
				case 4:
					break;
				}
				return 0;
			}

		});
		filterBar.setOnMultipleItemsSelectListener(new FilterBar.MultiSelectListener() {

			@Override
			public void onItemsSelected(Map<Integer, Integer[]> arrayList, int groupIndex, int filterType) {
				if (arrayList == null) {
					return;
				}
				switch (filterType) {
				case 1:
					// Both selection holders are rebuilt from scratch on every confirm, so
					// deselected stages do not linger.
					if (selectedStageIndexes == null)
						selectedStageIndexes = new HashSet<Integer>();
					else
						selectedStageIndexes.clear();
					if (selectedStageItems == null) {
						selectedStageItems = new HashMap<Integer, FilterItem>();
					} else {
						selectedStageItems.clear();
					}

					if (arrayList != null && arrayList.get(groupIndex) != null) {
						for (Integer index : arrayList.get(groupIndex)) {
							selectedStageIndexes.add(index);
						}
					}
					ArrayList<FilterItem> filterItemList = new ArrayList<FilterItem>();
					// Indexes are mapped back to cached stage items. Items with a null value are
					// left out of filterParam.stages. For example, picking indexes 0 and 2 when
					// item 0 has a null value leaves stages holding only item 2's value. Order
					// follows HashSet iteration, not tap order.
					for (Integer index : selectedStageIndexes) {
						filterItemList.add(filterItems.get(1).get(index));
						selectedStageItems.put(index, filterItems.get(1).get(index));
					}

					filterParam.stages.clear();
					for (FilterItem filterItem : filterItemList) {
						if (filterItem.value != null) {
							filterParam.stages.add((Integer) filterItem.value);
						}
					}
					filterItemList.clear();

					reloadOpps(true);
					break;
				case 2:
					break;
				}
			}
		});
		filterBar.setCheckController(new FilterBar.CheckController());
		// The floating list shows the filter bar through onRefresh2 and removes it from layout
		// (GONE) through hideFloatingView.
		listView.setFloatingItemManager(new ListRefreshListener() {

			@Override
			public void onRefresh2() {
				if (filterBar != null) {
					filterBar.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void hideFloatingView() {
				if (filterBar != null) {
					filterBar.setVisibility(View.GONE);
				}
			}

		});

		filterBar.setSectionTitle(R.string.sales_stage, 1);
		filterBar.setSectionTitle(R.string.latest_creation, 2);
		filterBar.setSectionTitle(R.string.all_members, 3);
		// Inflated with listView only for layout parameters and not attached, so showHeader can
		// add it as a header later.
		dividerView = inflater.inflate(R.layout.view_divider, listView, false);
	}

	/**
	 * Index 0 shows the closing_time title and hides the sub text. Any other label is split on
	 * single spaces and applied only when there are exactly two parts: "A B" gives sub "A" and
	 * name "B". Labels with no space or several spaces leave the views unchanged.
	 */
	private void updateFilterText(int itemIndex, String text) {
		if (itemIndex == 0) {
			if (subTextView != null) {
				subTextView.setVisibility(View.GONE);
			}
			if (nameTextView != null) {
				nameTextView.setText(R.string.closing_time);
			}
			if (subTextViewRight != null) {
				subTextViewRight.setVisibility(View.GONE);
			}
			if (nameTextViewRight != null) {
				nameTextViewRight.setText(R.string.closing_time);
			}
		} else if (text != null) {
			String[] arrayStr = text.split(" ");
			if (arrayStr != null && arrayStr.length == 2) {
				if (subTextView != null) {
					subTextView.setText(arrayStr[0]);
					subTextView.setVisibility(View.VISIBLE);
				}
				if (nameTextView != null) {
					nameTextView.setVisibility(View.VISIBLE);
					nameTextView.setText(arrayStr[1]);
				}

				if (subTextViewRight != null) {
					subTextViewRight.setText(arrayStr[0]);
					subTextViewRight.setVisibility(View.VISIBLE);
				}
				if (nameTextViewRight != null) {
					nameTextViewRight.setVisibility(View.VISIBLE);
					nameTextViewRight.setText(arrayStr[1]);
				}
			}
		}
	}

	@Override
	protected void loadData() {

		// Resets the query to sortType 2 with no members. Together with the other defaults this
		// makes hasFilter false, so the first load reads local data.
		currentUserId = MoaApplication.getInstance2().getCurrentUserId();
		filterParam.sortType = 2;
		filterParam.memberIds.clear();
		opps.clear();

		executor.execute(new Runnable() {

			@Override
			public void run() {
				// Local page at offset 0, read off the UI thread. The list and views are touched
				// only inside the posted runnable.
				final List<SalesOpp> result = SalesOppService.queryLocal(filterParam, 0, true);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// If the activity is closing, this return also skips the server refresh
						// below.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						try {
							if (result != null) {
								opps.addAll(result);
							}
							if (result != null && result.size() != 0) {
								if (result.size() > 0 && !headerShown) {
									showHeader();
								}
							} else {
								// With no local records the loading state is shown until
								// LoadOppsTask finishes.
								showLoading(null);
							}
							sortOpps();
							adapter.notifyDataSetChanged();
							pullListView.onPullDownRefreshComplete();

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the server refresh starts even if filling
						// the list threw.
						new LoadOppsTask(MySalesOppListActivity.this, true).execute();
					}
				});
			}
		});
	}

	private boolean headerShown = false;

	/**
	 * The adapter is detached before the header is added and reattached after, because older
	 * Android releases reject addHeaderView once an adapter is set. Removing first keeps the
	 * divider from being added twice.
	 */
	public void showHeader() {
		headerShown = true;
		listView.removeHeaderView(dividerView);
		listView.setAdapter(null);
		listView.addHeaderView(dividerView);
		listView.setAdapter(adapter);
	}

	public void hideHeader() {
		listView.removeHeaderView(dividerView);
		headerShown = false;
	}

	/**
	 * Full server refresh. Also reached from the tap-to-refresh text in onClick.
	 */
	@Override
	protected void onRetry() {
		showLoading(null);
		new LoadOppsTask(this, true).execute();
	}

	@Override
	protected void bindListeners() {
		fabView.setOnClickListener(this);
		nullRefreshText.setOnClickListener(this);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullListView.setPullLoadEnabled(true);
				pullListView.setPullRefreshEnabled(true);
				new LoadOppsTask(MySalesOppListActivity.this, true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// refreshMode false makes the task append the next page after the items already
				// shown.
				new LoadOppsTask(MySalesOppListActivity.this, false).execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position counts header views, so the header count is taken off to index into
					// opps. Clicks on the header or past the end are ignored.
					if (position < 0 || (position - listView.getHeaderViewsCount()) > opps.size() - 1) {
						return;
					}
					SalesOpp opp = opps.get(position - listView.getHeaderViewsCount());
					AppRouter.SalesOppIntents
							.startSalesOppDetail(MySalesOppListActivity.this, opp.serverId, 2, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * The permission lookup runs on the executor, and navigation is posted to the UI thread. A
	 * null permission, or one with neither group nor contact ids, shows a toast. A null permission
	 * then stops. With a non-empty group list, a first group id of 1 opens the common person
	 * chooser; any other first id opens the group filter chooser. With no groups, the group filter
	 * chooser opens only if contact ids exist.
	 */
	public void chooseMember() {
		executor.execute(new Runnable() {

			@Override
			public void run() {

				Long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
				// This local copy shadows the field. A non-positive id does nothing.
				if (currentUserId > 0) {
					LegWorkPermissionDao dao = LegWorkPermissionDao.INSTANCE;
					try {
						final LegWorkPermission permission = dao.findPermission(currentUserId,
								LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE);
						if (permission == null || (!CollectionUtils.isNotEmpty(permission.groupIds)
								&& !CollectionUtils.isNotEmpty(permission.contactIds))) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MySalesOppListActivity.this, R.string.error_no_permission_sales, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
						if (permission == null) {
							return;
						}
						final List<Long> groupIds = permission.groupIds;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Clears chooser parameters before a new chooser may start, so
								// settings from an earlier pick do not carry over.
								ChooserParamHolder.resetAll();
								if (CollectionUtils.isNotEmpty(groupIds)) {
									if (groupIds.get(0) == 1) {
										ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();

										builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
												.setActivity(MySalesOppListActivity.this)
												.setMode(2).setIncludeSelf(false).setShowDepartment(true)
												.setTitle(getString(R.string.title_choose_member));
										Intent intent = new Intent(MySalesOppListActivity.this, CommonChooseActivity.class);
										intent.putExtra("choose_param", builder.build());

										intent.putExtra("animType", true);
										startActivity(intent);
									} else {
										AppRouter.startGroupFilterChoose(MySalesOppListActivity.this, groupIds,
												permission.contactIds);

									}
								} else {
									if (CollectionUtils.isNotEmpty(permission.contactIds)) {
										AppRouter.startGroupFilterChoose(MySalesOppListActivity.this, groupIds,
												permission.contactIds);
									}
								}

							}
						});
					} catch (SQLException e) {
						// A database error is only logged, and no chooser opens.
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * With default filters, page 0 of local data is merged in, skipping records already present by
	 * SalesOpp.equals, before a server refresh. With any filter, the list is emptied and the task
	 * is told to skip the local read, so only server data fills it.
	 */
	private void reloadOpps(final boolean fromMemberChoosed) {
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		if (!hasFilter()) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					final List<SalesOpp> result = SalesOppService.queryLocal(filterParam, 0, true);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (result != null) {
								for (SalesOpp record : result) {
									if (!opps.contains(record)) {
										opps.add(record);
									}
								}
							}
							sortOpps();
							adapter.notifyDataSetChanged();
							new LoadOppsTask(MySalesOppListActivity.this, true).execute();// 自动加载
						}
					});
				}
			});
		} else {
			if (hasFilter() || fromMemberChoosed) {
				opps.clear();
				adapter.notifyDataSetChanged();
				showLoading(null);
				// The true argument becomes loadMore in doInBackground, which skips the local
				// query for refresh mode.
				new LoadOppsTask(MySalesOppListActivity.this, true).execute(true);
			}
		}
	}

	/**
	 * Its only caller is onSalesOppChanged, with false. It mirrors reloadOpps but never clears the
	 * list before the server-only refresh.
	 */
	private void loadMoreOpps(final boolean newOpp) {
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		if (!hasFilter() && !newOpp) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					final List<SalesOpp> result = SalesOppService.queryLocal(filterParam, 0, true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result != null) {
								for (SalesOpp record : result) {
									if (!opps.contains(record))
										opps.add(record);
								}
							}

							sortOpps();
							adapter.notifyDataSetChanged();
							new LoadOppsTask(MySalesOppListActivity.this, true).execute();
						}
					});
				}
			});
		} else {
			new LoadOppsTask(MySalesOppListActivity.this, true).execute(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Closes an open drop-down so it is not left showing when the activity returns.
		if (filterBar != null && filterBar.isDropDownShowing()) {
			filterBar.dismissPopup();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	public void handleIntent(Intent intent) {
		// A has_choose_type value of 1 applies the chosen member. A missing extra reads as 0 and
		// is ignored.
		int type = intent.getIntExtra("has_choose_type", 0);
		if (type == 1) {
			applyChosenMember();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1111 with RESULT_OK applies the member selection. Other codes and
			// results are ignored.
			case 1111:
				applyChosenMember();
				break;
			}
		}
	}

	/**
	 * Takes the first contact from the application-wide roster chooser and filters by that one
	 * member id alone. This makes hasFilter true, so reloadOpps clears the list and loads from the
	 * server. The popup is dismissed even when nothing was selected.
	 */
	public void applyChosenMember() {
		List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
		if (CollectionUtils.isNotEmpty(selected)) {
			selectedContact = selected.get(0);
			if (selectedContact != null) {
				memberIndex = 1;
				filterParam.memberIds.clear();
				filterParam.groupIds.clear();
				filterParam.memberIds.add(selectedContact.serverId);
				filterBar.setSectionText(selectedContact.name, 3);
				reloadOpps(true);
			}
		}
		filterBar.dismissPopup();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			// Opens the hint screen with title, content and button texts from resources and
			// contact_action 9.
			Intent intent = new Intent(this, UnPermissionModifyHintActivity.class);
			intent.putExtra("key_title", getString(R.string.want_more));
			intent.putExtra("key_content", getString(R.string.cur_look));
			intent.putExtra("key_btn", getString(R.string.apply_look_more));
			intent.putExtra("contact_action", 9);
			startActivity(intent);
			break;
		case R.id.tv_null_refresh:
			// Hides the tap-to-refresh text and re-enables pulling before a full reload.
			nullRefreshText.setVisibility(View.GONE);
			pullListView.setPullLoadEnabled(true);
			pullListView.setPullRefreshEnabled(true);
			onRetry();
			break;
		case R.id.fab:
			onAddClick(this);
			break;
		}

	}

	@Override
	public void onSalesOppChanged(long opportunityServerId, int changeType, int source, boolean isHasPermission) {
		super.onSalesOppChanged(opportunityServerId, changeType, source, isHasPermission);
		// Type 1 puts the stored record at the front, where the later sort may move it. Type 3
		// replaces the matching entry in place. Type 2 hands off to loadMoreOpps and returns
		// before the view-state handling below.
		if (changeType == 1) {
			SalesOpp opp = SalesOppService.getOpp(opportunityServerId);
			if (opp != null) {
				opps.addFirst(opp);
			}
		} else if (changeType == 3) {
			SalesOpp opp = SalesOppService.getOpp(opportunityServerId);
			SalesOpp findOpp = findOpp(opportunityServerId);
			int index = opps.indexOf(findOpp);
			if (index != -1 && opp != null) {
				opps.set(index, opp);
			}
		} else if (changeType == 2) {
			loadMoreOpps(false);
			return;
		}

		// An empty list shows the plain empty view without filters and the filtered no-record text
		// with them. A non-empty list shows the header and hides the empty view. Both paths sort
		// and refresh the adapter.
		if (opps.size() == 0) {
			if (!hasFilter()) {
				showEmptyView();
			} else {
				showEmptyText(getResources().getString(R.string.sales_opp_selection_no_record));
			}
			if (firstLoad) {
				hideHeader();
			}
			sortOpps();
			adapter.notifyDataSetChanged();
		} else {
			if (!headerShown) {
				showHeader();
			}
			hideEmptyView();
			sortOpps();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan by serverId. Returns the first match, or null when none matches.
	 */
	private SalesOpp findOpp(long serverId) {
		SalesOpp opp = null;
		for (Iterator<SalesOpp> iterator = opps.iterator(); iterator.hasNext();) {
			opp = iterator.next();
			if (opp.serverId == serverId) {
				return opp;
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fields are nulled after unregistering. Pending LoadOppsTask instances check
		// isActivityDestroyed and null opps and adapter before touching them.
		unregisterChangeReceiver();
		opps = null;
		adapter = null;
		listView = null;
	}

	/**
	 * refreshMode true replaces opps with the result, and false appends it as the next page. An
	 * optional Boolean argument (loadMore) skips the local read in refresh mode. All view work
	 * happens in onPostExecute on the UI thread.
	 */
	static class LoadOppsTask extends AsyncTask<Object, Integer, Object> {
		private MySalesOppListActivity activity;
		private boolean refreshMode = true;
		private Callback.CallbackInfo result;
		private int oppsSize = 0;
		private long lastServerId = 0;

		public LoadOppsTask(MySalesOppListActivity activity, boolean refreshMode) {
			this.activity = activity;
			this.refreshMode = refreshMode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread and records the list size and the last item's serverId, so
			// doInBackground does not read opps.
			if (activity.opps != null && activity.opps.size() > 0) {
				oppsSize = activity.opps.size();
				lastServerId = activity.opps.getLast().serverId;
			}
		}

		@Override
		protected Object doInBackground(Object... objects) {
			long msTime = 0;
			List<SalesOpp> opps = null;
			try {
				boolean loadMore = false;
				if (objects != null && objects.length > 0) {
					loadMore = ((Boolean) objects[0]).booleanValue();
				}
				if (!refreshMode) {// 下拉刷新 更多
					if (oppsSize > 0) {
						// For example, with 20 items shown, the local query starts at offset 20
						// and fetchOpps gets the 20th item's serverId as its first argument.
						msTime = lastServerId;
						if (!activity.hasFilter()) {
							// The local offset is size, so the page starts just after the last item
							// already shown.
							opps = SalesOppService.queryLocal(activity.filterParam, oppsSize, true);// 本地加载
						}
					} else {
						// With nothing shown, the pull-up passes no local list and a first
						// argument of 0.
						opps = null;
					}
				} else {
					// A refresh reads local page 0 only with default filters and without loadMore.
					// Otherwise the local list stays null.
					if (!activity.hasFilter() && !loadMore) {// 检查是否有筛选条件
						opps = SalesOppService.queryLocal(activity.filterParam, 0, true);
					}
				}
				// Offline, the result wraps only the local list, which may be null, with the other
				// fields at their defaults.
				if (!NetChangeReciver.isNetworkAvailable()) {
					result = new Callback.CallbackInfo();
					result.dataList = opps;
				} else {
					// result is returned right after fetchOpps returns, so only a callback
					// delivered before that return is seen.
					SalesOppService.fetchOpps(msTime, activity.filterParam, opps, new Callback() {
						@Override
						public <T> void deliver(Callback.CallbackInfo<T> callbackinfo) {
							result = callbackinfo;
						}
					});
				}
			} catch (IOException e) {
				// After an IOException, result may be null, and onPostExecute then skips all list
				// and empty-view handling.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
				return;
			}
			activity.onRefresh();
			int errorCode = 0;
			if (result != null) {
				Callback.CallbackInfo resultBase = (Callback.CallbackInfo) result;
				errorCode = resultBase.errorCode;
				// A pull-up that brings no data turns off further pull-up loading. It stays on for
				// the no-network error code or when offline, so the user can try again.
				if (!refreshMode && (resultBase.dataList == null || resultBase.dataList.size() == 0)) {
					if (errorCode != ErrorCodes.LOGIN_NO_NET && activity.pullListView != null) {
						// 当前没有数据,禁止滑动 , 同时断网状态也不设置禁止滑动
						if (NetChangeReciver.isNetworkAvailable())
							activity.pullListView.setPullLoadEnabled(false);
					}
				}
				// The list changes only when data arrives without error. A refresh clears first,
				// and a page load appends. Errors keep the old items.
				if (resultBase.dataList != null && !resultBase.error && activity.opps != null) {
					if (refreshMode) {
						activity.opps.clear();
					}
					List<SalesOpp> newData = resultBase.dataList;
					activity.opps.addAll(newData);
				}
				if (activity.opps != null) {
					// An empty list shows the error view when offline or when the result carries
					// an error. Otherwise it shows the plain empty view, or the no-record text
					// when a filter is set.
					if (!NetChangeReciver.isNetworkAvailable() && activity.opps.size() == 0) {
						activity.hideEmptyView();
						activity.showErrorView();
					} else if (NetChangeReciver.isNetworkAvailable() && activity.opps.size() == 0) {
						if (resultBase.error) {
							activity.hideEmptyView();
							activity.showErrorView();
						} else {// 真的没数据
							activity.hideErrorView();
							if (!activity.hasFilter()) {
								activity.showEmptyView();
							} else {
								activity.showEmptyText(activity.getResources().getString(
										R.string.sales_opp_selection_no_record));
							}

						}

					}

					// Only before the first load completes does an empty result remove the divider
					// header.
					if (activity.opps.size() == 0) {
						if (activity.firstLoad) {
							activity.hideHeader();
						}
					} else {
						if (!activity.headerShown) {
							activity.showHeader();
						}
						activity.hideEmptyView();
					}
				}
			}

			// Cleared even when result was null, so later empty results keep the header.
			activity.firstLoad = false;

			if (refreshMode) {
				if (activity.pullListView != null)
					activity.pullListView.onPullDownRefreshComplete();
			} else {
				if (activity.pullListView != null) {
					// 当在断网的时候点击更多，给个网络错误的提示
					if (!NetChangeReciver.isNetworkAvailable()) {
						errorCode = 4;
					}

					// Any non-zero code, including one forced by being offline, shows a toast
					// before the pull-up indicator is closed.
					if (errorCode != 0) {
						new ErrorMessages().showErrorToast(activity, errorCode);
					}
					activity.pullListView.onPullUpRefreshComplete();
				}
			}

			// Sorting runs after every load, so the server order is replaced by the one chosen
			// through sortType.
			if (activity.adapter != null) {
				activity.sortOpps();
				activity.adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Defaults are: no period, sortType 2, stages empty or exactly [0], no group ids and no member
	 * ids. For example, stages [0] alone gives false, while [0, 2] or sortType 3 gives true.
	 */
	private boolean hasFilter() {
		return filterParam.period != null
				|| filterParam.sortType != 2
				|| (!(filterParam.stages.size() == 0 || (filterParam.stages.size() == 1 && filterParam.stages.get(0) == 0)))
				|| filterParam.groupIds.size() != 0 || (filterParam.memberIds != null && filterParam.memberIds.size() != 0);
	}

	private void sortOpps() {
		if (opps == null) {
			return;
		}
		// Sort type 2 orders by updated time, 3 uses the default comparator and 5 orders by stage.
		// Any other value leaves the current order unchanged.
		if (filterParam.sortType == 2) {
			Collections.sort(opps, new SalesOppUpdatedTimeComparator());
		} else if (filterParam.sortType == 3) {
			Collections.sort(opps, new DefaultSortComparator());
		} else if (filterParam.sortType == 5) {
			Collections.sort(opps, new StageSortComparator());
		}
	}
}
