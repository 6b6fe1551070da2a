/*
 * Shows the user's expense lines waiting for payment as a paged list, and loads a fresh first page
 * each time the screen resumes. setLoadState records the list action in the base class, then runs
 * a background fetch. That fetch reads the shared page cursor, the page size and the payParams
 * filter. The result becomes an error code and goes to onDataLoaded, which clears or appends rows
 * depending on that action. onFilterIndexesChanged turns the filter bar's three selections into
 * payParams, and index 0 in each column means no restriction.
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
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.filter.ExpenseQueryFilter;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 我的报销待支付列表
 */
public class ExpensesPayListActivity extends BaseExpensesListActivity<ExpenseLineVo> {
    /**
     * Query filter sent with every page request. onCreate creates it before the first onResume
     * load reads it, and onFilterIndexesChanged later changes or replaces it.
     */
    ExpenseQueryFilter payParams;

    /** The search text of the list; empty for none. */
    private String searchKeyword;

    protected void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDefaults();
        setTitleText(getString(R.string.pay_expenses_list));
        initFilterBar();

        payParams = new ExpenseQueryFilter();
        setSearchKeyword("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, including the first after onCreate, reloads from the first
        // page with the current filter.
        setLoadState(ListAction.CREATE);
    }

    protected void initDefaults() {
        setFilterBarVisibility(View.VISIBLE);
        setHeaderVisibility(View.GONE);
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.pay_expenses_list_empty);
    }

    @Override
    protected void setLoadState(ListAction loadState) {
        // The action has to be recorded first, because onDataLoaded checks loadState to choose
        // between clearing and appending.
        super.setLoadState(loadState);
        new BackgroundTask2<Object, Void, OnReturnResultWithCode<ExpenseLineVo>>() {
            @Override
            protected OnReturnResultWithCode<ExpenseLineVo> doInBackground(Object... params) {
                return fetchPayList(params);
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<ExpenseLineVo> result) {
                onPayListLoaded(result);
            }

            protected OnReturnResultWithCode<ExpenseLineVo> fetchPayList(Object... params) {
                try {
                    // Any exception here becomes a null result, which onPayListLoaded reports as
                    // error code -1.
                    return ExpenseService.getPayExpenseLine(pageState.lastId, pageState.lastTime, pageState.lastStatus, pageSize, payParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPayListLoaded(OnReturnResultWithCode<ExpenseLineVo> result) {
                if (result != null) {
                    int errorCode = result.errorCode;
                    // A result flagged as error is reported as -99999 whatever its own errorCode
                    // is, and that code makes onDataLoaded show the null view. For example,
                    // error=true with errorCode 5 still yields -99999.
                    if (result.error) {
                        errorCode = -99999;
                    }
                    onDataLoaded(errorCode, "", result.dataList);
                } else {
                    onDataLoaded(-1, "", null);
                }
            }
        }.execute();
    }

    @Override
    protected void onFilterIndexesChanged(int... indexes) {
        // Calls that don't carry exactly three indexes (time, pay state and member) are ignored.
        if (indexes == null || indexes.length != 3) {
            return;
        }

        // Choosing the first entry in all three columns throws the old filter away instead of
        // resetting its fields one by one.
        if (indexes[0] == 0 && indexes[1] == 0 && indexes[2] == 0) {
            payParams = new ExpenseQueryFilter();
            return;
        }

        int i = indexes[0];
        // An out-of-range index is treated like index 0, so a stale index left over after the
        // options shrink falls back to all time.
        if (i == 0 || i >= timeOptions.size()) {
            payParams.allTime = true;
        } else {
            ExpenseFilterItem option = timeOptions.get(i);
            // If a bound fails to parse, fields set before the failure keep their new values, and
            // allTime keeps its previous value.
            try {
                payParams.startTime = Long.parseLong(option.startTime);
                payParams.endTime = Long.parseLong(option.endTime);
                payParams.allTime = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        i = indexes[1];
        if (i == 0 || i >= typeOptions.size()) {
            payParams.allStatus = true;
        } else {
            // The pay-state position maps through daysForOption: 1 gives status 30, 2 gives 40,
            // and any later position gives 0 while allStatus is still set to false.
            payParams.status = daysForOption(i);
            payParams.allStatus = false;
        }

        i = indexes[2];
        if (i == 0 || i >= memberOptions.size()) {
            payParams.allPersons = true;
        } else {
            // A member position other than 0 only takes effect when a contact has been picked;
            // otherwise the previous person setting stays.
            if (selectedContact != null) {
                payParams.targetPersonId = selectedContact.serverId;
                payParams.allPersons = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    protected void onAnalysisClicked() {
        ExpenseNavigator.openExpensesAnalysis(this, 0L, 1);
    }

    @Override
    protected void onDataLoaded(int errCode, String desc, List<ExpenseLineVo> result) {
        // Results that arrive after the activity starts closing are dropped, so the views of a
        // finishing screen are not touched.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }

        if (!NetChangeReciver.isNetworkAvailable() || errCode == -99999) {
            showNullView();
        }
        onRefresh();
        finishLoading();

        // A fresh load or a pull-down replaces the rows, while a load-more keeps them and appends.
        if (loadState == ListAction.CREATE || loadState == ListAction.PULLDOWN) {
            dataList.clear();
        }
        if (result != null && result.size() > 0) {
            appendItems(result);
        } else {
            // A load-more page that is null or empty turns off further pull-up loading.
            if (loadState == ListAction.LOADMORE) {
                listView.setPullLoadEnabled(false);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // When a page adds exactly one row to a list of more than 15, the list jumps to that last
        // row. For example, 16 rows after a one-row page selects index 15.
        if (result != null && result.size() == 1 && dataList.size() > 15) {
            listView.getRefreshableView().setSelection(dataList.size() - 1);
        }

        updateEmptyView(errCode);
        updateAnalysisButton();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ItemHolder holder = null;
        ExpenseLineVo item = adapter.getItem(position);
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.expenses_handler_list_item, parent, false);
            findHolderViews(holder, convertView, item);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        if (item == null) {
            convertView = null;
        } else {
            bindExpenseItem(holder, convertView, item);
        }

        return convertView;
    }

    @Override
    protected void bindExpenseItem(ItemHolder holder, View itemView, ExpenseLineVo expenseLine) {
        super.bindExpenseItem(holder, itemView, expenseLine);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        super.onItemClick(parent, view, position, id);

    }

    @Override
    protected void setDefaultFilterTitles() {
        setFilterTitleRes(R.string.all_time, R.string.all_pay_state, R.string.all_member);
    }

    @Override
    protected void loadTypeOptions() {
        // The options are rebuilt from scratch, so repeated calls don't duplicate them. Their
        // positions are the indexes onFilterIndexesChanged handles, and the first entry stands for
        // all states.
        typeOptions.clear();

        String[] data = getResources().getStringArray(R.array.expenes_paystate_list_new);
        for (String stateName : data) {
            FilterOption option = new FilterOption();
            option.label = stateName;
            typeOptions.add(option);
        }
    }

    private int daysForOption(int opt) {
        switch (opt) {
            case 1:
                return 30;
            case 2:
                return 40;
            default:
                return 0;
        }
    }
}
