/*
 * Shows the deleted expenses as a list fetched from the server one page at a time, with pull-down
 * to reload and pull-up to fetch the next page. loadList runs ExpenseService.getExpenseDeletedNet
 * in a background task with the current cursor. showResult then merges the page into dataList on
 * the UI thread, moves the cursor on, picks the empty, no-network or list view, and updates the
 * title count. Tapping a row offers viewing or restoring it. A restore confirmed through
 * onActivityResult removes that row locally and lowers totalCount.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.expenses.adapter.DeletedLineAdapter;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ExpenseDelLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.RestoreExpenseActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Item clicks come from the inner ListView of the pull list, wired in initListView.
 */
public class ExpenseDeleteListActivity extends BaseExpensesActivity implements AdapterView.OnItemClickListener {
    private static final String TAG18 =  ExpenseDeleteListActivity.class.getSimpleName();

    protected TextView emptyTip;//列表为空时提示的文字
    protected TextView emptyContent;

    protected PullListView listView;
    protected DeletedLineAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    protected List<ExpenseDelLineVo> dataList = new ArrayList<ExpenseDelLineVo>();
    /**
     * Holds the action of the request in flight; showResult reads it to decide between clearing
     * the rows (CREATE, PULLDOWN) and appending to them (LOADMORE).
     */
    protected ListAction loadState = ListAction.CREATE;
    protected Handler handler = new Handler();
    /**
     * Set from the server's result.code on every response; shown in the title only when above
     * zero.
     */
    protected int totalCount = 0;

    /**
     * Paging key sent to the server: 0 asks for the first page, and after each non-empty page it
     * holds that page's last processLastUpdateDate.
     */
    private long cursor =0;
    /**
     * Passed as the second argument of getExpenseDeletedNet; starts at the inherited pageSize.
     */
    private int queryType = pageSize;

    /**
     * Both pull directions end in loadList, through pullDownRefresh and loadMore.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pullDownRefresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_delete_list_activity);
        createTitleBar();
        // loadData binds the views and the adapter, so it must run before loadList, which uses
        // listView.
        loadData();
        loadList(ListAction.CREATE);
    }

    @Override
    protected void createTitleBar() {
        //标题栏
        titleBar = TitleBar.create(this, this,this, this, R.string.expenses_deleted,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                ExpenseDeleteListActivity.this.onLeftClick(v);
                                break;
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn);

    }

    /**
     * With totalCount 12 the title reads the deleted-expenses text followed by "(12)"; with 0 or a
     * negative count it is the bare text.
     */
    private void updateTitleCount() {
        if (titleBar != null) {
            TextView tv = (TextView) (titleBar.getCenterView());
            if (tv != null && totalCount > 0) {
                tv.setText(getString(R.string.expenses_deleted) + "(" + totalCount + ")");
            } else if (tv != null && totalCount < 1) {
                tv.setText(getString(R.string.expenses_deleted));
            }
        }
    }

