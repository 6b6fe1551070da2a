/*
 * Shows the revisit schedule list, which is schedule type 1, and pages it through a ListController
 * that is built once loading finishes. The refresh and load-more callbacks take the query from
 * createFilter and initFilter and pass it to ScheduleNetService. They wrap failures in failed
 * ListResults. initFilter takes the paging point from the last list item and collects the ids of
 * items whose valid flag is false. Created schedules are added with addOrUpdate, while edits,
 * deletes and list reloads are handled by the base class.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.interfaces.ListTask;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.callback.ListDataProvider;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.standards.StandardListController.DefaultAction;
import com.garsadex.pocket.logics.list.standards.StandardListController.PagingAction;
import com.garsadex.pocket.logics.list.standards.controller.ListController;
import com.garsadex.pocket.schedule.ScheduleComparator;
import com.garsadex.pocket.schedule.ScheduleListAdapter;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访日程列表
 */
public class RevisitScheduleMainListActivity extends ScheduleBaseListActivity implements
		ListDataProvider<ScheduleVo, ListResult<ScheduleVo>> {

	/**
	 * Assigned only in onLoadFinished2, so refreshData and loadNextPage rely on that callback
	 * having run first.
	 */
	private ListController<ScheduleVo, ListResult<ScheduleVo>> listHelper;

	/**
	 * One instance is shared by every initFilter call; the ids of the items it selects go into the
	 * query's scheduleIds.
	 */
	private ActiveScheduleFilter activeFilter = new ActiveScheduleFilter();

	@Override
	public String getTitleText() {
		return getString(R.string.revisit_schedule);
	}

	@Override
	public Object[] getTitleArgs() {
		// The title spec is an ImageButton with the back drawable, then TitleBar.LEFT_MARKER, then
		// an ImageButton with the add drawable; the base class opens the create screen from
		// onRightButtonClick.
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class,
				R.drawable.title_add };
	}

	@Override
	protected int getScheduleType() {
		// The base class passes this to ScheduleNavigator.startCreate, so new schedules get type
		// 1, the same value that openDetail passes.
		return 1;
	}

	@Override
	protected void handleAction(ScheduleVo item, int actionType) {
		// Inserts go through this class's updateSchedule, which only calls addOrUpdate; edits
		// still reach the base handleAction and its replaceSchedule.
		if (actionType == ACTION_INSERT) {
			updateSchedule(item);
		} else {
			super.handleAction(item, actionType);
		}
	}

	@Override
	protected void openDetail(ScheduleVo item) {
		// DETAIL_CODE makes the detail screen's result come back to the base onActivityResult,
		// where it is handled as an edit, delete or reload.
		ScheduleNavigator.startRevisitDetails(this, item.scheduleId, true, 1,
				DETAIL_CODE);
	}

	@Override
	protected void updateSchedule(ScheduleVo item) {
		getListManagerCopy().addOrUpdate(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean isPullLoadEnabled() {
		return true;
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// The activity fills several controller roles at once; load-more and refresh requests go
		// to the two callback objects.
		listHelper = new ListController<>(this, this, this.getListManagerCopy(), this, new LoadMoreCallback(),
				new RefreshCallback());
		listHelper.setDataProvider((ListDataProvider) this);
		listHelper.setPageCallback((ListActionListener) this);
		// Sorting and auto refresh are set on the same list manager that was just given to the
		// controller.
		getListManagerCopy().sort(new ScheduleComparator());
		getListManagerCopy().setAutoRefresh(true);
	}

	@Override
	public void onDataLoaded(List<ScheduleVo> dataList, int start, int count) {
	}

	private class RefreshCallback extends PagingAction {
		@Override
		public ListTask createRefreshResult(ListFilter q) {
			return fetchRefresh(q);
		}

		@Override
		public ListTask createErrorResult(Throwable error) {
			return errorResult(error);
		}

		/**
		 * The filter passed in is always the RevisitQuery made by createFilter and filled by
		 * initFilter.
		 */
		public ListResult<ScheduleVo> fetchRefresh(ListFilter<ScheduleVo, ListResult<ScheduleVo>> q) {
			RevisitQuery query = (RevisitQuery) q;
			// Refresh and load-more send the same three query fields and differ only in the
			// service method called. When initFilter left the fields unset, they go out as 0, 0
			// and null.
			return ScheduleNetService.getScheduleList(query.scheduleId, query.lastTime, query.scheduleIds);
		}

		@Override
		public boolean isRefresh() {
			return true;
		}

		public ListResult<ScheduleVo> errorResult(Throwable error) {
			// A failure becomes a ListResult with failed set and the throwable kept, rather than
			// being thrown.
			ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();
			result.failed = true;
			result.error = error;
			return result;
		}
	}

	private class LoadMoreCallback extends DefaultAction {
		@Override
		public ListTask createLoadMoreResult(ListFilter q) {
			return fetchMore(q);
		}

		@Override
		public ListTask createLoadMoreError(Throwable error) {
			return errorResult(error);
		}

		public ListResult<ScheduleVo> fetchMore(ListFilter<ScheduleVo, ListResult<ScheduleVo>> q) {
			RevisitQuery query = (RevisitQuery) q;
			return ScheduleNetService.loadScheduleList(query.scheduleId, query.lastTime, query.scheduleIds);
		}

		@Override
		public boolean isRefresh() {
			return false;
		}

		public ListResult<ScheduleVo> errorResult(Throwable error) {
			ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();
			result.failed = true;
			result.error = error;
			return result;
		}

	}

	/**
	 * 查询类
	 */
	private class RevisitQuery extends ListFilter<ScheduleVo, ListResult<ScheduleVo>> {
		/**
		 * All three fields stay at 0, 0 and null unless initFilter finds a last item whose valid
		 * flag is false.
		 */
		public long scheduleId;
		public long lastTime;
		public List<Long> scheduleIds;
	}

	/**
	 * 前端过滤逻辑
	 */
	private class ActiveScheduleFilter implements FilterUtils.Filter2<ScheduleVo> {
		@Override
		public boolean matches(ScheduleVo item) {
			// Matches only non-null items whose valid flag is false; null items and valid items
			// are left out.
			if (item != null && !item.valid) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		// Runs the base refresh first, then asks the controller to reload everything.
		listHelper.reloadAll();
	}

	@Override
	protected void loadNextPage() {
		// Reloads the whole list instead of fetching one page; the base class calls this for
		// ACTION_REFRESH_LIST results from the detail screen.
		listHelper.reloadAll();
	}

	@Override
	public ListFilter<ScheduleVo, ListResult<ScheduleVo>> createFilter() {
		return new RevisitQuery();
	}

	@Override
	public ListFilter<ScheduleVo, ListResult<ScheduleVo>> initFilter(ListFilter<ScheduleVo, ListResult<ScheduleVo>> q) {
		// The cast holds because createFilter always returns a RevisitQuery.
		RevisitQuery query = (RevisitQuery) q;
		// Paging values are set only when the filter carries an anchor; otherwise the query keeps
		// its defaults.
		if (q.anchor != null) {
			ScheduleVo curVo = getListManager().getLastItem();
			// The last item supplies scheduleId and lastTime as the paging point, but only when
			// its valid flag is false; a null or valid last item leaves the query unfilled.
			if (curVo != null && !curVo.valid) {
				query.scheduleId = curVo.scheduleId;
				query.lastTime = curVo.lastTime;
				List<ScheduleVo> activeList = getListManager().filter(activeFilter);
				// scheduleIds is filled only when at least one item matches activeFilter: two such
				// items with ids 5 and 9 give [5, 9], and no match leaves it null.
				if (activeList != null && activeList.size() > 0) {
					query.scheduleIds = new ArrayList<Long>(activeList.size());
					for (ScheduleVo vo : activeList) {
						query.scheduleIds.add(vo.scheduleId);
					}
				}
			}
		}
		return query;
	}

	@Override
	protected BaseListAdapter<ScheduleVo> createAdapter() {
		// The cast relies on the base createAdapter building a ScheduleListAdapter; this screen
		// then turns on customer display.
		ScheduleListAdapter adapter = (ScheduleListAdapter) super.createAdapter();
		adapter.setShowCustomers(true);
		return adapter;
	}

}
