/*
 * Lists the workflow requests the user has submitted: in-progress items from the local
 * WorkflowCache come first, then finished items paged from the same cache by an offset. Pulling
 * down resets the paging cursor and starts a background server pull; pulling up first reads the
 * next local page and asks the server only when that page is empty. The list itself changes only
 * through local cache queries, which run on resume, on the empty-view retry, and when a
 * workflow-table broadcast arrives. loadState records which pull started, so the receiver can tell
 * a full reload from an appended page.
 */
package com.garsadex.pocket.workflow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyChooseActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.adapter.WorkflowOriginateAdapter;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.LoadState;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WorkFlowApplyListActivity extends BaseWorkflowListActivity implements AdapterView.OnItemClickListener {

	protected WorkflowCache applyManager;
	protected PullListView listView;
	/**
	 * Cursor passed to pullSubmitHandleOver: "-1" on resume and on pull-down refresh, then the
	 * processLastUpdate of the last finished row read locally.
	 */
	protected String lastProcessUpdate = "-1";
	/**
	 * Number of finished rows read from the local cache so far, used as the query offset; it grows
	 * by the rows returned, not by the rows actually appended.
	 */
	protected long offset = 0;
	public static int pageSize = 10;
	/**
	 * Page size for both the local finished-row query and the server pull.
	 */
	public static int loadPageSize = 15;
	protected TextView emptyTip;
	
	protected List<WorkflowEntity> dataItems = new ArrayList<WorkflowEntity>();
	
	protected WorkflowOriginateAdapter adapter;
	
	protected  LoadState loadState = LoadState.STATE_PROGRESS_BAR;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_myapply_list);
		initTitleBar();
		initListView();
		
		applyManager = WorkflowCache.getInstance();
	}
	
	protected void initListView(){
        listView = (PullListView) findViewById(R.id.list);
        adapter = new WorkflowOriginateAdapter(this, dataItems);
        ListView innerLv=listView.getRefreshableView();
        innerLv.setAdapter(adapter);
        innerLv.setOnItemClickListener(this);

        listView.setOnRefreshListener(refreshListener);
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setScrollLoadEnabled(false);

        //最后一次刷新时间设置
        listView.setLastUpdateTime(DataRefreshService.getAppStartTime());
        
        
        emptyTip = (TextView)findViewById(R.id.empty_bg_tip);
        View nullRefresh = findViewById(R.id.tv_null_refresh);
        if (nullRefresh != null) {
            nullRefresh.setOnClickListener(new View.OnClickListener() {
                // Each listener instance keeps its own timestamp, so the debounce applies only to
                // this view.
                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // 忽略300毫秒内的重复点击
                    if (lastClickTime == 0) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - lastClickTime < 300L) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                    hideNullView();
                    showError(null);
                    // After 500 ms the list is reloaded from the local cache before onRefresh
                    // runs, so rows already cached show up whatever onRefresh does.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
							loadLocalApply();
							loadHandledOverData();
							onRefresh();
                        }
                    }, 500L);
                }
            });
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//无论从哪个页面进来都要刷新一次数据
		dataItems.clear();
		adapter.notifyDataSetChanged();
		lastProcessUpdate = "-1";
		offset = 0;

		listView.setPullLoadEnabled(true);
		listView.setScrollLoadEnabled(false);
		
		// Deferred by 200 ms through the shared handler; both queries append to the list, so
		// in-progress rows come before finished ones.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocalApply();
                loadHandledOverData();
            }
        }, 200);
	}
    
	/**
	 * 初始化title
	 */
	protected void initTitleBar() {
        TitleBar.create(this, this, this, this, R.string.my_apply_workflow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        returnToMain();
                        break;
                    case R.id.view_title_right:
						Intent intent = new Intent(WorkFlowApplyListActivity.this, WorkflowApplyChooseActivity.class);
						WorkFlowApplyListActivity.this.startActivity(intent);
						ActivityUtils.applyTransition(WorkFlowApplyListActivity.this);
                        break;
                    default:
                        break;
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER , TextView.class, R.string.workflow_apply);
	}
	
	@Override
	public BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
      		  	onRefresh();

      		  	// The extra marks a broadcast about finished items; loadState then chooses between
      		  	// a full reload after pull-down and one appended page after pull-up.
      		  	if(intent != null && intent.getBooleanExtra("extra_pull_apply_handle_over", false)){
      		  		if(loadState==LoadState.STATE_REFRESH){
      		  			//刷新，重新加载处理中和已处理的数据
						listView.setLastUpdateTime(System.currentTimeMillis());
      		  			// Offset is zeroed before loading, so the first finished page is read
      		  			// again from the top; loadHandledOverData then sets lastProcessUpdate from
      		  			// it.
      		  			dataItems.clear();
      		  			offset = 0;
      		  			loadLocalApply();
      		  			loadHandledOverData();
      		  			finishRefreshing();
      		  			adapter.notifyDataSetChanged();
      		  			loadState = LoadState.STATE_PROGRESS_BAR;
      		  		}else if(loadState==LoadState.STATE_LOAD_MORE){
						listView.setLastUpdateTime(System.currentTimeMillis());
      		  			loadHandledOverData();
      		  			finishRefreshing();
      		  			adapter.notifyDataSetChanged();
      		  			loadState = LoadState.STATE_PROGRESS_BAR;
      		  			
      		  			// With extra_with_data false the server had no more finished items, so
      		  			// pull-up is turned off; otherwise it stays on for the next page.
      		  			if(!intent.getBooleanExtra("extra_with_data", false)){
							listView.setPullLoadEnabled(false);
							listView.setScrollLoadEnabled(false);
						}else{
							listView.setPullLoadEnabled(true);
							listView.setScrollLoadEnabled(false);
						}
      		  		}
      		  	}else{
      		  		//加载本地数据
	      		  	offset = 0;
	      		  	dataItems.clear();
	      		  	loadLocalApply();
                    loadHandledOverData();
		      	    
		      	    //刷新完毕
		            finishRefreshing();
		            adapter.notifyDataSetChanged();
      		  	}
            }
        };
	}
	
	@Override
	public List<String> obtainActions() {
		List<String> filters = new ArrayList<String>();
		// The single action name returned; the receiver built in createReceiver reacts to the
		// extras on this broadcast.
		filters.add("action_workflow_table_change");
		return filters;
	}
	
	/**
	 * 刷新本地所有处理中
	 */
	protected void loadLocalApply(){
		try {
			// This local list hides the field of the same name; its rows reach the shown list only
			// through appendItems. On SQLException the list is left unchanged.
			List<WorkflowEntity> dataItems = applyManager.querySubmitInProgress();
			
			AppLogger.info("WorkFlowApplyListActivity","loadMyApplyWithHandling,dataItems="+dataItems);
			if(dataItems!=null)
			appendItems(dataItems);
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
     * 追加数据，跳过已存在的项
     */
    protected void appendItems(List<WorkflowEntity> items) {
		// Duplicates are judged by List.contains, so each entity equal to one already present is
		// skipped; the check scans the whole list for every new item.
		if (items == null  || dataItems == null) {
			return;
		}
		for (WorkflowEntity entity : items){
			if(!dataItems.contains(entity)){
				dataItems.add(entity);
			}
		}
		
	}
    
    /**
     * 加载最近历史的处理完成数据
     */
    protected int loadHandledOverData(){
    	int size = 0;
    	try {
			// Reads loadPageSize finished rows starting at offset; e.g. offset 15 returns rows 16
			// to 30 and moves offset to 30.
			List<WorkflowEntity> dataItems = applyManager.querySubmitFinished(offset, loadPageSize);
			
			AppLogger.info("workflow","loadMyApplyWithhandleOver,dataItems="+dataItems);
			if(dataItems!=null && dataItems.size()>0){
				size = dataItems.size();
				appendItems(dataItems);
				// The last row of the page becomes the cursor for the next server pull.
				lastProcessUpdate = dataItems.get(size-1).processLastUpdate;
      		  	offset+=size;
      		  	
      		  adapter.notifyDataSetChanged();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	// Here dataItems is the field again, so the empty tip depends on the whole list,
    	// in-progress rows included, not only on this page.
    	if(dataItems!=null && dataItems.size()>0){
    		emptyTip.setVisibility(View.GONE);
    	}else{
    		// An empty list gets the no-data view when offline and the plain empty tip when
    		// online.
    		if (!NetChangeReciver.isNetworkAvailable()) {
                showNullView();
            } else {
                emptyTip.setVisibility(View.VISIBLE);
            }

    	}
    	
    	// Number of rows the query returned, 0 when the query is empty or throws; loadMore treats
    	// 0 as the end of the local data.
    	return size;
    }
    
    /**
     * 点击查看申请
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if (FastClickUtils.isFastClick()) {
            return;
        }
    	// The position indexes straight into dataItems, which backs the adapter; the entity is
    	// passed to the approval screen as the "dataitem" extra.
    	WorkflowEntity item = dataItems.get(position);
		if(item!=null){
			Intent intent = new Intent(this, NewWorkFlowApprovalActivity.class);
			intent.putExtra("dataitem", dataItems.get(position));

			startActivity(intent);
		}
    }
    
    //========================刷新===================
    /**
     * 从服务器拉取数据
     */
    public void fetchFromServer(){
    	// Each call starts a new thread and ignores the pull results; the list changes only when
    	// the receiver reloads from the cache.
    	new Thread(new Runnable() {
            @Override
            public void run() {
                 /**
                  * 获取所有过程中的数据
                  **/
                 WorkflowCache.getInstance().pullSubmitByMe(Integer.MAX_VALUE, false);
                 /**
                  *  获取最近经过处理的数据
                  **/
                 WorkflowCache.getInstance().pullSubmitHandleOver(lastProcessUpdate, loadPageSize, false);
            }
        }).start();
    }
    
    /**
     * 下拉刷新与上拉加载监听
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	loadMore();
        }
    };
    

    
    /**
     * 全新刷新第一次
     */
    public void refreshData(){
		// The cursor is reset before the pull, so the server is asked from "-1"; loadState lets
		// the receiver do a full reload when its broadcast arrives.
		lastProcessUpdate = "-1";
		offset = 0;

		listView.setPullLoadEnabled(true);
		listView.setScrollLoadEnabled(false);
		
			loadState = LoadState.STATE_REFRESH;
					fetchFromServer();
    }
    
    public void loadMore(){
        // A non-empty local page ends the pull-up at once; an empty one leaves the indicator
        // running until the receiver's load-more branch calls finishRefreshing.
        if(loadHandledOverData() == 0) {
            loadState = LoadState.STATE_LOAD_MORE;
            WorkflowCache.getInstance().pullSubmitHandleOver(lastProcessUpdate, loadPageSize, true);
        } else {
            //刷新完，更新dataItems
            finishRefreshing();
            adapter.notifyDataSetChanged();
        }
    }
    
  //返回按钮监听
  	@Override
  	public void onBackPressed() {
  		super.onBackPressed();
  		//返回到主界面
  		returnToMain();
  	}
      
      /**
       * CLEAR_TOP with SINGLE_TOP brings back an existing WorkflowMainActivity and removes the
       * activities above it; this screen then finishes with a slide-out animation.
       */
      private void returnToMain(){
  		Intent intent = new Intent(this, WorkflowMainActivity.class);
  		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		startActivity(intent);
  		
  		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
  		finish();
  	}
  	
  	/**
  	 * 停止刷新
  	 */
  	private void finishRefreshing() {
  		// Both indicators are ended, because a single path here can finish either a pull-up or a
  		// pull-down.
  		listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
  	}
}
