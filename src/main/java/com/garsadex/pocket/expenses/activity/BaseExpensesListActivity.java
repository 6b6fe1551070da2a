/*
 * Runs the shared screen for lists of expense records: a pull-to-refresh list, a three-section
 * filter bar (time, type, member), empty and no-network views, and navigation to the approval
 * screen when a row is tapped. Subclasses supply the empty tip text and the row views, and pass
 * loaded rows back through appendItems, onDataLoaded and updateEmptyView. setLoadState here only
 * records the ListAction, re-enables pull-up and clears the paging cursor, so the actual fetch has
 * to be added by overriding it. loadMore fills that cursor (PageState) from the last row in
 * dataList. Each filter change updates timeIndex, typeIndex, memberIndex or selectedContact,
 * clears dataList, calls onFilterIndexesChanged and requests a FILTER load; choosing a specific
 * member goes through a contact chooser whose result returns via onNewIntent.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.ExpenseFilterItem;
import com.garsadex.pocket.expenses.format.ExpenseDateRangeUtils;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.BottomFloatView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the row type held in dataList; loadMore, onItemClick and bindExpenseItem only work with
 * rows that are ExpenseLineVo.
 */
public abstract class BaseExpensesListActivity<T> extends BaseExpensesActivity implements AdapterView.OnItemClickListener {
	protected LinearLayout mainLayout;
	protected TextView emptyTipView, emptyContentView;
	protected PullListView listView;
	protected FilterBar filterBar;
	protected TextView filterSubText, filterNameText;
	/**
	 * 统计按钮
	 */
	protected BottomFloatView analysisButton;
	protected LinearLayout headerLayout, filterBarLayout;
	/**
	 * Built in initListView over the same dataList instance, so any change to dataList must be
	 * followed by notifyDataSetChanged to reach the screen.
	 */
	protected ExpenseAdapter adapter;
	/**
	 * Assigned inside the ExpenseAdapter constructor, so it stays null until initListView has run.
	 */
	protected ImageWorker imageLoader;
	protected Gson gson3 = new Gson();
	protected Handler handler = new Handler();
	/**
	 * Last action passed to setLoadState; updateEmptyView checks it for CREATE before resetting
	 * the filter bar and showing the full-screen empty tip.
	 */
	protected ListAction loadState;
	protected List<T> dataList = new ArrayList<T>();
	/**
	 * Selected row in each filter section; 0 is the first option, and updateEmptyView treats any
	 * nonzero index as an active filter.
	 */
	protected int timeIndex = 0;
	protected int typeIndex = 0;
	/**
	 * 0 means the first member option; applyContactFilter sets 1 once a contact has been chosen.
	 */
	protected int memberIndex = 0;
	/**
	 * Null unless a contact came back from the chooser; loadMemberOptions adds its name to the
	 * second member option.
	 */
	protected Contact selectedContact;
	/**
	 * Both lists are rebuilt each time their filter section loads, through loadTypeOptions and
	 * loadMemberOptions.
	 */
	protected List<FilterOption> typeOptions = new ArrayList<FilterOption>(), memberOptions = new ArrayList<FilterOption>();
	protected List<ExpenseFilterItem> timeOptions = new ArrayList<ExpenseFilterItem>();
	
	/**
	 * Paging cursor describing the last loaded row; it is cleared for create, pull-down and filter
	 * loads and kept for load-more.
	 */
	protected PageState pageState = new PageState();

	/**
	 * Holds the last row's time, id and status; reset() returns them to 0, 0 and -1, the values in
	 * place for a first-page load.
	 */
	class PageState {
		public long lastTime = 0, lastId = 0;
		public int lastStatus = -1;
		
		public PageState() {
			reset();
		}
		
		public void reset() {
			lastTime = 0;
			lastId = 0;
			lastStatus = -1;
		}

		public void setLastTime(long lastTime) {
			this.lastTime = lastTime;
		}

		public void setLastId(long lastId) {
			this.lastId = lastId;
		}

		public void setLastStatus(int lastStatus) {
			this.lastStatus = lastStatus;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createTitleBar builds the title bar first. loadData then binds the views and the list, and
		// also creates the adapter that sets up imageLoader.
		setContentView(R.layout.expenses_list_activity);
		createTitleBar();
		loadData();
	}

