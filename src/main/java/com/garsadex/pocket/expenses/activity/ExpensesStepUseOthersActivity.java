/*
 * Lists colleagues' approval steps in pages of 15 so the user can pick one, which is returned with
 * RESULT_OK. loadSteps starts an ApprovalStepLoadTask with an offset, 0 for the first page. The
 * loading flag stops a second load from starting until the running one posts its result. The
 * task's onPostExecute drops steps whose creator is missing, deleted or on leave, and replaces or
 * extends the adapter rows. It also updates fetchedCount for the next pull-up and switches paging
 * and the empty view on or off.
 */
package com.garsadex.pocket.expenses.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.adapter.ApprovalStepAdapter2;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ExpensesStepUseOthersActivity extends BaseFragmentActivity implements View.OnClickListener,
        ApprovalStepAdapter2.OnStepUseListener {

    private PullListView pullListView;
    private ListView listView;
    private ApprovalStepAdapter2 adapter;
    private TextView emptyView;
    private TitleBar titleBar;
    /**
     * Placeholder task so the cancel checks never see null before the first load; loadSteps
     * replaces it before running anything.
     */
    private ApprovalStepLoadTask loadTask = new ApprovalStepLoadTask();
    /**
     * True while a task is running and cleared in onPostExecute, so requests made in the meantime
     * are dropped rather than queued.
     */
    private boolean loading;
    /**
     * Number of rows the server has returned so far, counted before filtering and used as the next
     * page offset.
     */
    private int fetchedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_use_step);
        initViews();
        bindListeners();

        loadSteps(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    private void initViews() {
        pullListView = (PullListView) findViewById(R.id.list);
        listView = pullListView.getRefreshableView();
        listView.setBackgroundColor(getResources().getColor(R.color.activity_bg2));
        emptyView = (TextView) findViewById(R.id.try_load);
        adapter = new ApprovalStepAdapter2(this, this);
        listView.setDividerHeight((int) DensityUtils.dpToPx(getResources(), 17));

        titleBar = TitleBar.create(this, this, this, this, R.string.step_use_others, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER);

        listView.setAdapter(adapter);
    }

    private void loadSteps(final int serverId) {
        AppLogger.info("ExpensesStepUseOthersActivity", "isLoad:" + loading + " serverId:" + serverId);
        // A pull-down that arrives while a pull-up is still loading is ignored, because the flag
        // is still set.
        if (!loading) {
            loading = true;

            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }

            loadTask = new ApprovalStepLoadTask();
            loadTask.execute(serverId);
        }
    }

    private void bindListeners() {
        emptyView.setOnClickListener(this);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSteps(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging passes the number of rows already fetched as the offset; an offset of 0
                // means a fresh load.
                loadSteps(fetchedCount);
            }
        });
    }

    private class ApprovalStepLoadTask extends BackgroundTask2<Integer, Void, OnReturnResultWithCode<ApprovalStepVo>> {

        private int serverId = 0;

        @Override
        protected OnReturnResultWithCode<ApprovalStepVo> doInBackground(Integer... params) {
            serverId = params[0];
            // The parameter is the offset, and the page size is fixed at 15.
            return ApprovalService.getWorkmateApprovalSteps(serverId, 15);
        }

        @Override
        protected void onPostExecute(OnReturnResultWithCode<ApprovalStepVo> info) {
            onRefresh();
            // The flag is cleared before any checks, so even a null or failed result lets the next
            // load start.
            loading = false;
            // A null result is only logged; the pull indicators and the empty view are left as
            // they are.
            if (info == null) {
                AppLogger.info("ExpensesStepUseOthersActivity", "info is null");
            } else {
                pullListView.onPullUpRefreshComplete();
                pullListView.onPullDownRefreshComplete();
                if (info.error) {
                    AppLogger.info("ExpensesStepUseOthersActivity", "info is error:" + info.errorCode);
                    ErrorMessages msgs = new ErrorMessages();
                    String errorMsg = msgs.getErrorMessage(ExpensesStepUseOthersActivity.this, info.errorCode);
                    showCenterToast(errorMsg);
                } else {
                    List<ApprovalStepVo> stepList = info.dataList;
                    int fetched = stepList == null ? 0 : stepList.size();
                    // Counting before filtering keeps the offset in step with the server's rows.
                    // For example, a first page of 15 with 2 creators on leave shows 13 rows but
                    // sets fetchedCount to 15.
                    fetchedCount = serverId == 0 ? fetched : fetchedCount + fetched;
                    if (stepList != null && stepList.size() > 0) {
                        List<ApprovalStepVo> needRemoveList = new ArrayList<ApprovalStepVo>();
                        for (ApprovalStepVo item : stepList) {
                            // Rows whose creator is missing, deleted or marked as on leave are
                            // removed.
                            if (item.createBy == null || item.createBy.isDelete() == IsDelete.YES || item.createBy.workStatus == WorkStatus.LEAVE) {
                                needRemoveList.add(item);
                            }
                        }
                        stepList.removeAll(needRemoveList);
                    }

                    // Offset 0 replaces the rows; any other offset appends them.
                    if (serverId == 0) {
                        adapter.setSteps(stepList);
                    } else {
                        adapter.addSteps(stepList);
                    }
                    // Paging stays on only while a page keeps at least one row after filtering, so
                    // a page that is filtered out entirely also stops pull-up loading.
                    if (CollectionUtils.isNotEmpty(stepList)) {
                        int count = stepList.size();
                        if (count > 0) {
                            pullListView.setHasMoreData(true);
                            pullListView.setPullLoadEnabled(true);
                        } else {
                            pullListView.setHasMoreData(false);
                            pullListView.setPullLoadEnabled(false);
                        }

                        // When one row is appended to a list of more than 15, the list scrolls to
                        // it.
                        if (stepList != null && stepList.size() == 1 && adapter.getCount() > 15) {
                            pullListView.getRefreshableView().setSelection(adapter.getCount() - 1);
                        }
                    } else {
                        pullListView.setHasMoreData(false);
                        pullListView.setPullLoadEnabled(false);
                    }

                    // 绑定适配器
                    if (adapter.getCount() == 0) {
                        // An empty adapter is swapped for a new, empty one and attached to the
                        // list again.
                        adapter = new ApprovalStepAdapter2(ExpensesStepUseOthersActivity.this, ExpensesStepUseOthersActivity.this);
                        listView.setAdapter(adapter);
                    }
                }

                updateEmptyState(info.error);
            }
        }
    }

    private void updateEmptyState(boolean emptyFlag) {
        // The retry view appears only when the load failed and there are no rows. A successful
        // empty load keeps the empty list visible.
        if (!emptyFlag || (adapter != null && adapter.getCount() > 0)) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.view_title_left) {
            finish();
        } else if (v.getId() == R.id.try_load) {
            // Retrying always starts again from the first page.
            showLoading(R.string.load_now);
            loadSteps(0);

            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStepUse(ApprovalStepVo vo) {
        Intent intent = new Intent();
        // The chosen step goes back to the caller under this extra key.
        intent.putExtra("MyExpensesStepActivity", vo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
