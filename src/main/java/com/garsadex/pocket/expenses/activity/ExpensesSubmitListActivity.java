/*
 * Shows the current user's submitted expense lines as a paged list, fetching each page on a
 * background task and drawing each row with status-dependent text and colours. onCreate hides the
 * filter bar and header, registers on the default EventBus, resets the paging cursor and starts a
 * CREATE load. onNewIntent carrying a server id extra starts a PULLDOWN reload. setLoadState
 * records the action and fetches. The result goes to onDataLoaded, which clears or appends rows,
 * refreshes the adapter and then updates the empty view. EventBus registration here is matched by
 * unregistration in onDestroy.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.expenses.request.IntParam;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 提交的报销单列表
 */
public class ExpensesSubmitListActivity extends BaseExpensesListActivity<ExpenseLineVo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFilterBarVisibility(View.GONE);
        setHeaderVisibility(View.GONE);
        // 标题栏
        setTitleText(getString(R.string.submit_expenses_list));
        // Any IntParam posted to the default bus from now until onDestroy reaches
        // onEventMainThread and refreshes the list.
        EventBus.getDefault().register(this);
        // Resetting the cursor first makes the CREATE fetch request the first page instead of
        // continuing from a previous position.
        pageState.reset();
        showError("");
        setLoadState(ListAction.CREATE);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent && intent.hasExtra("extra_expense_serverid")) {
            pageState.reset();
            setLoadState(ListAction.PULLDOWN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.submit_expenses_list_empty);
    }

    @Override
    protected void setLoadState(ListAction loadState) {
        // The action must be stored before the fetch starts, because onDataLoaded reads it after
        // the fetch to decide between clearing the list and disabling load-more.
        this.loadState = loadState;
        new BackgroundTask2<Object, Object, OnReturnResultWithCode<ExpenseLineVo>>() {

            @Override
            protected OnReturnResultWithCode<ExpenseLineVo> doInBackground(Object... params) {
                OnReturnResultWithCode<ExpenseLineVo> result = null;
                try {
                    // The cursor fields and pageSize go straight to the service; any exception is
                    // swallowed here and reaches onPostExecute as a null result.
                    result = ExpenseService.getSelfExpenseLineNet(pageState.lastTime, pageState.lastId,
                            pageState.lastStatus, pageSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<ExpenseLineVo> result) {
                // A null result and an error result both report code -99999, which updateEmptyView
                // treats like having no network; an error result's partial dataList is still
                // passed on.
                if (result == null || result.error) {
                    onDataLoaded(-99999, "",
                            result != null ? result.dataList : null);
                } else {
                    onDataLoaded(result.code, "", result.dataList);
                }
            }
        }.execute();
    }

    @Override
    protected void onDataLoaded(int code, String errorMsg, List<ExpenseLineVo> data) {

        // The fetch can finish after the screen starts closing, so views are left untouched then.
        if ((isFinishing() || isActivityDestroyed())) {
            return;
        }
        onRefresh();
        finishLoading();
        // 下拉与第一次初始化需要清空数据
        if (loadState == ListAction.CREATE || loadState == ListAction.PULLDOWN) {
            dataList.clear();
        }
        // Non-empty pages are appended whatever the action; an empty page during LOADMORE turns
        // off pull-up loading, so no further pages are requested.
        if (null != data && data.size() > 0) {
            appendItems(data);
        }
        // 加载更多
        else if (loadState == ListAction.LOADMORE) {
            listView.setPullLoadEnabled(false);
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        // Jumps to the newest row when exactly one item arrived into a long list: with 16 rows
        // after appending, selection moves to index 15.
        if (null != data && data.size() == 1 && dataList.size() > 15) {

            listView.getRefreshableView().setSelection(dataList.size() - 1);

        }
        // Runs last so the empty check sees the list after clearing and appending.
        updateEmptyView(code);
    }

    // ==================UI列表界面绑定部分==================
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent,
            LayoutInflater inflater) {

        ViewHolder holder;
        View v;
        // The item is read before the view branch so it can be passed to initItemViews and
        // bindItem.
        final ExpenseLineVo item = adapter.getItem(position);
        // Fresh rows are inflated and their child views looked up once, with the holder stored as
        // the tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.expenses_submit_list_item, parent, false);
            initItemViews(holder, v, item);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // When the adapter has no item at this position the method returns null instead of a bound
        // row.
        if (null == item) {
            v = null;
        } else {
            // 绑定item数据
            bindItem(holder, v, item);
        }
        return v;
    }

    /** 初始化视图 */
    protected void initItemViews(ViewHolder holder, View view, ExpenseLineVo item) {
        holder.applyName = (TextView) view.findViewById(R.id.tv_apply_name);
        holder.applyTime = (TextView) view.findViewById(R.id.tv_apply_time);
        holder.applyDesc = (TextView) view.findViewById(R.id.tv_apply_desc);
        holder.applyState = (TextView) view.findViewById(R.id.tv_apply_state);
        holder.payState = (TextView) view.findViewById(R.id.tv_pay_state);
    }

    /** 绑定模块视图数据 */
    protected void bindItem(ViewHolder holder, View view, ExpenseLineVo data) {

        // The state text is the status label plus ": " followed by a suffix chosen by status
        // below.
        String stateStr = getString(R.string.statue) + ": ";
        // A missing creator still yields ": ", so the description reads ": " + amount title +
        // formatted sum.
        String applyNameStr = (data.createBy == null ? "" : data.createBy.name) + ": ";
        String applyDesc = applyNameStr + getString(R.string.expenses_money_title2)
                + ExpenseWorkflowUtils.formatAmount(data.sum);
        // Colour is reset to grey on every bind because a recycled row may still carry a colour
        // set for an earlier item.
        holder.applyState.setTextColor(getResources().getColor(R.color.workflow_999999));
        if (data.status == 0) {
            stateStr += getString(R.string.expenses_approval_state1);
            holder.applyState
                    .setTextColor(getResources().getColor(R.color.expenses_ff4000));
            holder.payState.setVisibility(View.VISIBLE);
            holder.payState.setVisibility(View.GONE);
        }
        else if (data.status == 12) {
            stateStr += (data.executePerson == null ? ""
                    : data.executePerson.name)
                    + getString(R.string.expenses_approval_state3);
            holder.applyState.setTextColor(getResources().getColor(R.color.expenses_ff7f00));
            holder.payState.setVisibility(View.GONE);
        }
        else if (data.status == 30) {
            stateStr += getString(R.string.expenses_approval_state2);
            holder.payState.setVisibility(View.VISIBLE);
            holder.payState.setText(R.string.pay_state1);
            holder.payState.setTextColor(getResources().getColor(R.color.expenses_ff7f00));
        }
        else if (data.status == 40) {
            stateStr += getString(R.string.expenses_approval_state2);
            holder.payState.setTextColor(getResources().getColor(R.color.workflow_999999));
            holder.payState.setVisibility(View.VISIBLE);
            holder.payState.setText(R.string.pay_state2);

        } else {
            holder.payState.setVisibility(View.GONE);
        }
        holder.applyName.setText(data.title);
        holder.applyState.setText(stateStr);
        holder.applyDesc.setText(applyDesc);
        holder.applyTime.setText(TimeUtils.formatDateTime(data.lastApprovalTime, true));
    }

    /**
     * Child views found once by initItemViews and kept in the row's tag, so bindItem can refill a
     * recycled row without searching the layout again.
     */
    public class ViewHolder {
        /** 申请名称 */
        public TextView applyName;
        /** 申请描述 */
        public TextView applyDesc;
        /** 申请时间 */
        public TextView applyTime;
        /** 付款状态 */
        public TextView payState;
        /** 申请状态 */
        public TextView applyState;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        super.onItemClick(parent, view, position, id);
    }

    /** 更新空视图 */
    @Override
    protected void updateEmptyView(final int type) {

        // With rows present, both the tip and the content empty views are hidden.
        if (null != dataList && dataList.size() > 0) {
            emptyTipView.setVisibility(View.GONE);
            if (emptyContentView.getVisibility() == View.VISIBLE) {
                emptyContentView.setVisibility(View.GONE);
            }
        } else {
            emptyTipView.setVisibility(View.VISIBLE);
            // With no rows and no network, or after a failed fetch (code -99999), the null view is
            // shown, and the tip just made visible is hidden again.
            if (!NetChangeReciver.isNetworkAvailable() || type == -99999) {
                showNullView();
                if (emptyContentView.getVisibility() == View.VISIBLE) {
                    emptyContentView.setVisibility(View.GONE);
                }
                if (emptyTipView.getVisibility() == View.VISIBLE) {
                    emptyTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(IntParam pushEvent) {
        AppLogger.info(getClass().getSimpleName(),
                "======ExpensePushEvent==>onEventMainThread======event=" + pushEvent);
        // Refreshes the list on each such event; the event's own value is only logged.
        refreshData();
    }
}
