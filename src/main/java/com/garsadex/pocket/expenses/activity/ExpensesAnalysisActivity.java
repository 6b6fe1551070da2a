/*
 * Shows a spending analysis with a horizontal histogram of categories, a total amount and a
 * category list. An expenses_type of 0 shows approved expenses; any other value shows payable
 * ones. Filter-bar choices of date range, pay state and person edit the shared queryParams, and
 * each change calls loadData. loadData runs fetchData on a single-thread executor and hands the
 * result to showSummary on the UI thread. showSummary refills the items and builds the chart;
 * animateHistogram slides the chart in and counts the total up from displayedSum to the new sum.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garsadex.pocket.common.activity.BaseFilterBarListActivity;
import com.garsadex.pocket.common.anim.AnimationEndListener;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.wedgit.HorizontalHistogramView;
import com.garsadex.pocket.common.wedgit.PieData;
import com.garsadex.pocket.expenses.ExpenseFilterItem;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.adapter.ExpensesAnalysisAdapter;
import com.garsadex.pocket.expenses.format.ExpenseDateRangeUtils;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.service.PurchaseAnalysisService;
import com.garsadex.pocket.expenses.filter.ExpenseQueryFilter;
import com.garsadex.pocket.expenses.vo.PurchaseAnalysisVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExpensesAnalysisActivity extends BaseFilterBarListActivity {

    /**
     * 0 selects the approval report and title; any other value, including the missing-extra
     * default -1, selects the payment report, and 1 also adds the pay-state section and sets
     * allStatus.
     */
    private int expenseType;
    /**
     * Created in createAdapter and shared with itemAdapter, so it is cleared and refilled in
     * place.
     */
    private List<PurchaseAnalysisVo.AnalysisItem> items;
    private ExpenseQueryFilter queryParams;
    private HorizontalHistogramView pieChart;
    private TextView priceView;
    private ExpensesAnalysisAdapter itemAdapter;
    /**
     * A single thread runs requests one after another in the order they are submitted. Once
     * onDestroy shuts it down, loadData does nothing.
     */
    private ExecutorService executor;
    private long expenseSid;
    private long ownerId;
    /**
     * Amount currently on screen; the count-up starts from it, and non-pull loads reset it to 0.
     */
    private double displayedSum = 0;
    /**
     * Null means the slide-in still has to run on the next non-pull result.
     */
    private ObjectAnimator slideAnimator;
    private ValueAnimator valueAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFilterBarColor(Color.parseColor("#ffffff"));
        getListController().setListBackground(Color.parseColor("#f4f4f4"));
        getListController().listView.setBackgroundColor(Color.parseColor("#ffffff"));
        getListController().setPullEnabled(false);
        executor = Executors.newSingleThreadExecutor();
        // buildQuery reads expenseType, which prepareSections sets; if that has not run yet,
        // expenseType is still 0 and allStatus stays unset.
        queryParams = buildQuery();
        loadData(false);
    }

    @Override
    public void prepareSections() {
        Intent i = getIntent();
        expenseSid = i.getLongExtra("expenses_sid", -1);
        expenseType = i.getIntExtra("expenses_type", -1);
        updateHeader();
    }

    /**
     * Starts with no date or person limit; only expenseType 1 also asks for every status.
     */
    public ExpenseQueryFilter buildQuery() {
        ExpenseQueryFilter query = new ExpenseQueryFilter();
        query.allTime = true;
        query.allPersons = true;
        if (expenseType == 1) {
            query.allStatus = true;
        }
        return query;
    }

    public void updateHeader() {
        titleBar.hideRightItem(0);
        if (expenseType == 0) {
            titleBar.setCenterItemResource(R.string.has_approval_analysis);
        } else {
            titleBar.setCenterItemResource(R.string.need_pay_analysis);
        }
    }

    @Override
    public List<Section> getSections() {
        List<Section> sectionList = new ArrayList<Section>();
        // 查询时间
        Section dateSection = new Section();
        // index is the key onSectionSelected switches on: 1 for date, 2 for pay state, 3 for
        // person.
        dateSection.index = 1;
        dateSection.items = ExpenseDateRangeUtils.getDateFilters(this);
        dateSection.kind = 2;
        sectionList.add(dateSection);

        // 支付状态
        if (expenseType == 1) {
            Section payState = new Section();
            payState.index = 2;
            payState.items = ExpenseDateRangeUtils.getPayStateList(this);
            payState.subText = getString(R.string.all_pay_state);
            sectionList.add(payState);
        }

        // 查询角色谁
        Section member = new Section();
        member.index = 3;
        String[] arr = getResources().getStringArray(R.array.query_as_member);
        List<String> list = new ArrayList<String>();
        for (String type : arr) {
            list.add(type);
        }
        member.kind = 1;
        member.items = list;
        sectionList.add(member);

        return sectionList;
    }

    @Override
    public void onRefreshData() {
        loadData(true);
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.header_expenses_analysis, parent, false);
        pieChart = (HorizontalHistogramView) v.findViewById(R.id.view_piechart);
        pieChart.setVisibility(View.GONE);
        priceView = (TextView) v.findViewById(R.id.txt_price);
        return v;
    }

    @Override
    public void onSectionSelected(Section section, int position) {
        // Each case edits queryParams and then falls through to a single reload at the end, except
        // the person case that returns early.
        switch (section.index) {
            case 1:
                // Position 0 means all time and zeroes both bounds. Other positions parse the
                // ExpenseFilterItem's string start and end times as longs. An out-of-range
                // position keeps the old bounds but still clears allTime.
                if (position == 0) {
                    queryParams.allTime = true;
                    queryParams.startTime = queryParams.endTime = 0;
                } else {
                    queryParams.allTime = false;
                    if (position < section.items.size()) {
                        ExpenseFilterItem item = (ExpenseFilterItem) section.items.get(position);
                        queryParams.startTime = Long.parseLong(item.startTime);
                        queryParams.endTime = Long.parseLong(item.endTime);
                    }
                }
                break;

            case 2:
                // Position 1 filters on status 30 and 2 on status 40; any other position leaves
                // the filter unchanged but still reloads.
                switch (position) {
                    case 0:
                        queryParams.allStatus = true;
                        queryParams.status = 0;
                        break;
                    case 1:
                        queryParams.allStatus = false;
                        queryParams.status = 30;
                        break;
                    case 2:
                        queryParams.allStatus = false;
                        queryParams.status = 40;
                        break;

                    default:
                        break;
                }
                break;
            case 3:
                // Only the all-persons choice is handled here. Other positions return without
                // reloading, and a person filter is applied when onContactSelected delivers a
                // contact.
                if (position == 0) {
                    queryParams.allPersons = true;
                    queryParams.targetPersonId = 0;
                } else {
                    return;
                }
                break;
        }
        loadData(false);
    }

    @Override
    public void onContactSelected(Contact contact) {
        // A null contact is ignored and no reload happens.
        if (contact != null) {
            queryParams.allPersons = false;
            queryParams.targetPersonId = contact.serverId;
            loadData(false);
        }
    }

    public void loadData(final boolean isPullToRefresh) {
        if (!executor.isShutdown()) {
            // Non-pull loads show progress and reset slideAnimator and displayedSum, so the chart
            // slides in again and the total counts up from 0. Pull loads keep the current screen.
            if (!isPullToRefresh) {
                ProgressDialogUtils.showProgress(this, 0);
                getListController().showStatusView();
                getListController().setStatusText("");
                getListController().getStatusView().setOnClickListener(null);
                slideAnimator = null;
                displayedSum = 0;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // fetchData runs on the executor thread; only the UI updates are posted back
                    // with runOnUiThread.
                    final OnReturnResultWithCode<PurchaseAnalysisVo> result = fetchData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPullToRefresh) {
                                getListController().hideNullFresh();
                            }
                            ProgressDialogUtils.dismissProgress();
                            getListController().completePullRefresh();
                            // On error the status view is shown and the previous figures stay.
                            if (result.error) {
                                getListController().showStatusView();
                            } else {
                                showSummary(result.data, isPullToRefresh);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 根据queryParams加载数据
     */
    public OnReturnResultWithCode<PurchaseAnalysisVo> fetchData() {
        AppLogger.info("ExpensesAnalysis", "加载数据:" + queryParams);
        // Makes a blocking service call chosen by expenseType, so it must stay off the main
        // thread.
        if (expenseType == 0) {
            return PurchaseAnalysisService.getApprovalReport(queryParams);
        } else {
            return PurchaseAnalysisService.getPaymentReport(queryParams);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After shutdown, loadData's isShutdown check stops any new request.
        executor.shutdown();
    }

    public void showSummary(PurchaseAnalysisVo vo, boolean isPullToRefresh) {
        // Otherwise displayedSum, 0 after a non-pull load, is shown first and animateHistogram
        // counts it up.
        if (isPullToRefresh) {// 下拉刷新时金额直接替换原来的值
            priceView.setText("\uffe5" + ExpenseWorkflowUtils.formatAmount(vo.sum));
        } else {
            priceView.setText("\uffe5" + ExpenseWorkflowUtils.formatAmount(displayedSum));
        }
        ownerId = vo.analysisId;
        items.clear();
        // A null list is replaced by an empty one so the copy and the emptiness checks below work.
        if (vo.items == null) {
            vo.items = new ArrayList<PurchaseAnalysisVo.AnalysisItem>();
        }
        items.addAll(vo.items);
        if (!CollectionUtils.isNotEmpty(vo.items)) {
            getListController().showEmptyView();
            getListController().setEmptyText(R.string.no_content);
        } else {
            getListController().hideNoData();
        }
        List<PieData.PieItem> podItems = new ArrayList<PieData.PieItem>();
        PieData.PieItem item;
        for (PurchaseAnalysisVo.AnalysisItem i : items) {
            // Items with no purchaseType are left out of the chart, as are those with an empty
            // color unless marked other; the list still shows them because items was filled above.
            if (i.purchaseType == null || (TextUtils.isEmpty(i.purchaseType.color) && !i.other)) {
                continue;
            }
            // "Other" items are drawn grey; percent becomes a float through its string form. A
            // color or number that fails to parse falls back to a white item.
            try {
				item = i.other ? createPieItem(Color.parseColor("#cccccc"), Float.parseFloat("" + i.percent)) : createPieItem(
						Color.parseColor(i.purchaseType.color), Float.parseFloat("" + i.percent));
			} catch (Exception | Error e) {
				e.printStackTrace();
				AppLogger.info("ExpensesAnalysis", "异常数据 崩溃：" + Log.getStackTraceString(e));
				item = createPieItem(Color.parseColor("#ffffff"), Float.parseFloat("" + i.percent));
			}
            podItems.add(item);
        }
        pieChart.setPieItems(podItems);
        itemAdapter.notifyDataSetChanged();
        View emptyView = listController.getDataView();
        if (emptyView != null) {
            // INVISIBLE hides the data view for an empty result while keeping its space.
            emptyView.setVisibility(!CollectionUtils.isNotEmpty(vo.items) ? View.INVISIBLE : View.VISIBLE);
        }
        animateHistogram(vo, isPullToRefresh);
    }

    public void animateHistogram(final PurchaseAnalysisVo vo, boolean isPullToRefresh) {
        // Created once and reused by later loads.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0F, 1F);
        }
        if (slideAnimator == null) {
            // The chart starts off screen to the left by the screen width minus 17 dp. It slides
            // to 0 over 500 ms after a 500 ms delay and becomes visible as the slide starts.
            if (!isPullToRefresh) {
                pieChart.setVisibility(View.INVISIBLE);
                int offsetX = (int) DensityUtils.dpToPx(getResources(), 2 + 15);
                int width = getResources().getDisplayMetrics().widthPixels - offsetX;
                slideAnimator = ObjectAnimator.ofFloat(pieChart, "translationX", -width, 0);
                slideAnimator.addListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        pieChart.setVisibility(View.VISIBLE);
                    }
                });
                slideAnimator.setDuration(500);
                slideAnimator.setStartDelay(500);
                slideAnimator.start();
            }
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the chart fraction and the shown amount. For example,
                // displayedSum 0, sum 200 and factor 0.25 show 50.
                float factor = (Float) animation.getAnimatedValue();
                pieChart.setFraction(factor);
                double start = displayedSum;
                double end = vo.sum;
                double now = start + factor * (end - displayedSum);
                priceView.setText("\uffe5" + ExpenseWorkflowUtils.formatAmount(now));
            }
        });
        valueAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Keeping the reached sum makes the next count-up start from it.
                displayedSum = vo.sum;
            }
        });
        // On pull refresh the animator is not started, since showSummary already wrote the final
        // sum.
        if (!isPullToRefresh) {
            valueAnimator.setDuration(500);
            valueAnimator.setStartDelay(500);
            valueAnimator.start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list's header views, so they are subtracted to index items; a header
        // tap gives a negative index and returns.
        int actualIndex = position - listController.listView.getHeaderViewsCount();
        if (!CollectionUtils.isValidIndex(actualIndex, items))
            return;
        PurchaseAnalysisVo.AnalysisItem item = items.get(actualIndex);
        // The "other" row has no purchase list of its own to open.
        if (item.other) {// 选择“其他”时的选中项
            return;
        }
        // A missing purchaseType passes an empty type value.
        ExpenseNavigator.openPurchaseList(this, item.purchaseType == null ? "" : item.purchaseType.value, ownerId);
    }

    @Override
    public BaseAdapter createAdapter() {
        // showSummary relies on this list, so createAdapter must run before any result arrives.
        items = new ArrayList<PurchaseAnalysisVo.AnalysisItem>();
        itemAdapter = new ExpensesAnalysisAdapter(this, items);
        return itemAdapter;
    }

    public PieData.PieItem createPieItem(int color, float percent) {
        PieData.PieItem pieItem = new PieData.PieItem();
        pieItem.color = color;
        pieItem.percent = percent;
        return pieItem;
    }

}
