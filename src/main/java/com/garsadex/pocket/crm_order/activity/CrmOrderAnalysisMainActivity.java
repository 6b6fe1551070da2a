/*
 * Shows a sales order dashboard. Filter bar choices (year, period and person scope) are kept in
 * fields, turned into a request by buildAnalyReq, and fetched in loadInBackground. The result is
 * drawn in onDataReady as counts, money totals and a two-slice chart, using the views looked up in
 * onResume2. Every drill-down click and most non-default filter choices go through
 * checkFeatureEnabled first. When the module is not enabled, that method opens a store hint and
 * finishes the screen. In that case a hint dialog is also prepared, and it is shown two seconds
 * after the first load unless a checked action cancels it first.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.req.CrmOrderAnalyReq;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_order.req.TimeParam;
import com.garsadex.pocket.crm_order.service.CrmOrderAnalysisService;
import com.garsadex.pocket.crm_order.vo.CrmOrderAnalysisVo;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.AutofitTextView;
import com.garsadex.pocket.ui.common.TitleItems;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity.FilterItem;
import com.garsadex.pocket.uin.common.BaseScrollNetFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollTemplateNetActivity;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.common.filter.TimeFilterOptions;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.uin.widget.chart.ChartSegment;
import com.garsadex.pocket.uin.widget.chart.MoaChartView;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 销售看板主界面
 */
public class CrmOrderAnalysisMainActivity extends BaseScrollNetFilterBarActivity<CrmOrderAnalysisVo> {

    /**
     * 2 selects the all-data scope in getFilterItems, and 1 selects the signed-in user only;
     * parseIntentExtras turns any other value into 1.
     */
    public int activityType = 1;

    /**
     * Read from "key_permission" with 0 as the default. In scope 1 a nonzero value adds the person
     * filter, and the value is passed on to the trend screen.
     */
    public int permissionType;

    /**
     * Holds the last non-null result and is reset to null when a load returns nothing; the click
     * handlers read their counts from it and use 0 while it is null.
     */
    CrmOrderAnalysisVo summary;
    TextView orderCountText;
    TextView orderPriceTotalText;
    TextView bpMoneyTotalText;
    TextView unbpMoneyTotalText;
    TextView bpCountText;
    TextView unbpCountText;
    TextView recommendNameText;
    private TextView recommendRightValue;
    TextView emptyView;
    View activeSumContainer;
    View orderTotalContainer;
    View orderPriceContainer;
    View bpCountContainer;
    View unbpCountContainer;
    MoaChartView chartView;
    View arrowView;
    private View recommendDescLayout;

    /**
     * Set when the delayed hint dialog is scheduled, so later loads do not schedule it again.
     */
    @SaveInstance
    private boolean hintShown = false;

    protected ChooserItem yearFilterItem;

