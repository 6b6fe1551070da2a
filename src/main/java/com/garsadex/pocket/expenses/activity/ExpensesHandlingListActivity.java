/*
 * Shows the expenses still waiting to be handled, as a single unpaged list with no filter bar. A
 * header row shows the item count and opens the handled list when tapped. CREATE loads from a
 * local source, and PULLDOWN (via refreshData) loads from the network. Any IntParam event on the
 * EventBus also triggers refreshData; the subscription is registered in initViews and removed in
 * onDestroy. onDataLoaded here does not call the parent version: it rebuilds the list, updates the
 * header count and its own empty view, and skips the analysis button.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.expenses.request.IntParam;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExpensesHandlingListActivity extends ExpensesHandledListActivity {

    /**
     * Header text holding the item count; initialised to 0 in addHandledListHeader and rewritten
     * after each load.
     */
    ListSeparator sectionHeader;

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
    
    @Override
    protected void initViews(){
    	setupDefaults();
    	// Must run before setLoadState, because onDataLoaded writes to sectionHeader.
    	addHandledListHeader();
    	
    	// Registered here so refresh events arrive; paired with the unregister in onDestroy.
    	EventBus.getDefault().register(this);
    	
        setTitleText(getString(R.string.handling_expenses_list));
        
    	// Overrides the true set in initListView, because this list is loaded in one piece.
    	listView.setPullLoadEnabled(false);

        
        setSubTitle("");
        
        setLoadState(ListAction.CREATE);
    }

    @Override
    protected void setupDefaults(){
		setFilterBarVisibility(View.GONE);
		setHeaderVisibility(View.GONE);
    }
    
    private void addHandledListHeader() {
    	View headerView = LayoutInflater.from(this).inflate(R.layout.expenses_handling_headerview, null);
    	RelativeLayout rootLayout = (RelativeLayout) headerView.findViewById(R.id.rl_headerview);
    	rootLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Skipped when isFastClick reports a rapid repeat tap, so one tap opens one
    			// screen.
    			if(!FastClickUtils.isFastClick()){
    				Intent intent = new Intent(ExpensesHandlingListActivity.this, ExpensesHandledListActivity.class);
    				startActivity(intent);
    			}
    		}
    	});
    	sectionHeader = (ListSeparator) headerView.findViewById(R.id.txt_sections);
    	sectionHeader.setText(getString(R.string.expense_handle_section, 0));
    	// The adapter is detached while the header is added, then reattached, since ListView on
    	// older Android versions only accepts header views before an adapter is set.
    	listView.getRefreshableView().setAdapter(null);
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().setAdapter(adapter);
	}
    
    @Override
    protected void initListView(){
        listView = (PullListView)findViewById(R.id.list);

        adapter = new ExpenseAdapter(this, dataList);
        listView.getRefreshableView().setOnItemClickListener(this);
        
        listView.setScrollLoadEnabled(false);
		listView.setPullLoadEnabled(true);
		listView.setPullRefreshEnabled(true);
        // 刷新、加载更多
        listView.setOnRefreshListener(refreshListener);
    }
    
    @Override
    protected String getEmptyTipText() {
    	return getString(R.string.handling_expenses_list_empty);
    }
    
    @Override
    public void refreshData(){
    	// Clears the paging cursor, then reloads from the network.
    	pageState.reset();
    	setLoadState(ListAction.PULLDOWN);
    	listView.setPullLoadEnabled(false);
    }
    
    @Override
    protected void setLoadState(final ListAction action){
    	// Stores the action without calling super.setLoadState, so the parent's paged handled-list
    	// load is not started.
    	loadState = action;
        new BackgroundTask2(){
        	
			@Override
			protected Object doInBackground(Object[] p) {
	        	return loadList(p);
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object object) {
				handleResult((OnReturnResultWithCode<ExpenseLineVo>) object);
			}
			
			protected OnReturnResultWithCode<ExpenseLineVo> loadList(Object ... params) {
	        	OnReturnResultWithCode<ExpenseLineVo> result = null;
				try {
					// Only PULLDOWN goes to the network; CREATE and every other action read local
					// data.
					if(action == ListAction.PULLDOWN) {
						result = ExpenseService.getToDoingExpenseLineNet();
					} else {
						result = ExpenseService.getToDoingExpenseLineLocal();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
			protected void handleResult(OnReturnResultWithCode<ExpenseLineVo> result) {
				if(result == null || result.error){
					// Unlike the parent, a failed result still passes along any dataList it
					// carries, so cached rows can be shown with the -99999 code.
					onDataLoaded(-99999, "", result != null ? result.dataList : null);
				}else{
					onDataLoaded(result.code, "", result.dataList);
				}
			}

        }.execute();
    }
    
    @Override
	protected void onDataLoaded(int code, String msg, List<ExpenseLineVo> result) {
		// The task can finish after the screen has closed, so view updates are skipped then.
		if(isFinishing() || isActivityDestroyed()) {
			return;
		}

    	// Because super.onDataLoaded is not called, the refresh indicators are closed here
    	// directly and the analysis button is left alone.
    	onRefresh();
    	finishLoading();
		if(loadState == ListAction.CREATE || loadState == ListAction.PULLDOWN){
			dataList.clear();
		}
		
		if(result != null && result.size() > 0){
			appendItems(result);
		}else{
			if(loadState == ListAction.LOADMORE){
				listView.setPullLoadEnabled(false);
			}
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
		
		
		// Header shows the current row count, e.g. 3 after three items load.
		sectionHeader.setText(getString(R.string.expense_handle_section, dataList.size()));
		
		updateEmptyView(code);
	}
    
    @Override
	protected void updateEmptyView(int code) {
		// An empty list hides the analysis button and shows the tip; when offline or on code
		// -99999 the null view is shown and the content view hidden.
		if(dataList == null || dataList.size() <= 0){
			if(analysisButton.getVisibility() == View.VISIBLE){
				analysisButton.setVisibility(View.GONE);
			}
			
			emptyTipView.setVisibility(View.VISIBLE);
			if(!NetChangeReciver.isNetworkAvailable() || code == -99999){
				showNullView();
				if(emptyContentView.getVisibility() == View.VISIBLE){
					emptyContentView.setVisibility(View.GONE);
				}
			}
		}else{
			emptyTipView.setVisibility(View.GONE);
			if(emptyContentView.getVisibility() == View.VISIBLE){
				emptyContentView.setVisibility(View.GONE);
			}
		}
	}
    
    @Override
    protected View getItemView(int position, View convertView,
    		ViewGroup parent, LayoutInflater inflater) {
    	return super.getItemView(position, convertView, parent, inflater);
    }
    
    @Override
    protected void findHolderViews(ItemHolder holder, View convertView,
    		ExpenseLineVo mData) {
    	super.findHolderViews(holder, convertView, mData);
    }
    
    @Override
    protected void bindExpenseItem(ItemHolder holder, View convertView, ExpenseLineVo mData) {
        super.bindExpenseItem(holder, convertView, mData);

        // Rows with status 12 show the expenses_wait_myhandler text in orange and hide the pay
        // state.
        if(mData.status == 12){

            String approval = getString(R.string.statue)+": " + getString(R.string.expenses_wait_myhandler);

			holder.approvalStateText.setTextColor(getResources().getColor(R.color.expenses_ff7f00));

            holder.approvalStateText.setText(approval);

            holder.payStateText.setVisibility(View.GONE);

        } 
    }


    /**
     * Any IntParam event, whatever its value, triggers a full network refresh.
     */
    @Subscribe
    public void onEventMainThread(IntParam param) {
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initViews, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
