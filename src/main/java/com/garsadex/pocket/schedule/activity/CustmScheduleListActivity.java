/*
 * Shows a paged, pull-to-load list of the schedules tied to one customer, whose id comes from the
 * launching intent. Once the base load finishes, a PageListBuilder is set up with this activity as
 * its data provider and a ScheduleLoadCallback as its paging action. For each page, initFilter
 * fills a ScheduleFilter, and queryData passes its fields to
 * ScheduleNetService.fetchCustomScheduleList. The add button starts schedule creation for the same
 * customer, and tapping an item opens its revisit details.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.callback.ValueResult;
import com.garsadex.pocket.common.interfaces.ListTask;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.callback.ListDataProvider;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.standards.StandardListController;
import com.garsadex.pocket.logics.list.standards.page.PageListBuilder;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class CustmScheduleListActivity extends ScheduleBaseListActivity implements
	ListDataProvider<ScheduleVo, ListResult<ScheduleVo>>{

	private long custmSid;
	private PageListBuilder<ScheduleVo, ListResult<ScheduleVo>> listManager;

	@Override
	protected Intent parseIntentExtras(Intent i) {
		super.parseIntentExtras(i);
		// 0 when "extra_custm_sid" is absent; that value is still passed into every filter.
		custmSid = i.getLongExtra("extra_custm_sid", 0);
		return i;
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// The list manager exists only after onLoadFinished2, and refreshData and loadNextPage
		// dereference it, so they depend on that callback having run.
		listManager = new
				PageListBuilder<ScheduleVo, ListResult<ScheduleVo>>(this, this,
						                     getListManagerCopy(), this, new ScheduleLoadCallback());
		listManager.setDataProvider((ListDataProvider) this);
		listManager.setPageCallback((ListActionListener) this);
	}
	
	/**
	 * custmId picks the customer. scheduleSid and relateId carry the paging position from the
	 * previous page's last item and stay 0 for the first page.
	 */
	private class ScheduleFilter extends ListFilter<ScheduleVo, ListResult<ScheduleVo>>{

		public long custmId;
		public long scheduleSid;
		public long relateId;
	}
	
	private class ScheduleLoadCallback extends StandardListController.PagingAction {

		@Override
		public ListTask buildResult(ListFilter filter) {
			return queryData(filter);
		}

		@Override
		public ListTask buildErrorResult(Throwable error) {
			return errorResult(error);
		}
		
		public ListResult<ScheduleVo> queryData(ListFilter<ScheduleVo, ListResult<ScheduleVo>> filter) {
			// The cast holds because createFilter always produces a ScheduleFilter.
			ScheduleFilter sf = (ScheduleFilter)filter;
			return ScheduleNetService.fetchCustomScheduleList(sf.custmId, sf.relateId, sf.scheduleSid);
		}

		@Override
		public boolean shouldCache() {
			return true;
		}

		public ListResult<ScheduleVo> errorResult(Throwable error) {
			ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();
			// success is false on the error path; the error itself is carried in the error field.
			result.success = false;
			result.error = error;
			return result;
		}
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
		listManager.refresh();
	}

	@Override
	protected ScheduleVo findScheduleById(long scheduleId) {
		ScheduleVo schedule = null;
		ValueResult<ScheduleVo> r= ScheduleNetService.fetchScheduleDetailNet(scheduleId);
		// The data is taken only when the result reports success; a null result returns null.
		if(r != null && r.isSuccess()){
			schedule = r.getData();
		}
		return schedule;
	}


	@Override
	protected boolean isPullLoadEnabled() {
		return true;
	}

	@Override
	public Object[] getTitleArgs() {
		// The left back button carries LEFT_MARKER, and the add image is the second button, which
		// onRightButtonClick handles.
		return new Object[]{
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
				ImageButton.class, R.drawable.title_add,
		};
	}

	@Override
	public String getTitleText() {
		return getString(R.string.custm_revisit_schedule);
	}

	@Override
	public ListFilter<ScheduleVo, ListResult<ScheduleVo>> createFilter() {
		return new ScheduleFilter();
	}

	@Override
	public ListFilter<ScheduleVo, ListResult<ScheduleVo>> initFilter(
			ListFilter<ScheduleVo, ListResult<ScheduleVo>> filter) {
		final ScheduleFilter sf = (ScheduleFilter)filter;
		sf.custmId = custmSid;
		// For the first page lastResult is null, so the paging fields stay 0. For later pages, a
		// last item whose valid flag is false supplies scheduleId as scheduleSid and lastTime as
		// relateId.
		if(filter.lastResult != null){
			ScheduleVo p = (ScheduleVo)getListManager().getLastItem();
			if(p != null && !p.valid){
				sf.scheduleSid = p.scheduleId;
				sf.relateId = p.lastTime;
			}
		}
		return filter;
	}	
	
	@Override
	protected int getScheduleType(){
		return 2;
	}

	@Override
	protected void openDetail(ScheduleVo s){
		// Opens the revisit details for the tapped item with the flag false, type 2 and request
		// code 10300.
		ScheduleNavigator.startRevisitDetails(this, s.scheduleId, false,
				2, 10300);
	}

	@Override
	protected void onRightButtonClick() {
		// Creation is tied to this customer's id and uses request code 10301.
		ScheduleNavigator.startCreateWithCustomer(this, getScheduleType(), custmSid, 10301);
	}

	@Override
	protected void loadNextPage() {
		listManager.loadMore();
	}

	
	
}