    /**
     * The chosen year option; buildAnalyReq reads its year and start and end times, and sends no
     * time range while this is null.
     */
    protected ChooserItem currentYearItem;

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_crm_order_analysis);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleItems.TITLE,
                TextView.class, R.string.analysis_trend
        };
    }

    @Override
    protected void onLeftButtonClick() {
        // Drops the pending hint-dialog task so it cannot run after the back press.
        cancelDelayedDismiss();
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        if (!checkFeatureEnabled()) {
            return;
        }
        // A contact is passed only when the scope is not all data; in all-data mode the trend
        // screen gets null.
        CrmOrderLauncher.startTrendAnalysis(CrmOrderAnalysisMainActivity.this, showAllData, permissionType, showAllData ? null : chosenContact);
    }

    /**
     * Scope flags: showAllData sends no person filter, selfOnly sends only the own server id, and
     * with both false the ids in selectedUserIds are sent.
     */
    boolean showAllData = false;
    boolean selfOnly = true;
    protected List<Long> selectedUserIds = new ArrayList<Long>(1);

    /**
     * Period state set by onItemChanged: customTimeRange uses the year's own bounds, monthIndex 1
     * to 4 picks a quarter, and otherwise periodIndex picks a month. The unused index of the last
     * two is -1.
     */
    protected boolean customTimeRange = false;
    protected int monthIndex = -1;
    protected int periodIndex = -1;


    @Override
    protected Intent parseIntentExtras(Intent data) {
        activityType = data.getIntExtra("extra_activity_type", 1);
        // For example, an extra of 3 or a missing extra both end up as scope 1.
        if (1 != activityType && 2 != activityType) {
            activityType = 1;
        }
        permissionType = data.getIntExtra("key_permission", 0);
        return super.parseIntentExtras(data);
    }

    @Override
    protected String getLoggingTag() {
        return "CrmOrderAnalysisMainActivity";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crm_order_analysis_main;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The views are looked up again on each resume; onDataReady and updateRecommendView depend
        // on these fields being set.
        orderCountText = (TextView) findViewById(R.id.txt_order_count);
        orderPriceTotalText = (AutofitTextView) findViewById(R.id.txt_order_price_total);
        bpMoneyTotalText = (TextView) findViewById(R.id.txt_bp_money_total);
        unbpMoneyTotalText = (TextView) findViewById(R.id.txt_unbp_money_total);
        bpCountText = (TextView) findViewById(R.id.txt_order_bp_count);
        unbpCountText = (TextView) findViewById(R.id.txt_order_unbp_count);
        recommendNameText = (TextView) findViewById(R.id.tv_recommond_name);
        recommendRightValue = (TextView) findViewById(R.id.tv_recommond_right_value);
        orderTotalContainer = findViewById(R.id.container_order_total);
        orderPriceContainer = findViewById(R.id.container_order_price_total);
        bpCountContainer = findViewById(R.id.container_order_bp_count);
        unbpCountContainer = findViewById(R.id.container_order_unbp_count);
        recommendLayout = findViewById(R.id.ll_recommond);
        recommendDescLayout = findViewById(R.id.ll_recommond_desc);
        emptyView = (TextView) findViewById(R.id.tv_empty_view);
        chartView = (MoaChartView) findViewById(R.id.chart_view);
        arrowView = findViewById(R.id.arrow);
        activeSumContainer = findViewById(R.id.container_active_sum);
        // The hint dialog and its delayed task are only built when the module is disabled, so
        // handler and dialogDismissTask stay null otherwise.
        if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_ORDER_ANALYZE)) {
            initStoreDialog();
        }
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        try {
            // The right title item is cast to TextView; a failed cast or a missing item is caught
            // and logged, so only the colour change is skipped.
            TextView titleView = (TextView) titleBar.getRightView(0);
            if(titleView != null){
                titleView.setTextColor(getResources().getColor(R.color.public_link_text_color));
            }
        } catch (Exception | Error e) {
            AppLogger.error("CrmOrderAnalysisMainActivity", Log.getStackTraceString(e));
        }
        // These clicks are handled by onClick below.
        orderTotalContainer.setOnClickListener(this);
        orderPriceContainer.setOnClickListener(this);
        bpCountContainer.setOnClickListener(this);
        unbpCountContainer.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_recommond:
                if (checkFeatureEnabled()) {
                    // Each card opens the order list with its own filter type and the matching
                    // count from summary, or 0 before any data has loaded.
                    CrmOrderLauncher.startAnalysisList(this, buildAnalyReq(), CrmOrderAnalyReq.OrderFilterType.HAS_RISK, summary == null ? 0 : (int) summary.riskCount);
                }
                break;
            case R.id.container_order_total:
                if (checkFeatureEnabled()) {
                    CrmOrderLauncher.startAnalysisList(this, buildAnalyReq(), CrmOrderAnalyReq.OrderFilterType.TOTAL_LIST, summary == null ? 0 : summary.orderCount);
                }
                break;
            case R.id.container_order_price_total:
                // The price card opens the same total list and count as the order-count card.
                if (checkFeatureEnabled()) {
                    CrmOrderLauncher.startAnalysisList(this, buildAnalyReq(), CrmOrderAnalyReq.OrderFilterType.TOTAL_LIST, summary == null ? 0 : summary.orderCount);
                }
                break;
            case R.id.container_order_bp_count:
                if (checkFeatureEnabled()) {
                    CrmOrderLauncher.startAnalysisList(this, buildAnalyReq(), CrmOrderAnalyReq.OrderFilterType.HAS_RP, summary == null ? 0 : summary.bpCount);
                }
                break;
            case R.id.container_order_unbp_count:
                if (checkFeatureEnabled()) {
                    CrmOrderLauncher.startAnalysisList(this, buildAnalyReq(), CrmOrderAnalyReq.OrderFilterType.NO_RP, summary == null ? 0 : summary.unbpCount);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDataReady(int loadState, @Nullable CrmOrderAnalysisVo s) {
        // The locals start at zero, so a null result shows zeros everywhere and leads into the
        // empty-chart branch.
        int orderCount = 0;
        long orderPriceTotal = 0L;
        int bpCount = 0;
        int unbpCount = 0;
        long recommendCount = 0L;
        long unbpMoneyTotal = 0L;
        long bpMoneyTotal = 0L;
        if (s != null) {
            summary = s;
            orderCount = summary.orderCount;
            orderPriceTotal = summary.orderPriceTotal;
            bpCount = summary.bpCount;
            unbpCount = summary.unbpCount;
            recommendCount = summary.riskCount;
            unbpMoneyTotal = summary.unbpMoneyTotal;
            bpMoneyTotal = summary.bpMoneyTotal;
        } else {
            summary = null;
        }
        orderCountText.setText(String.valueOf(orderCount));
        try {
            // Amounts are divided by 100 before thousands formatting, so 123456 becomes 1234.56.
            // If a WrappedException is thrown, the money symbol followed by 0 is shown.
            orderPriceTotalText.setText(getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide2(orderPriceTotal, 100.0)));
        } catch (WrappedException e) {
            orderPriceTotalText.setText(getString(R.string.money_symbol) + "0");
        }
        bpCountText.setText(String.valueOf(bpCount));
        unbpCountText.setText(String.valueOf(unbpCount));
        recommendRightValue.setText(String.valueOf(recommendCount));
        // The description row is visible only when the current year and the default month are both
        // still chosen. In March periodFilterIndex is 7; picking position 7 sets periodIndex to 3,
        // and 3 + 4 = 7 matches. A quarter pick sets periodIndex to -1, which never matches.
        updateRecommendView(recommendCount > 0, selectedYearIndex == currentYearIndex && periodIndex + 4 == periodFilterIndex);

        try {
            unbpMoneyTotalText.setText(getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide2(unbpMoneyTotal, 100.0)));
        } catch (WrappedException e) {
            unbpMoneyTotalText.setText(getString(R.string.money_symbol) + "0");
        }
        try {
            bpMoneyTotalText.setText(getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide2(bpMoneyTotal, 100.0)));
        } catch (WrappedException e) {
            bpMoneyTotalText.setText(getString(R.string.money_symbol) + "0");
        }

        // s is non-null in the else branch, because orderPriceTotal stays 0 when no result
        // arrived.
        if (orderPriceTotal <= 0) {
            chartView.setVisibility(View.INVISIBLE);
            activeSumContainer.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            chartView.setVisibility(View.VISIBLE);
            activeSumContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            double sum = 0;
            try {
                sum= NumberUtils.add2(s.unbpMoneyTotal, s.bpMoneyTotal);
            } catch (WrappedException e) {
                // the chart falls back to a zero total
            }

            double scaleBpMoneyTmp = 0;
            double scaleUnbpMoneyTmp = 0;
            try {
                // The paid share is rounded down to three decimals. A positive amount that rounds
                // below 0.001 is raised to 0.001 so its slice stays visible. For example, paid 5
                // and unpaid 9995 give 0.0005, which rounds to 0.000 and is raised to 0.001.
                scaleBpMoneyTmp = NumberUtils.divideWithScaleAndMode(s.bpMoneyTotal, sum, 3, BigDecimal.ROUND_DOWN);
                if(Double.compare(scaleBpMoneyTmp, 0.001) < 0 && Double.compare(s.bpMoneyTotal, 0) > 0){
                    scaleBpMoneyTmp = 0.001;
                }
                // The unpaid share is the rest of 1, so in the example above it is 1 - 0.001 =
                // 0.999. It gets the same raise to 0.001 when its amount is positive but the share
                // rounds to zero.
                scaleUnbpMoneyTmp = BigDecimal.valueOf(1).subtract(
                        BigDecimal.valueOf(scaleBpMoneyTmp)).setScale(3, BigDecimal.ROUND_DOWN).doubleValue();
                if(Double.compare(scaleUnbpMoneyTmp, 0.001) < 0 && Double.compare(s.unbpMoneyTotal, 0) > 0){
                    scaleUnbpMoneyTmp = 0.001;
                }
            } catch (WrappedException e) {
                // On failure, each share keeps the value it had reached, which is 0 if it was
                // never computed.
                e.printStackTrace();
            }

            List<ChartSegment> segments = new ArrayList<ChartSegment>(2);
            ChartSegment unbpSegment = new ChartSegment(
                    scaleUnbpMoneyTmp,
                    getResources().getColor(R.color.color_dbe1e5),
                    getResources().getColor(R.color.color_666)
            );
            ChartSegment bpSegment = new ChartSegment(
                    scaleBpMoneyTmp,
                    getResources().getColor(R.color.color_f26242),
                    getResources().getColor(com.jalnenix.pullrefresh.R.color.white)
            );
            // The paid slice is added first, so it comes before the unpaid slice in the chart's
            // list.
            segments.add(bpSegment);
            segments.add(unbpSegment);
            // The pattern multiplies by 100 and keeps at most one decimal, so 0.999 is labelled
            // "99.9%" and 0.001 is labelled "0.1%".
            DecimalFormat df = new DecimalFormat("##.#%");
            for (ChartSegment segment : segments) {
                segment.setLabel(df.format(segment.getValue()));
            }
            chartView.setData(sum, segments);
            chartView.render();
        }
        // Runs only when initStoreDialog has built the handler and task, and at most once because
        // of hintShown. The dialog appears 2000 ms later unless checkFeatureEnabled or the back
        // button removes the task first.
        if (!hintShown && handler != null && dialogDismissTask != null && !StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_ORDER_ANALYZE)) {
            hintShown = true;
            handler.postDelayed(dialogDismissTask, 2000L);
        }
    }


    @Override
    protected boolean isNeedRefresh() {
        return false;
    }

    @Override
    protected boolean isPullDownRefreshEnabled() {
        return true;
    }

    @Override
    protected TaskResult loadInBackground(@Nullable Object row) {
        Callback.CallbackInfo<CrmOrderAnalysisVo> backData = CrmOrderAnalysisService.getMainAnalysis(buildAnalyReq());
        // A null callback is treated as an error with code 0 and no data.
        return backData == null ? new TaskResult(true, 0, null) : new TaskResult(backData.error, backData.errorCode, backData.data);
    }

    @Override
    protected Object getLoadMoreExtra() {
        return null;
    }


    private int currentYearIndex = 0;
    private int periodFilterIndex = 0;
    int selectedYearIndex = 0;

    @Override
    public List<FilterItem> getFilterItems() {
        Date nowData = new Date(ApplicationUtils.getCurrentTime());
        Calendar calendar = TimeUtils.getCalendar();
        calendar.setTime(nowData);
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 makes March 3.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        List<FilterItem> filterItems = new ArrayList<FilterItem>();

        FilterItem plnEndTimeFliter = FilterBarFactory.createYearRangeFilter(this, 1, currentYear, 10, false, null);
        currentYearItem = TimeFilterOptions.buildYearOption(CrmOrderAnalysisMainActivity.this, currentYear, false);
        // The index is found through ChooserItem equality and becomes -1 if no option equals the
        // freshly built current-year option.
        currentYearIndex = plnEndTimeFliter.items.indexOf(currentYearItem);
        plnEndTimeFliter.selectedIndex = currentYearIndex;
        filterItems.add(plnEndTimeFliter);

        FilterItem plnPeriodSelectFliter = FilterBarFactory.createArrayFilter(this, 2, R.array.item_time_second, null);

        // The period list is read by onItemChanged as position 0 for the custom range, 1 to 4 for
        // quarters and 5 onward for months. So month m sits at m + 4; for March that is position
        // 7.
        periodIndex = currentMonth;
        periodFilterIndex = periodIndex + 4;
        plnPeriodSelectFliter.selectedIndex = periodFilterIndex;
        filterItems.add(plnPeriodSelectFliter);

        //个人或全部
        if (1 == activityType) {
            showAllData = false;
            selfOnly = true;
            // Scope 1 starts with only the own server id and the current contact.
            selectedUserIds.add(ApplicationUtils.getServerId());
            chosenContact = ApplicationUtils.getCurrentContact();
            modeFlag = 1;
            if (0 != permissionType) {
                FilterItem itemUser = FilterBarFactory.createCurrentUserFilter(this, null, 1, 3);
                filterItems.add(itemUser);
            }
        } else if (2 == activityType) {
            yearFilterItem = null;
            showAllData = true;
            selfOnly = false;
            // Scope 2 starts with no person filter and always offers the person filter, whatever
            // permissionType is.
            selectedUserIds.clear();
            modeFlag = 0;
            FilterItem item = FilterBarFactory.createCurrentUserFilter(this, null, 0, 3);
            filterItems.add(item);
        }
        return filterItems;
    }

    @Override
    public boolean isItemDisabled(int itemPosition, int filterItemType) {
        // Returning true blocks the choice. Only the default year, the default period and the
        // first two person options can be picked without the module; any other pick closes the
        // popup and may finish the screen through checkFeatureEnabled.
        switch (filterItemType) {
            case 1:
                if (itemPosition != currentYearIndex && !checkFeatureEnabled()) {
                    getFilterBar().dismissPopup();
                    return true;
                }
                break;
            case 2:
                if (itemPosition != periodFilterIndex && !checkFeatureEnabled()) {
                    getFilterBar().dismissPopup();
                    return true;
                }
                break;
            case 3:
                if (itemPosition > 1 && !checkFeatureEnabled()) {
                    getFilterBar().dismissPopup();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onItemChanged(FilterItem item, int position) {
        switch (item.type) {
            case 1:
                // The bounds check leaves the year unchanged if the position is outside the option
                // list.
                if (position < item.items.size()) {
                    currentYearItem = (ChooserItem) item.items.get(position);
                    selectedYearIndex = position;
                }
                break;
            case 2:
                // Positions 1 to 4 go to monthIndex, and from 5 onward position - 4 goes to
                // periodIndex. For example, position 7 gives periodIndex 3 and monthIndex -1.
                if (position == 0) {
                    customTimeRange = true;
                } else if (position > 0 && position < 5) {
                    customTimeRange = false;
                    monthIndex = position;
                    periodIndex = -1;
                } else {
                    customTimeRange = false;
                    monthIndex = -1;
                    periodIndex = position - 4;
                }
                break;
            case 3:
                // Position 0 means all data, position 1 means self only, and any later position
                // means the id list set through onContactChosen.
                if (position == 0) {
                    showAllData = true;
                    selfOnly = false;
                } else if (position == 1) {
                    showAllData = false;
                    selfOnly = true;
                } else {
                    showAllData = false;
                    selfOnly = false;
                }
                break;
            default:
                break;
        }
        // Every filter change starts a new load built from the updated fields.
        runTask2(65280, 3, new Object[0]);
    }

    @Override
    public void onContactChosen(Contact person) {
        // Picking a contact replaces the id list with that contact's server id alone and reloads;
        // a null contact is ignored.
        if (person != null) {
            showAllData = false;
            selfOnly = false;
            selectedUserIds.clear();
            selectedUserIds.add(person.serverId);
            runTask2(65280, 3, new Object[0]);
        }
    }

    protected CrmOrderAnalyReq buildAnalyReq() {
        TimeParam time = null;
        // A null LookPerson means no person filter, which is the all-data case.
        LookPerson look = showAllData ? null : new LookPerson();
        if (!showAllData) {
            if (selfOnly) {
                // Self-only requests get a new one-item list with the own id; the other case hands
                // over the selectedUserIds list itself.
                List<Long> ids = new ArrayList<Long>(1);
                ids.add(ApplicationUtils.getServerId());
                look.personIds = ids;
            } else
                look.personIds = selectedUserIds;
        }

        try {
            if (currentYearItem != null) {
                // The custom range uses the year option's own bounds. Otherwise monthIndex above 0
                // picks a quarter range and any other value picks a month range from periodIndex,
                // and a result only counts when it has exactly two values.
                if (customTimeRange) {
                    time = new TimeParam();
                    time.beginTime = Long.valueOf(currentYearItem.startTime);
                    time.endTime = Long.valueOf(currentYearItem.endTime);
                } else {
                    long[] filterTime;
                    if (monthIndex > 0) {
                        filterTime = TimeUtils.getQuarterRange(currentYearItem.year, monthIndex);
                    } else {
                        filterTime = TimeUtils.getMonthRange(currentYearItem.year, periodIndex);
                    }
                    if (filterTime.length == 2) {
                        time = new TimeParam();
                        time.beginTime = filterTime[0];
                        time.endTime = filterTime[1];
                    }
                }
            } else {
                AppLogger.error("CrmOrderAnalysisMainActivity", "Exception: currentFilterYearTime  == null");
            }
        } catch (Exception e) {
            AppLogger.error("CrmOrderAnalysisMainActivity", "Exception: currentFilterTime Long.valueOf" + Log.getStackTraceString(e));
        }

        return CrmOrderAnalyReq.newRequest(time, look);
    }

    /**
     * Every call cancels the pending dialog task, so any checked click or filter pick within two
     * seconds stops the delayed dialog. When the module is off, this method opens the store hint,
     * finishes the screen and returns false.
     */
    protected boolean checkFeatureEnabled() {
        cancelDelayedDismiss();
        if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_ORDER_ANALYZE)) {
            return true;
        }
        AppRouter.StoreIntents.startStoreHint(CrmOrderAnalysisMainActivity.this,
                "144705271616603025855", (short) 54,
                CrmOrderAnalysisMainActivity.class,
                getString(R.string.title_crm_analysis_order),
                0,
                getString(R.string.buy_store_hint, getString(R.string.title_crm_analysis_order)),
                null);
        finish();
        return false;
    }

    private View recommendLayout;

    /**
     * isRightlabel only controls the description row. enable turns clicks on or off and hides the
     * arrow with INVISIBLE, so the row keeps its width.
     */
    protected void updateRecommendView(boolean enable, boolean isRightlabel) {
        recommendDescLayout.setVisibility(isRightlabel ? View.VISIBLE : View.GONE);
        recommendLayout.setEnabled(enable);
        arrowView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected LegWorkPermission getPermission() {
        // Returns null if the lookup throws.
        LegWorkPermission legWorkPermission = null;
        try {
            legWorkPermission = LegWorkPermissionDao.INSTANCE.findPermission(
                    ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER);
        } catch (Exception e) {
            AppLogger.error("CrmOrderAnalysisMainActivity", Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return legWorkPermission;
    }

    private FieldDialogBuilder storeHintDialog;
    private Handler handler;
    private Runnable dialogDismissTask;

    private int modeFlag = 0;

    //没开通商店组件报名字提示框
    private void initStoreDialog() {
        // The dialog cannot be cancelled, so only its two buttons close it. The left button closes
        // the screen. The right button runs the permission check, opens the recommendation screen
        // and then finishes.
        storeHintDialog = new FieldDialogBuilder(this, false).finishSelf();
        storeHintDialog.setCancelable(false);
        storeHintDialog.getTitlePart().setTitle(getResources().getString(R.string.sweet_tip));
        storeHintDialog.getFieldPart().setText(
                getString(R.string.buy_store_hint2, getString(R.string.title_crm_order_analysis)));
        storeHintDialog.getButtonPart().setLeftText(getString(R.string.back));
        storeHintDialog.getButtonPart().setRightText(getString(R.string.buy_store));

        storeHintDialog.getButtonPart().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeHintDialog.dismiss();
                finish();
            }
        });
        storeHintDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeHintDialog.dismiss();
                // 引导购买
                StorePermissionHelper.checkPermission(CrmOrderAnalysisMainActivity.this, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        // The callback does not read info; each delivery opens the recommendation
                        // screen and finishes this one.
                        AppRouter.StoreIntents.startRecommendService(CrmOrderAnalysisMainActivity.this,
                                new ArrayList<String>() {
                                    {
                                        add("144705271616603025855");
                                    }
                                },
                                (short) 54
                        );
                        finish();
                    }
                });
            }
        });
        // The Handler is created in onResume2, so the task posted later runs on that thread.
        handler = new Handler();
        dialogDismissTask = new Runnable() {
            @Override
            public void run() {
                dismissStoreDialog();
            }
        };
    }

    /**
     * Shows the hint dialog if it is not already showing, and does nothing once the screen is
     * finishing or destroyed.
     */
    private void dismissStoreDialog() {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        if (storeHintDialog != null && !storeHintDialog.isShowing()) {
            storeHintDialog.show();
        }
    }


    /**
     * Safe to call when the module is enabled, because the handler and task are then null and the
     * check skips the removal.
     */
    private void cancelDelayedDismiss() {
        if (handler != null && dialogDismissTask != null) {
            handler.removeCallbacks(dialogDismissTask);
        }
    }
}