	/**
	 * One row in a filter drop-down; toString returns label, so code that treats the option as a
	 * plain Object still gets its text.
	 */
	public static class FilterOption {
		public String label;

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Pull-down or retry: re-enables pull-up, clears the cursor and records PULLDOWN, so the next
	 * load starts again from the first page.
	 */
	public void refreshData() {
		listView.setPullLoadEnabled(true);
		pageState.reset();
		setLoadState(ListAction.PULLDOWN);
	}
	
	/**
	 * Copies the last row's lastApprovalTime, createdTime (stored as lastId) and status into
	 * pageState before LOADMORE, which setLoadState does not reset. With an empty list or a
	 * non-ExpenseLineVo row the cursor keeps its previous values.
	 */
	public void loadMore() {
		if (dataList != null && dataList.size() > 0) {
			T entity = dataList.get(dataList.size() - 1);
			if (entity instanceof ExpenseLineVo) {
				pageState.setLastTime(((ExpenseLineVo) entity).lastApprovalTime);
				pageState.setLastId(((ExpenseLineVo) entity).createdTime);
				pageState.setLastStatus(((ExpenseLineVo) entity).status);
			}
		}
		setLoadState(ListAction.LOADMORE);
	}
	
	/**
	 * Text shown in the full-screen empty tip; it is read once, while loadData binds the views.
	 */
	protected abstract String getEmptyTipText();

