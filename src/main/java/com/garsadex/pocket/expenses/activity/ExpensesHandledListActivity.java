/*
 * Shows the list of already-handled expenses, paged from ExpenseService.getToDoneExpenseLine.
 * onCreate runs initViews, which builds the filter bar and the shared query, then starts a CREATE
 * load. setLoadState fetches one page on a BackgroundTask2, using the pageState cursor and the
 * current query, and hands the result to onDataLoaded. onDataLoaded replaces or extends dataList
 * depending on loadState. Filter bar changes rewrite the query in onFilterIndexesChanged, and row
 * views reuse the base class holder logic.
 */
package com.garsadex.pocket.expenses.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.expenses.ExpenseFilterItem;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.filter.ExpenseQueryFilter;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 已经处理的费用列表
 */
public class ExpensesHandledListActivity extends BaseExpensesListActivity<ExpenseLineVo> {

	/**
	 * Filter passed to each getToDoneExpenseLine request; it is replaced when every filter index
	 * returns to 0 and otherwise changed in place.
	 */
	ExpenseQueryFilter query;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		initViews();
	}

    protected void initViews(){
    	setupDefaults();
    	
    	setTitleText(getString(R.string.handled_expenses_list));
    	
        initFilterBar();
        
        // Must exist before setLoadState below, because the background load passes query to the
        // service.
        query = new ExpenseQueryFilter();
        
        setSubTitle("");
        
        setLoadState(ListAction.CREATE);
    }
    
    protected void setupDefaults(){
		setFilterBarVisibility(View.VISIBLE);
		setHeaderVisibility(View.GONE);
    }
    
    @Override
    protected String getEmptyTipText() {
    	return getString(R.string.handled_expenses_list_empty);
    }

	@Override
	protected void onFilterIndexesChanged(int... indexes) {
		// Acts only on exactly three indexes (time, status, member); any other count leaves query
		// unchanged.
		if(indexes != null && indexes.length == 3){
			// All three at 0 means "all" everywhere, so a fresh default filter replaces the old
			// one instead of each all-flag being set.
			if(indexes[0] == 0 && indexes[1] == 0 && indexes[2] == 0){
				query = new ExpenseQueryFilter();
				return;
			}
			
			// Index 0, or an index past the option list, selects all times.
			if(indexes[0] != 0 && indexes[0] < timeOptions.size()
					){
				ExpenseFilterItem selectedTime = timeOptions.get(indexes[0]);
				// 时间
				try {
					// If either parse fails, the exception is printed and allTime keeps its
					// previous value; startTime may already have changed if only endTime fails.
					query.startTime = Long.parseLong(selectedTime.startTime);
					query.endTime = Long.parseLong(selectedTime.endTime);
					query.allTime = false;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
			}else{
				query.allTime = true;
			}
			if(indexes[1] != 0 && indexes[1] < typeOptions.size()
					){
				// 状态
				query.status = getDurationDays(indexes[1]);
				query.allStatus = false;
			}else{
				query.allStatus = true;
			}
			if(indexes[2] != 0 && indexes[2] < memberOptions.size()
					){
				// 员工
				if(selectedContact != null){
					query.targetPersonId = selectedContact.serverId;
					query.allPersons = false;
				}
			}else{
				query.allPersons = true;
			}
		}
	}

	/**
	 * Maps a status filter index to a status code: 1 gives 12, 2 gives 30, 3 gives 40, and any
	 * other index gives 0.
	 */
	private int getDurationDays(int selectIndex){
        int duration = 0;
		switch (selectIndex) {
            case 0: break;
            case 1: duration = 12; break;
            case 2: duration = 30; break;
            case 3: duration = 40; break;
		}
        return duration;
	}
    
    @Override
    protected void setLoadState(ListAction loadState){
    	super.setLoadState(loadState);
    	if(loadState == ListAction.CREATE){
    	}
    	
        // doInBackground runs loadList, and onPostExecute passes its result to handleResult, which
        // calls onDataLoaded.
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
					// The pageState cursor and pageSize pick the page; any exception leaves the
					// result null.
					result = ExpenseService.getToDoneExpenseLine(pageState.lastTime, pageState.lastId, pageState.lastStatus, pageSize, query);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
			protected void handleResult(OnReturnResultWithCode<ExpenseLineVo> result) {
				// A null or error result is reported as code -99999 with no data.
				if(result == null || result.error){
					onDataLoaded(-99999, "", null);
				}else{
					onDataLoaded(result.code, "", result.dataList);
				}
			}

        }.execute();
    }
    
	/**
	 * 点击了统计按钮
	 */
	@Override
	protected void onAnalysisClicked(){
		ExpenseNavigator.openExpensesAnalysis(this, 0L, 0);
	}

	/**
	 * 第一次加载数据完成（或者是刷新数据完成）
	 * @param result 获取的结果
	 */
	@Override
	protected void onDataLoaded(int code, String msg, List<ExpenseLineVo> result) {
		super.onDataLoaded(code, msg, result);
		// CREATE and PULLDOWN replace the list; LOADMORE appends to it.
		if(loadState == ListAction.CREATE || loadState == ListAction.PULLDOWN){
			dataList.clear();
		}
		
		if(result != null && result.size() > 0){
			appendItems(result);
		}else{
			// An empty LOADMORE page means nothing is left, so pull-up loading is turned off.
			if(loadState == ListAction.LOADMORE){
				// 数据已经加载完毕，不能再上拉加载更多
				listView.setPullLoadEnabled(false);
			}
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
		// When exactly one item arrives and the list holds more than 15 (e.g. 16), the list
		// scrolls to the last row.
		if(result!=null && result.size()==1){
			if(dataList.size()>15)
				listView.getRefreshableView().setSelection(dataList.size()-1);
		}
		updateEmptyView(code);
		
		updateAnalysisButton();
	}
	
	@Override
	protected View getItemView(int position, View convertView,
			ViewGroup parent, LayoutInflater inflater) {
		ExpenseLineVo mData = adapter.getItem(position);
		ItemHolder holder;
		if(convertView == null){
			holder = new ItemHolder();
			// Inflated only for a new row; the holder is kept in the view tag for reuse.
			convertView = inflater.inflate(R.layout.expenses_handler_list_item, null);
			findHolderViews(holder, convertView, mData);
			
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		
		// A null item returns null, even after a new holder has been attached.
		if(mData == null)
			return null;
		
		bindExpenseItem(holder, convertView, mData);
		
		return convertView;
	}
	
	@Override
	protected void findHolderViews(ItemHolder holder, View convertView,
			ExpenseLineVo mData) {
		super.findHolderViews(holder, convertView, mData);
	}

	@Override
	protected void bindExpenseItem(ItemHolder holder, View convertView, ExpenseLineVo mData) {
		super.bindExpenseItem(holder, convertView, mData);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
    }
    
    @Override
	protected void setDefaultFilterTitles() {
    	setFilterTitleRes(R.string.all_time, R.string.all_state, R.string.all_member);
	}

	// 获取到获取对应的筛选选项,需要子类重写
    @Override
    protected void loadTypeOptions() {
    	typeOptions.clear();
    	
		// The array needs at least five entries; entries 0 to 4 become options, and position 0 is
		// the "all" choice in onFilterIndexesChanged.
		String[] types = getResources().getStringArray(R.array.expenes_handled_list);
		
		FilterOption op = new FilterOption();
		op.label = types[0];
		typeOptions.add(op);
		
		op = new FilterOption();
		op.label = types[1];
		typeOptions.add(op);
		
		op = new FilterOption();
		op.label = types[2];
		typeOptions.add(op);
		
		op = new FilterOption();
		op.label = types[3];
		typeOptions.add(op);
		
		op = new FilterOption();
		op.label = types[4];
		typeOptions.add(op);
    }
}