    @Override
    protected void loadData() {
        //内容为空提示
        emptyTip = (TextView)findViewById(R.id.tv_empty_tip);
        emptyContent = (TextView)findViewById(R.id.tv_empty_content);
        emptyTip.setText(getEmptyText());
        initListView();
        View nullRefresh = findViewById(R.id.tv_null_refresh);
        if (nullRefresh != null) {
            nullRefresh.setOnClickListener(new View.OnClickListener() {
                // lastClick belongs to this listener instance, so the debounce covers only this
                // retry view.
                private long lastClick = 0;

                @Override
                public void onClick(View v) {
                    // The first tap records its time and goes on; a later tap within 300 ms of the
                    // last accepted one is dropped. For example, taps at 1000 and 1200 ms: the
                    // second returns early.
                    if (lastClick == 0) {
                        lastClick = System.currentTimeMillis();
                    } else {//防止快速点击
                        if (System.currentTimeMillis() - lastClick < 300) return;
                        else lastClick = System.currentTimeMillis();
                    }
                    if (emptyContent.getVisibility() == View.VISIBLE) {
                        emptyContent.setVisibility(View.GONE);
                    }
                    hideNullView();
                    showProgressMessage("");
                    // Clearing the rows before the delayed reload keeps stale entries from showing
                    // behind the progress message.
                    if (dataList != null && adapter != null) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The reload runs 500 ms later on the main thread through handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullDownRefresh();
                        }
                    }, 500);
                }
            });
        }
    }

    protected void initListView(){
        listView = (PullListView) findViewById(R.id.list);
        adapter = new DeletedLineAdapter(this,dataList);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
        // Scroll-triggered loading is off, so further pages load only through a pull-up gesture.
        listView.setScrollLoadEnabled(false);
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setOnRefreshListener(refreshListener);
    }

    protected String getEmptyText() {
        return getString(R.string.no_deleted_expenses);
    }

    public void pullDownRefresh() {
        // Pull-up is turned back on here because an empty LOADMORE page disables it in showResult.
        listView.setPullLoadEnabled(true);
        loadList(ListAction.PULLDOWN);
    }

    public void loadMore() {
        if (dataList != null && dataList.size() > 0) {
            dataList.get(dataList.size() - 1);
        }
        loadList(ListAction.LOADMORE);
    }

    /**
     * Runs one fetch per call. CREATE and PULLDOWN reset the cursor to 0 so the server returns the
     * first page, and only CREATE shows the progress message. LOADMORE keeps the cursor left by
     * the previous page.
     */
    protected void loadList(final ListAction action) {
        loadState = action;
        listView.setPullLoadEnabled(true);
        if (loadState == ListAction.CREATE) {
            cursor = 0;
            showProgressMessage("");
        } else if (loadState == ListAction.PULLDOWN) {
            cursor = 0;
        }
        new BackgroundTask2<Object,Object,OnReturnResultWithCode<ExpenseDelLineVo>>(){

            @Override
            protected OnReturnResultWithCode<ExpenseDelLineVo> doInBackground(Object... params) {
                OnReturnResultWithCode<ExpenseDelLineVo> code = null;
                // Exceptions are logged and swallowed, leaving code null, which onPostExecute
                // passes on as a failure.
                try{
                    code = ExpenseService.getExpenseDeletedNet(cursor, queryType);
                } catch (Exception e){
                    e.printStackTrace();
                    AppLogger.info(TAG18, "loadData---->" + e.toString());
                }

                return code;
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<ExpenseDelLineVo> result) {
                if (result != null && !result.error) {
                    List<ExpenseDelLineVo> list = null;
                    list = result.dataList;
                    // On success the code field carries the total number of deleted expenses, not
                    // a status.
                    totalCount = result.code;
                    showResult(result.error, getResources().getString(R.string.action_fail), list, totalCount);
                }else{
                    // a missing result counts as a failed load
                    showResult(result == null || result.error, getResources().getString(R.string.action_fail),result != null ? result.dataList : null,totalCount);
                }
            }
        }.execute(new Object[0]);

    }

    /**
     * Returns without touching views once the activity is finishing or destroyed, since the
     * background result can arrive after the screen closes.
     */
    protected void showResult(boolean failed, final String errMsg, final List<ExpenseDelLineVo> list,final int unApprovedNum) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRefresh();
                finishRefresh();
                // A fresh load replaces the rows; LOADMORE appends to them.
                if (loadState == ListAction.CREATE || loadState == ListAction.PULLDOWN) {
                    dataList.clear();
                }
                // A non-empty page moves the cursor to its last row's processLastUpdateDate, so
                // the next LOADMORE continues after it. An empty LOADMORE page disables pull-up,
                // since there is nothing further to fetch.
                if (list != null && list.size() > 0) {//成功
                    cursor =list.get(list.size()-1).processLastUpdateDate;
                    dataList.addAll(list);
                }else if (loadState == ListAction.LOADMORE) {
                    listView.setPullLoadEnabled(false);
                }
                // Checked in order: with no network and no rows, or with a failure and no rows,
                // the full-screen null view shows. A successful empty load shows only the text
                // tip, and otherwise the tip is hidden. Rows already on screen stay visible after
                // a failed load.
                if ((!NetChangeReciver.isNetworkAvailable()) && dataList.size() == 0) {//无网络 全屏提示
                    showNullView();
                    emptyTip.setVisibility(View.GONE);
                } else if (failed && dataList.size() == 0) {//加载失败 并且没数据时 全屏提示
                    showNullView();
                    emptyTip.setVisibility(View.GONE);
                } else if (dataList.size() == 0) {//加载成功 并且没数据时 文字提示
                    emptyTip.setVisibility(View.VISIBLE);
                } else {
                    emptyTip.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // When a page brings exactly one new row and the list then holds more than 15,
                // e.g. 16, the list jumps to the last row, index 15.
                if (list != null && list.size() == 1 && dataList.size() > 15) {
                    listView.getRefreshableView().setSelection(dataList.size() - 1);
                }
                updateTitleCount();
            }
        });
    }

    /**
     * Ends both pull animations whichever one started the load, and stamps the refresh time.
     */
    protected void finishRefresh() {
        listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
        listView.setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * The selected index follows the order of the int array: 0 for check_detail, 1 for restore.
     */
    private void showOperationDialog(final ExpenseDelLineVo vo) {
        new MoaSelectDialog(this, R.string.operation, new int[]{R.string.check_detail, R.string.restore},
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index, String con) {
                        switch (index) {
                            case 0:
                                openDetail(vo);
                                break;
                            case 1:
                                restoreExpense(vo);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Opens the approval screen with the expense's process id and two flags marking the entry as
     * coming from the deleted list.
     */
    protected void openDetail(ExpenseDelLineVo vo) {
        Intent intent = new Intent(this, ExpensesApprovalActivity.class);
        intent.putExtra("extra_expense_serverid", vo.processInstId);
        intent.putExtra("extra_from_delete_flag", true);
        intent.putExtra("extra_from_delete_list", true);
        startActivity(intent);
    }

    /**
     * The row is kept in pendingVo before launching so onActivityResult can remove it. A
     * processInstId that does not parse as a long throws here, the exception is printed, and no
     * screen opens.
     */
    protected void restoreExpense(ExpenseDelLineVo vo) {
        try {
            Intent intent  = new Intent(this,RestoreExpenseActivity.class);
            pendingVo = vo;
            intent.putExtra(RestoreExpenseActivity.EXTRA_PROCESS_INST_ID, Long.parseLong(vo.processInstId));
            startActivityForResult(intent,1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The row last sent to the restore screen; only this one is removed when request 1000 returns.
     */
    private ExpenseDelLineVo pendingVo = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed restores leave the list as it is.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1000:{
                if (pendingVo != null) {
                    // Removes the restored row locally without refetching; totalCount drops by one
                    // so the title count stays in step.
                    dataList.remove(pendingVo);
                    adapter.notifyDataSetChanged();
                    if (dataList == null || dataList.size() == 0) {
                        emptyTip.setVisibility(View.VISIBLE);
                    }
                    totalCount -- ;
                    updateTitleCount();
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dataList directly.
        showOperationDialog(dataList.get(position));
    }

}