	@Override
	protected void loadData() {
		filterBar = (FilterBar) findViewById(R.id.filterbar);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		filterBarLayout = (LinearLayout) findViewById(R.id.filterbar_layout);
		headerLayout = (LinearLayout) findViewById(R.id.headerview_layout);
		
		emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
		emptyTipView.setText(getEmptyTipText());
		emptyContentView = (TextView) findViewById(R.id.tv_empty_content);
		initListView();

		View view = findViewById(R.id.tv_null_refresh);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				// Kept per listener, so the debounce covers only this retry view.
				private long lastClickTime = 0;

				@Override
				public void onClick(View v) {
					// 300ms 内的重复点击忽略
					if (lastClickTime == 0) {
						lastClickTime = System.currentTimeMillis();
					} else {
						if ((System.currentTimeMillis() - lastClickTime) < 300) {
							return;
						} else {
							lastClickTime = System.currentTimeMillis();
						}
					}

					if (emptyContentView.getVisibility() == View.VISIBLE) {
						emptyContentView.setVisibility(View.GONE);
					}
					hideNullView();
					showError("");

					// Clearing the rows first keeps stale entries off the screen during the 500 ms
					// wait before refreshData starts a pull-down load.
					if (dataList != null && adapter != null) {
						dataList.clear();
						adapter.notifyDataSetChanged();
					}

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshData();
						}
					}, 500);
				}
			});
		}
		
		analysisButton = (BottomFloatView) findViewById(R.id.ibtn_analysis);
		if (analysisButton != null) {
			analysisButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onAnalysisClicked();
				}
			});
		}
	}

	/**
	 * Scroll-to-end loading is off, so further pages come only from the pull-up gesture handled by
	 * refreshListener.
	 */
	protected void initListView() {
		listView = (PullListView) findViewById(R.id.list);
		adapter = new ExpenseAdapter(this, dataList);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setScrollLoadEnabled(false);
		listView.setPullLoadEnabled(true);
		listView.setPullRefreshEnabled(true);

		listView.setOnRefreshListener(refreshListener);
	}

	@Override
	protected void createTitleBar() {
		// 顶栏部分
		titleBar = TitleBar.create(this, this, this, this, R.string.expenses_main_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					onLeftClick(v);
					break;
				case R.id.view_title_right:
					onRightClick(v);
					break;
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
	}
	
	/**
	 * Hook for the analysis button, wired in loadData; it does nothing by default.
	 */
	protected void onAnalysisClicked() {
		
	}

	/**
	 * Maps the two pull gestures onto refreshData (first page) and loadMore (next page after the
	 * cursor).
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		/**
		 * 下拉，刷新数据
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshData();
		}

		/**
		 * 上拉加载更多
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}

	};
	
	/**
	 * Both setters skip the call when the layout was not found, so they are harmless on layouts
	 * without these sections.
	 */
	protected void setFilterBarVisibility(int flag) {
		if (filterBarLayout != null) {
			filterBarLayout.setVisibility(flag);
		}
	}
	
	protected void setHeaderVisibility(int flag) {
		if (headerLayout != null) {
			headerLayout.setVisibility(flag);
		}
	}

	@Override
	public void hideNullView() {
		View view = findViewById(R.id.tv_null_refresh);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the row's child views in the holder so bindExpenseItem can reuse them on recycled
	 * rows without new lookups.
	 */
	protected void findHolderViews(ItemHolder holder, View convertView, ExpenseLineVo expenses) {
		holder.headerImage = (ImageView) convertView.findViewById(R.id.iv_user_header);
		holder.readFlagImage = (ImageView) convertView.findViewById(R.id.iv_read_flag);
		holder.applyNameText = (TextView) convertView.findViewById(R.id.tv_apply_name);
		holder.applyTimeText = (TextView) convertView.findViewById(R.id.tv_apply_time);
		holder.applyDescText = (TextView) convertView.findViewById(R.id.tv_apply_desc);
		holder.approvalStateText = (TextView) convertView.findViewById(R.id.tv_apply_state);
		holder.payStateText = (TextView) convertView.findViewById(R.id.tv_pay_state);

	}

	/**
	 * Builds the status line as the status label plus ": " plus a text chosen by the status code,
	 * and the description as the creator name, ": ", the amount title and the formatted sum. For
	 * example, with no creator the description starts with ": ". Only codes 0, 12, 30 and 40 get
	 * their own text and colours; any other code hides the pay label.
	 */
	protected void bindExpenseItem(ItemHolder holder, View convertView, ExpenseLineVo expenses) {
		String stateString = getString(R.string.statue) + ": ";
		String pUser = expenses.createBy == null ? "" : expenses.createBy.name;
		String tUser = pUser + ": ";
		String sumString = tUser + getString(R.string.expenses_money_title2)
				+ ExpenseWorkflowUtils.formatAmount(expenses.sum);
		// Rows are recycled, so the grey default is set on every bind; otherwise a reused row
		// would keep the orange of an earlier status.
		holder.approvalStateText.setTextColor(getResources().getColor(R.color.workflow_999999));
		if (expenses.status == 0) {
			stateString += getString(R.string.expenses_approval_state1);
			holder.approvalStateText.setTextColor(getResources().getColor(R.color.expenses_ff4000));
			holder.payStateText.setVisibility(View.VISIBLE);
			holder.payStateText.setVisibility(View.GONE);
		} else if (expenses.status == 12) {
			stateString += expenses.executePerson == null ? "" : expenses.executePerson.name
					+ getString(R.string.expenses_approval_state3);
			holder.approvalStateText.setTextColor(getResources().getColor(R.color.expenses_ff7f00));
			holder.payStateText.setVisibility(View.GONE);
		} else if (expenses.status == 30) {
			stateString += getString(R.string.expenses_approval_state2);
			holder.payStateText.setVisibility(View.VISIBLE);
			holder.payStateText.setText(R.string.pay_state1);
			holder.payStateText.setTextColor(getResources().getColor(R.color.expenses_ff7f00));
		} else if (expenses.status == 40) {
			stateString += getString(R.string.expenses_approval_state2);
			holder.payStateText.setTextColor(getResources().getColor(R.color.workflow_999999));
			holder.payStateText.setVisibility(View.VISIBLE);
			holder.payStateText.setText(R.string.pay_state2);
		} else {
			holder.payStateText.setVisibility(View.GONE);
		}

		holder.applyNameText.setText(expenses.title);
		holder.approvalStateText.setText(stateString);
		holder.applyDescText.setText(sumString);
		holder.applyTimeText.setText(TimeUtils.formatTime(expenses.lastApprovalTime, true));

		// Deleted creators and rows without a creator get the default avatar; otherwise the small
		// contact picture is loaded from the creator's thumbLabel.
		if (expenses.createBy != null) {
			if (expenses.createBy.isDelete() == IsDelete.YES) {
				imageLoader.setDefaultImage(holder.headerImage);
			} else {
				PictureInfo picture = PictureInfo.newContactSmall(expenses.createBy.thumbLabel);
				imageCache.displayImage(picture, expenses.createBy.name, holder.headerImage);
			}
			holder.headerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

		} else {
			imageLoader.setDefaultImage(holder.headerImage);
			holder.headerImage.setOnClickListener(null);
		}
	}

	/**
	 * View cache for one expense row, filled by findHolderViews.
	 */
	public static class ItemHolder {
		public ImageView headerImage, readFlagImage;
		public TextView applyNameText, applyTimeText, applyDescText;
		public TextView approvalStateText, payStateText;
	}

	/**
	 * Delegates every row to the subclass's getItemView; the constructor also sets the activity's
	 * imageLoader as a side effect.
	 */
	public class ExpenseAdapter extends com.garsadex.pocket.base.BaseListAdapter<T> {
		public ExpenseAdapter(Context context, List<T> data) {
			super(context, data);
			imageLoader = new ImageWorker2(context).getImageFetcher();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(position, convertView, parent, inflater);
		}
	}

	/**
	 * Builds or reuses one row view; subclasses can use ItemHolder with findHolderViews and
	 * bindExpenseItem for ExpenseLineVo rows.
	 */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (filterBar != null && filterBarLayout.getVisibility() == View.VISIBLE) {
				filterBar.dismissIfTouchOutside(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Despite their names, the three arguments are string resource ids, resolved here into the
	 * titles of sections 1 to 3.
	 */
	protected void setFilterTitleRes(int timeIndex, int typeIndex, int memberIndex) {
		setFilterTitles(getString(timeIndex), getString(typeIndex), getString(memberIndex));
	}

	/**
	 * Section 1 (time) is added as a custom inflated view whose name text starts as all_time;
	 * sections 2 and 3 only get the listener and a title. These section numbers match the switches
	 * in onLoad and onItemSelected.
	 */
	protected void setFilterTitles(String time, String type, String member) {
		if (filterBar != null) {
			View timeFilterView = LayoutInflater.from(this).inflate(R.layout.my_filterbar_view_section, null);
			TextView timeFilterName = (TextView) timeFilterView.findViewById(R.id.tv_section_name);
			if (timeFilterName != null) {
				timeFilterName.setText(R.string.all_time);
			}
			filterBar.addSection(timeFilterView, filterSelectListener, 1);
			filterBar.setSectionTitle(time, 1);
			filterBar.setFilterEventListener(filterSelectListener, 2);
			filterBar.setSectionTitle(type, 2);
			filterBar.setFilterEventListener(filterSelectListener, 3);
			filterBar.setSectionTitle(member, 3);
		}
	}

	protected void setDefaultFilterTitles() {
		setFilterTitleRes(R.string.all_time, R.string.all_type, R.string.all_member);
	}

	/**
	 * Looks the bar up again, sets default titles, then installs the decorator and selection
	 * listeners; the decorator restyles only section 1.
	 */
	protected void initFilterBar() {
		filterBar = (FilterBar) findViewById(R.id.filterbar);
		filterBar.setBackgroundColor(0xfffafafa);
		filterBar.setLeftBtnShow(true);
		filterBar.clearFaces();
		setDefaultFilterTitles();
		filterBar.setDecorator(new FilterBar.FilterDecorator() {

			@Override
			public boolean onShow(View[] titleViews, View[] contentViews, int type, int section) {
				// When the time section opens, its arrow and texts switch to the orange dismiss
				// style; onHide puts back the grey show style.
				if (titleViews != null && titleViews.length == 1) {
					if (section == 1) {
						filterSubText = (TextView) titleViews[0].findViewById(R.id.tv_section_sub_text);
						filterNameText = (TextView) titleViews[0].findViewById(R.id.tv_section_name);
						ImageView arrow = (ImageView) titleViews[0].findViewById(R.id.iv);
						styleFilterSection(filterSubText, filterNameText, arrow,
								R.drawable.filter_dismiss, "#ff5000", "#ff5000");
					}
				}
				return false;
			}

			@Override
			public boolean onShow(View[] titleViews, View[] contentViews,
					Map<Integer, Set<Integer>> select, int index) {
				return false;
			}

			@Override
			public boolean onHide(View[] titleViews, View[] contentViews, int type, int section) {
				if (titleViews != null && titleViews.length == 1) {
					if (section == 1) {
						filterSubText = (TextView) titleViews[0].findViewById(R.id.tv_section_sub_text);
						filterNameText = (TextView) titleViews[0].findViewById(R.id.tv_section_name);
						ImageView arrow = (ImageView) titleViews[0].findViewById(R.id.iv);
						styleFilterSection(filterSubText, filterNameText, arrow, R.drawable.filter_show, "#666666", "#333333");

					}
				}
				return false;
			}

			@Override
			public boolean onHide(View[] titleViews, View[] contentViews,
					Map<Integer, Set<Integer>> select, int index) {
				return false;
			}
			
		});

		filterBar.setOnSingleItemSelectListener(new FilterBar.OnFilterItemListener() {

			@Override
			public int onItemSelected(int index, int sectionIndex) {
				// Section 1 updates the split sub-text and name; section 2 sets the type title; in
				// section 3, index 0 clears the contact, while index 1 opens the chooser and
				// returns before any reload, leaving applyContactFilter to reload when a contact
				// comes back.
				int currentIndex = 0;
				String label = "";
				switch (sectionIndex) {
				case 1:
					timeIndex = index;
					currentIndex = timeIndex;
					// Relies on onLoad having filled timeOptions for section 1; index must fall
					// inside that list or get throws.
					label = timeOptions.get(currentIndex).label;
					setFilterSubText(currentIndex, label);
					break;
				case 2:
					typeIndex = index;
					currentIndex = typeIndex;
					label = typeOptions.get(currentIndex).label;
					filterBar.setSectionTitle(label, sectionIndex);
					break;
				case 3:
					if (index == 0) {
						selectedContact = null;
						memberIndex = 0;
						currentIndex = memberIndex;
						label = memberOptions.get(currentIndex).label;
						filterBar.setSectionTitle(label, sectionIndex);
					} else if (index == 1) {
						openContactChooser();
						return 0;
					}
					break;
				}
				
				// Every path that reaches here clears the rows, hides the filtered-empty text,
				// reports the indexes, then waits 500 ms before the FILTER load.
				showError("");
				dataList.clear();
				adapter.notifyDataSetChanged();

				if (emptyContentView.getVisibility() == View.VISIBLE) {
					emptyContentView.setVisibility(View.GONE);
				}
				onFilterIndexesChanged(timeIndex, typeIndex, memberIndex);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setLoadState(ListAction.FILTER);
					}
				}, 500);
				return 0;
			}
		});

		filterBar.setOnMultipleItemsSelectListener(new FilterBar.MultiSelectListener() {

			@Override
			public void onItemsSelected(Map<Integer, Integer[]> indexMap, int sectionIndex, int type) {

			}

		});
	}
	
	/**
	 * Hook receiving timeIndex, typeIndex and memberIndex in that order after each filter change;
	 * empty by default.
	 */
	protected void onFilterIndexesChanged(int ...indexes) {
		
	}

	/**
	 * Ends both pull animations, whichever one started the load, and stamps the last-update time.
	 */
	protected void finishLoading() {
		listView.onPullUpRefreshComplete();
		listView.onPullDownRefreshComplete();
		listView.setLastUpdateTime(System.currentTimeMillis());
	}

	/**
	 * LOADMORE keeps pageState, which loadMore has just filled; every other listed action restarts
	 * paging from a cleared cursor.
	 */
	protected void setLoadState(ListAction state) {
		this.loadState = state;
		listView.setPullLoadEnabled(true);
		if (loadState == ListAction.CREATE || loadState == ListAction.PULLDOWN
				|| loadState == ListAction.FILTER) {
			pageState.reset();
		}
	}
	
	/**
	 * Returns early once the activity is finishing or destroyed, so no views are touched after
	 * that.
	 */
	protected void onDataLoaded(int status, String tip, List<T> result) {
		if (isFinishing() || isActivityDestroyed()) {
			return;
		}

		if (!NetChangeReciver.isNetworkAvailable()) {
			showNullView();
		}
		onRefresh();
		finishLoading();
	}
	
	/**
	 * Shows the analysis button whenever rows exist and hides it only if it is visible;
	 * analysisButton must be non-null here.
	 */
	protected void updateAnalysisButton() {
		if (dataList != null && dataList.size() > 0) {
			analysisButton.setVisibility(View.VISIBLE);
		} else if (analysisButton.getVisibility() == View.VISIBLE) {
			analysisButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Checks in order: rows exist, so show the list; no network or status -99999, so show the
	 * retry view; any filter index nonzero, so show no_apply_content inside the list; otherwise,
	 * only for a CREATE load, reset the filter bar and show the full-screen tip. Example:
	 * timeIndex 2, empty list, network up gives the in-list text.
	 */
	protected void updateEmptyView(int status) {
		if (dataList != null && dataList.size() > 0) {
			setMainVisibility(View.VISIBLE, View.GONE);
			if (emptyContentView.getVisibility() == View.VISIBLE) {
				emptyContentView.setVisibility(View.GONE);
			}
			return;
		}
		
		if (!NetChangeReciver.isNetworkAvailable() || status == -99999) {
			showNullView();
			if (emptyContentView.getVisibility() == View.VISIBLE) {
				emptyContentView.setVisibility(View.GONE);
			}
			return;
		}
		
		if (timeIndex != 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					emptyContentView.setVisibility(View.VISIBLE);
					emptyContentView.setText(R.string.no_apply_content);
				}
			});
			return;
		}
		
		if (typeIndex != 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					emptyContentView.setVisibility(View.VISIBLE);
					emptyContentView.setText(R.string.no_apply_content);
				}
			});
			return;
		}
		
		if (memberIndex != 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					emptyContentView.setVisibility(View.VISIBLE);
					emptyContentView.setText(R.string.no_apply_content);
				}
			});
			return;
		}
		
		if (loadState == ListAction.CREATE) {
			resetFilterBar();
			setMainVisibility(View.INVISIBLE, View.VISIBLE);
		}
	}

	/**
	 * Posted to the UI thread so callers on any thread can use it; state1 goes to the list layout,
	 * state2 to the empty tip.
	 */
	public void setMainVisibility(final int state1, final int state2) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mainLayout.setVisibility(state1);
				emptyTipView.setVisibility(state2);
			}
		});
	}
	
	/**
	 * Any exception from the bar's reset is printed and not passed on.
	 */
	protected void resetFilterBar() {
		try {
			if (filterBar != null) {
				filterBar.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * The contact chooser returns to this activity through onNewIntent; only has_choose_type 1
	 * (default 0) applies the contact filter.
	 */
	public void handleIntent(Intent intent) {
		int chooseType = intent.getIntExtra("has_choose_type", 0);
		if (chooseType == 1) {
			applyContactFilter();
		}
	}

	/**
	 * Takes the first chosen contact, rebuilds the member options so option 1 shows its name,
	 * selects that option and starts a FILTER load at once, with no 500 ms delay. The bar is reset
	 * at the end even when nothing was chosen.
	 */
	public void applyContactFilter() {
		// 获取选择的联系人
		List<Contact> contactList = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();

		if (CollectionUtils.isNotEmpty(contactList)) {
			Contact c = contactList.get(0);
			if (c != null) {
				selectedContact = c;
				loadMemberOptions();
				memberIndex = 1;
				filterBar.setSectionTitle(selectedContact.getName(), 3);
				showError("");
				dataList.clear();
				adapter.notifyDataSetChanged();
				onFilterIndexesChanged(timeIndex, typeIndex, memberIndex);
				setLoadState(ListAction.FILTER);
			}
		}

		if (filterBar != null) {
			filterBar.reset();
		}
	}

	/**
	 * ChooserParamHolder is shared, so it is cleared before the new parameters are built and
	 * passed as the choose_param extra.
	 */
	public void openContactChooser() {
		// 初始化所有的字段
		ChooserParamHolder.resetAll();

		// 构建选择值
		ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
		builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setActivity(this).setMaxNum(2).setEnabled(false)
				.setChoiceMode(true);

		// 启动
		Intent intent = new Intent(this, CommonChooseActivity.class);
		intent.putExtra("choose_param", builder.build());
		intent.putExtra("animType", true);
		startActivity(intent);
	}

	/**
	 * Index 0 hides the sub-text and shows the whole label; any other index splits the label on
	 * single spaces and needs exactly two parts. For example, "A B" puts "A" in the sub-text and
	 * "B" in the name, while a label with one or three parts leaves both texts as they were.
	 */
	protected void setFilterSubText(int currentIndex, String label) {
		if (currentIndex == 0) {
			if (filterSubText != null) {
				filterSubText.setVisibility(View.GONE);
			}
			if (filterNameText != null) {
				filterNameText.setText(label);
			}
		} else {
			
			if (label != null) {
				String[] subLabel = label.split(" ");
				if (subLabel != null && subLabel.length == 2) {
					if (filterSubText != null) {
						filterSubText.setText(subLabel[0]);
						filterSubText.setVisibility(View.VISIBLE);
					}
					if (filterNameText != null) {
						filterNameText.setVisibility(View.VISIBLE);
						filterNameText.setText(subLabel[1]);
					}
				}
			}
		}
	}
	
	/** Text above the time filter's name, e.g. the year; empty hides it. */
	protected void setSubTitle(String subTitle) {
		if (filterSubText != null) {
			filterSubText.setText(subTitle);
			filterSubText.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Views that were not found are skipped; Color.parseColor throws IllegalArgumentException on a
	 * malformed colour string.
	 */
	protected void styleFilterSection(TextView subText, TextView nameText, ImageView arrow, int res, String subTextColorString, String nameTextColorString) {
		if (arrow != null) {
			arrow.setImageResource(res);
		}
		
		if (subText != null) {
			subText.setTextColor(Color.parseColor(subTextColorString));
		}
		
		if (nameText != null) {
			nameText.setTextColor(Color.parseColor(nameTextColorString));
		}
	}
	
	/**
	 * The field ends up holding the list returned by ExpenseDateRangeUtils, replacing the cleared
	 * one.
	 */
	protected void loadTimeOptions() {
		timeOptions.clear();
		timeOptions = ExpenseDateRangeUtils.getDateFilters(this);
	}
	
	/**
	 * The type section offers one option, all_type, so typeIndex stays 0 unless a subclass adds
	 * more.
	 */
	protected void loadTypeOptions() {
		typeOptions.clear();
		FilterOption allType = new FilterOption();
		allType.label = getString(R.string.all_type);
		typeOptions.add(allType);
	}
	
	/**
	 * One option per entry of query_as_member; entry 1 gets the chosen contact's name in
	 * parentheses when selectedContact is set.
	 */
	protected void loadMemberOptions() {
		memberOptions.clear();
		String[] memberLabels = getResources().getStringArray(R.array.query_as_member);
		if (memberLabels != null) {
			int length = memberLabels.length;
			for (int i = 0; i < length; i ++) {
				FilterOption option = new FilterOption();
				if (i == 1 && selectedContact != null) {
					option.label = memberLabels[i] + "(" + selectedContact.name + ")";
				} else {
					option.label = memberLabels[i];
				}
				 
				memberOptions.add(option);
			}
		}
	}

	// 筛选
	FilterBar.FilterSelectListener filterSelectListener = new FilterBar.FilterSelectListener() {

		// Rebuilds the section's options on each load and passes the current index so the
		// drop-down marks the active choice; the lists are copied into List<Object> for the
		// holder.
		@Override
		public void onLoad(FilterBar.FilterOptionsHolder holder, int sectionIndex) {
			int itemIndex = 0;
			List<Object> tempList = null;
			switch (sectionIndex) {
			// 日期
			case 1:
				loadTimeOptions();
				tempList = new ArrayList<Object>();
				tempList.addAll(timeOptions);
				itemIndex = timeIndex;
				holder.setOptions(tempList, itemIndex, sectionIndex);
				break;
			// 类型
			case 2:
				loadTypeOptions();
				tempList = new ArrayList<Object>();
				tempList.addAll(typeOptions);
				itemIndex = typeIndex;
				holder.setOptions(tempList, itemIndex, sectionIndex);
				break;
			// 成员
			case 3:
				loadMemberOptions();
				tempList = new ArrayList<Object>();
				tempList.addAll(memberOptions);
				itemIndex = memberIndex;
				holder.setOptions(tempList, itemIndex, sectionIndex);
				break;

			}

		}

		@Override
		public void onReload(FilterBar.FilterOptionsHolder holder, int sectionIndex) {
		}

		@Override
		public void retry(FilterBar.FilterOptionsHolder holder, int sectionIndex) {
		}

	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ExpenseLineVo expenseLineVo = (ExpenseLineVo) parent.getAdapter().getItem(position);
			Intent newIntent = new Intent(this, ExpensesApprovalActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("extra_expense_serverid", "" + expenseLineVo.processInstId);
			startActivity(newIntent);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Skips entries already present by equals, so a repeated page adds nothing twice: [a, b] plus
	 * [b, c] gives [a, b, c]. The adapter is not notified here, so the caller must notify it.
	 */
	protected void appendItems(List<T> result) {
		if (result != null && result.size() > 0) {
			for (T expense : result) {
				if (!dataList.contains(expense))
					dataList.add(expense);
			}
		}
	}
}
