/*
 * Shows a monthly histogram of customer counts for a chosen time range, trend type and owner
 * scope. getFilterItems builds the filter bar and sets the starting scope from the intent's
 * contact and permission. Each filter change updates fields and calls runTask2. loadInBackground
 * then copies those fields into filterReq through fillFilterRequest and fetches the trend list.
 * onDataReady turns the list into HistogramData: one x label per month, four y labels, and three
 * or two coloured series depending on filterType. The chart animation waits on pendingRefresh,
 * which only exists once onLoadFinished2 has run.
 */
package com.garsadex.pocket.customer.activity.analysis;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.customer.service.CustomerAnalysisFilterReq;
import com.garsadex.pocket.customer.service.CustomerAnalysisService;
import com.garsadex.pocket.customer.vo.CustomerAnalysisTrendVo;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.CommonTitles;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollNetFilterBarActivity;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.common.filter.TimeFilterOptions;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.uin.widget.histogram.BarSegment;
import com.garsadex.pocket.uin.widget.histogram.HistogramData;
import com.garsadex.pocket.uin.widget.histogram.HistogramView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 客户数据查询分析
 */
public class CustomerAnalysisTrendActivity extends BaseScrollNetFilterBarActivity<List<CustomerAnalysisTrendVo>> {


    /**
     * Looked up again in every onResume2; onDataReady uses it without a null check, so a resume
     * has to come before the first data arrives.
     */
    private HistogramView histogramView;

    /**
     * Contact passed in the intent; null means everyone, the current user means self, anyone else
     * means that one owner.
     */
    private Contact contact;
    public int activityType = 0;
    /**
     * Zero hides the owner filter column, narrows the right title to half the screen and gives
     * column 2 the right-edge background.
     */
    public int permission;
    /**
     * A single request object, refilled by fillFilterRequest before each background load.
     */
    protected CustomerAnalysisFilterReq filterReq = new CustomerAnalysisFilterReq();
    /**
     * Selected time option; its startValue and endValue are parsed as millisecond timestamps for
     * the request and for the first x label's month.
     */
    protected ChooserItem currentFilterYear;
    /**
     * TREND_MODE_0 draws new, followed and visited counts; any other mode draws closing and bp
     * counts.
     */
    protected int filterType = CustomerAnalysisFilterReq.TREND_MODE_0;
    /**
     * If both flags are false, the request uses ownerIds exactly as it stands.
     */
    boolean showAll = false;
    boolean showSelf = false;
    /**
     * The same list object is handed to filterReq.lookPids, so clearing or adding here changes the
     * request directly.
     */
    protected List<Long> ownerIds = new ArrayList<Long>();

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Missing extras default to 0 or null, which means permission 0 and the all-customers
        // scope.
        permission = intent.getIntExtra("extra_permission", 0);
        activityType = intent.getIntExtra("extra_activity_type", 0);
        contact = intent.getParcelableExtra("extra_contract");
        return super.parseIntentExtras(intent);
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public Object[] getTitleArgs() {
        // Back image button, the analysis title, a placeholder, then an empty text view on the
        // right.
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TextView.class, R.string.customer_analysis_title, CommonTitles.PLACEHOLDER, TextView.class, R.string.null_str
        };
    }

    @Override
    protected int getRightTitleWidth() {
        // For example, on a screen 1080 px wide the right title gets 540 px when permission is 0
        // and 648 px otherwise.
        return permission == 0 ? (int) (com.garsadex.pocket.utils.ActivityUtils.getScreenSize(getResources()).x * .5) : (int) (ActivityUtils.getScreenSize(getResources()).x * .6);
    }

    @Override
    protected void onFilterInit() {
        super.onFilterInit();
        FilterBar bar = getFilterBar();
        bar.setFaceDividerHeight(-1);
        bar.setFaceDecorator(new FilterBar.FaceDecorator() {
            @Override
            public void decorate(View view, Integer colIndex) {
                // Column 2 is the last column when permission is 0, because only then is no owner
                // filter added, so it takes the right-edge background; otherwise column 3 does.
                switch (colIndex) {
                    case 1:
                        view.setBackgroundResource(R.drawable.selector_filterbar_left_bg);
                        break;
                    case 2:
                        if (permission != 0) {
                            view.setBackgroundResource(R.drawable.selector_filterbar_center__bg);
                        } else {
                            view.setBackgroundResource(R.drawable.selector_filterbar_right_bg);
                        }
                        break;
                    case 3:
                        view.setBackgroundResource(R.drawable.selector_filterbar_right_bg);
                        break;
                }
            }
        });
    }

    @Override
    protected void setupFilterItems() {
        super.setupFilterItems();
        // The faces are refreshed after the fill and background settings so that they take effect.
        getFilterBar().setVerticalFillMode(2);
        getFilterBar().setHorizontalFillMode(2);
        getFilterBar().setShowBackground(false);
        getFilterBar().refreshFaces();
        getFilterBar().setItemsSingleLine(true);
        getFilterBar().setSingleItemTextSize(15f);
        getFilterBar().setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
    }

    @Override
    protected void onLeftButtonClick() {
        this.finish();
    }

    @Override
    protected void onRightButtonClick() {
    }

    /**
     * Sets equal top and bottom margins on the title container; a missing view or a wrong
     * layout-params type is logged rather than thrown.
     */
    protected void adjustTitleMargin() {
        try {
            RelativeLayout titleContainer = (RelativeLayout) this.findViewById(R.id.title_container);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
            int marginH = (int) this.getResources().getDimension(R.dimen.public_form_margin_15);
            params.setMargins(0, marginH, 0, marginH);
            titleContainer.setLayoutParams(params);
        } catch (Exception e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        } catch (Error e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected String getLoggingTag() {
        return TAG;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_histogram;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Android accepts requestWindowFeature only before content is added, so this has to stay
        // in preInit.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The view is fetched again on each resume, so onDataReady always holds the view in the
        // current layout.
        initHistogramView();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        //重置左上角
        try {
            // Left view 1 is cast to TextView; a cast or lookup failure is logged and the rest of
            // the styling still runs.
            TextView leftTV = (TextView) titleBar.getLeftView(1);
            if (leftTV != null) {
                leftTV.setTextColor(getResources().getColor(R.color.color_666));
            }
        } catch (Exception e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        } catch (Error e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }

        adjustTitleMargin();
        titleBar.setBackgroundColor2(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        titleBar.hideBottomLine();
        FilterBar bar = getFilterBar();
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        // Forces the filter bar to 68 dp, whether or not it already had layout params.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getResources(), 68));
        } else {
            params.height = DensityUtils.dpToPx(getResources(), 68);
        }
        bar.setLayoutParams(params);
        // Created only here; if data arrives before onLoadFinished2, onDataReady sets the chart
        // without starting the animation.
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                // A delayed post can fire after the activity closes, so it returns without
                // animating.
                if (isFinishing() || isActivityDestroyed())
                    return;
                if (histogramView != null)
                    histogramView.startAnimation();
            }
        };


    }

    private Runnable pendingRefresh;

    @Override
    protected void onDataReady(int visitType, @Nullable List<CustomerAnalysisTrendVo> data) {
        // Null or empty data takes the postLoadingState(true) branch and leaves the chart
        // unchanged.
        if (!com.garsadex.pocket.utils.CollectionUtils.isNotEmpty(data)) {
            postLoadingState(true);
        } else {
            postLoadingState(false);

            HistogramData histogramData = new HistogramData();
            // One group per returned item, and each item is one month.
            histogramData.groupCount = data.size();
            //分段设置x轴数据
            histogramData.xLabels = new ArrayList<String>();
            int month = 0;
            int year = 0;
            List<Integer> years = new ArrayList<Integer>();
            // Without a selected range, labels start at month 0 (January).
            if (currentFilterYear != null) {
                try {
                    Calendar calendar = TimeUtils.getCalendar();
                    Date date = new Date(Long.valueOf(currentFilterYear.startValue));
                    calendar.setTime(date);
                    // Calendar.MONTH is zero-based, so month 5 means June.
                    month = calendar.get(Calendar.MONTH) + 0;
                    year = calendar.get(Calendar.YEAR);
                } catch (Exception e) {
                    AppLogger.error(TAG, Log.getStackTraceString(e));
                } catch (Error e) {
                    AppLogger.error(TAG, Log.getStackTraceString(e));
                }
            }
            // The index keeps counting past 11 and i % 12 wraps it. For example, month 5 with 12
            // items runs i from 5 to 16, giving labels 6 through 12 and then 1 through 5.
            for (int i = month; i < (data.size() + month); i++) {
                // Only i equal to 12 matches, so the year goes up once, at the first January after
                // the start month.
                if (i + 1 == 13) {
                    year++;
                }
                years.add(year);
                histogramData.xLabels.add((i % 12 + 1) + "月");
            }
            List<String> xText = new ArrayList<String>();
            xText.addAll(histogramData.xLabels);
            histogramData.yTitle = "0";
            // Uses filterType as it is now, so it matches the series that are built below.
            int max = getMaxValue(data);
            histogramData.yLabels = new ArrayList<String>();
            // Four evenly spaced labels, i*max/4 with four-digit scale. With max 100 they read 25,
            // 50, 75 and 100. A label that throws WrappedException is left out, so there can be
            // fewer than four.
            for (int i = 1; i < 5; i++) {
                try {
                    histogramData.yLabels.add("" + com.garsadex.pocket.utils.NumberUtils.format(com.garsadex.pocket.utils.NumberUtils.divide(i * max, 4d, 4)));
                } catch (WrappedException we) {
                }
            }
            int[] colors = {0xFFF1C40F, 0xFF3498DB, 0xFFF5623A};
            int[] dealColors = {0xFF3498DB, 0xFFF5623A};
            String[] texts = {getString(R.string.customer_analysis_new), getString(R.string.customer_analysis_follow), getString(R.string.customer_analysis_leg)};
            String[] dealTexts = {getString(R.string.customer_analysis_deal), getString(R.string.customer_analysis_bp)};
            histogramData.bars = new ArrayList<BarSegment>();
            // The series order here has to match texts and dealTexts, because the details listener
            // labels result.get(i) by the same index.
            if (filterType == CustomerAnalysisFilterReq.TREND_MODE_0) {
                //每组柱子3条 data就是数据源
                for (int i = 0; i < 3; i++) {
                    BarSegment barSegment = new BarSegment();
                    barSegment.color = colors[i];
                    barSegment.values = new ArrayList<Long>();
                    barSegment.label = texts[i];
                    for (int j = 0; j < data.size(); j++) {
                        if (i == 0) {
                            barSegment.values.add(Long.valueOf(data.get(j).countNewCus));
                        } else if (i == 1) {
                            barSegment.values.add(Long.valueOf(data.get(j).countFollowedCus));
                        } else if (i == 2) {
                            barSegment.values.add(Long.valueOf(data.get(j).countVisitCus));
                        }

                    }
                    histogramData.bars.add(barSegment);
                }
            } else {
                //每组柱子2条 data就是数据源
                for (int i = 0; i < 2; i++) {
                    BarSegment barSegment = new BarSegment();
                    barSegment.color = dealColors[i];
                    barSegment.label = dealTexts[i];
                    barSegment.values = new ArrayList<Long>();
                    for (int j = 0; j < data.size(); j++) {
                        if (i == 0) {
                            barSegment.values.add(Long.valueOf(data.get(j).countClosingCus));
                        } else if (i == 1) {
                            barSegment.values.add(Long.valueOf(data.get(j).countBpCus));
                        }
                    }
                    histogramData.bars.add(barSegment);
                }
            }
            // The details panel is hidden before new data is set, so it does not show values from
            // the previous data.
            histogramView.setDetailsVisible(false);
            histogramView.setData(histogramData);
            // The listener uses the mode in force when the data was set, so a mode change before
            // the reload finishes still matches the series count of the bars shown.
            final int drawnType = filterType;
            histogramView.setOnDetailsDrawListener(new HistogramView.OnDetailsDrawListener() {
                @Override
                public void onDetailsDraw(int pos, List<Long> result, HistogramView.OnDetailsTextListener listener) {
                    List<String> details = new ArrayList<String>();
                    if (drawnType == CustomerAnalysisFilterReq.TREND_MODE_0) {
                        for (int i = 0; i < 3; i++) {
                            details.add("" + texts[i] + " " + NumberUtils.formatCount(result.get(i)));
                        }
                    } else {
                        for (int i = 0; i < 2; i++) {
                            details.add("" + dealTexts[i] + " " + NumberUtils.formatCount(result.get(i)));
                        }
                    }

                    listener.onDetailTexts(details);
                }
            });
            // Cancelling the running animation and removing any queued post before posting again
            // means that quick reloads start one animation, 200 ms after the last load.
            if (pendingRefresh != null) {
                histogramView.cancelAnimation();
                histogramView.removeCallbacks(pendingRefresh);
                histogramView.postDelayed(pendingRefresh, 200);
            }
        }

    }

    private void initHistogramView() {
        // The layout must contain a HistogramView with id hv; any other view type causes a
        // ClassCastException here.
        histogramView = (HistogramView) findViewById(R.id.hv);

    }

    protected void fillFilterRequest(@Nullable Object param) {
        // All scope sends isAll with an empty owner list; self scope sends only the current user's
        // server id.
        if (showAll) {
            filterReq.isAll = showAll;
            ownerIds.clear();
            filterReq.lookPids = ownerIds;
        } else if (showSelf) {
            filterReq.isAll = false;
            ownerIds.clear();
            ownerIds.add(ApplicationUtils.getServerId());
            filterReq.lookPids = ownerIds;
        } else {
            filterReq.isAll = false;
            filterReq.lookPids = ownerIds;
        }

        try {
            // A start or end value that cannot be parsed is logged, and the fields set by the
            // previous request stay in place.
            if (currentFilterYear != null) {
                filterReq.startTime = Long.valueOf(currentFilterYear.startValue);
                filterReq.endTime = Long.valueOf(currentFilterYear.endValue);
            } else {
                AppLogger.error(TAG, "Exception: currentFilterYearTime  == null");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception: currentFilterTime Long.valueOf" + Log.getStackTraceString(e));
        }
        // Set on every load, so a type change in onItemChanged reaches the server on the next
        // runTask2.
        filterReq.trendType = filterType;
    }

    @Override
    protected boolean isNeedRefresh() {
        return false;
    }

    @Override
    protected boolean isPullDownRefreshEnabled() {
        return false;
    }

    @Override
    protected TaskResult loadInBackground(@Nullable Object param) {
        fillFilterRequest(param);
        // Runs on the background thread and reads the filter fields that the UI thread set before
        // runTask2.
        OnReturnResultWithCode baseResult = CustomerAnalysisService.getTrendReport(filterReq);
        return new TaskResult(baseResult.error, baseResult.errorCode, baseResult.dataList);
    }

    @Override
    protected Object getLoadMoreExtra() {
        return null;
    }

    @Override
    protected void onLoadStart3() {
    }

    @Override
    public List<BaseListLNFilterBarActivity.FilterItem> getFilterItems() {
        List<BaseListLNFilterBarActivity.FilterItem> items = new ArrayList<BaseListLNFilterBarActivity.FilterItem>();

        BaseListLNFilterBarActivity.FilterItem item = new BaseListLNFilterBarActivity.FilterItem();
        item.type = 1;
        List orders = new ArrayList();
        // The recent option comes first and is the default range, so currentFilterYear is set to
        // it here before any choice is made.
        orders.add(TimeFilterOptions.buildRecentMonthOption(this, 11));
        currentFilterYear = (ChooserItem) orders.get(0);
        Date now = new Date(ApplicationUtils.getCurrentTime());
        Calendar calendar = TimeUtils.getCalendar();
        calendar.setTime(now);
        int currYear = calendar.get(Calendar.YEAR);
        // Ten year options, counting down from the current year: Y, Y-1 and so on down to Y-9.
        int numYears = 10;
        while (numYears-- > 0) {
            ChooserItem chooserItem = TimeFilterOptions.buildYearOption(this, currYear, false);
            // Only the first pass matches, because currYear is decremented after each option.
            if (currYear == calendar.get(Calendar.YEAR)) {
                chooserItem.text = getString(R.string.year_current);
            }
            orders.add(chooserItem);
            currYear--;
        }
        item.options = orders;
        item.defaultSelection = 0;
        items.add(item);

        // 类型过滤
        int titleResId = R.array.customer_trend_list;
        item = FilterBarFactory.createArrayFilter(this, 2,
                titleResId, null);
        item.title = getString(R.string.filter);
        items.add(item);


        // With permission 0 no owner column is added, but the scope still follows the intent's
        // contact.
        if (permission == 0) {
            if (contact == null) {
                showAll = true;
                showSelf = false;
                ownerIds.clear();
                chosenContact = null;
            } else if (contact.equals(ApplicationUtils.getCurrentContact())) {
                showAll = false;
                showSelf = true;
                ownerIds.clear();
                ownerIds.add(contact.getServerId());
                chosenContact = contact;
            } else {
                showAll = false;
                showSelf = false;
                // ownerIds is not cleared in this branch, so it keeps whatever it held before the
                // contact's id was added.
                ownerIds.add(contact.getServerId());
                chosenContact = contact;
            }
        } else {
            // Position 0 is all, 1 is self and 2 is a specific contact, which matches the branches
            // below and the type 3 case in onItemChanged.
            item = FilterBarFactory.createCurrentUserFilter(this, null, 0, 3);
            if (contact == null) {
                showAll = true;
                showSelf = false;
                ownerIds.clear();
                chosenContact = null;
                item.currentSelection = 0;
                items.add(item);
            } else if (contact.equals(ApplicationUtils.getCurrentContact())) {
                showAll = false;
                showSelf = true;
                ownerIds.clear();
                ownerIds.add(contact.getServerId());
                chosenContact = contact;
                item.currentSelection = 1;
                items.add(item);
            } else {
                showAll = false;
                showSelf = false;
                ownerIds.add(contact.getServerId());
                chosenContact = contact;
                item.currentSelection = 2;
                items.add(item);
            }
        }


        return items;
    }

    @Override
    public void onItemChanged(BaseListLNFilterBarActivity.FilterItem item, int subPositon) {
        // The types 1, 2 and 3 are the values given to the time, trend-type and owner filter items
        // in getFilterItems.
        switch (item.type) {
            case 1:
                // A position past the option list keeps the previous range but still reloads.
                if (subPositon < item.options.size()) {
                    currentFilterYear = (ChooserItem) item.options.get(subPositon);
                }
                break;
            case 2:
                // Only the first entry of the trend array selects TREND_MODE_0; every other
                // position selects TREND_MODE_1.
                if (subPositon == 0) {
                    filterType = CustomerAnalysisFilterReq.TREND_MODE_0;
                } else {
                    filterType = CustomerAnalysisFilterReq.TREND_MODE_1;
                }
                break;
            // Only the flags change here; fillFilterRequest clears or refills ownerIds to match
            // them.
            case 3:
                if (subPositon == 0) {
                    showAll = true;
                    showSelf = false;
                } else if (subPositon == 1) {
                    showAll = false;
                    showSelf = true;
                } else {
                    // Any other owner position returns without reloading; onContactChosen sets the
                    // owner and reloads once a contact arrives.
                    return;
                }
                break;
        }
        // Every change to the time or trend filter reloads, and so does choosing all or self.
        runTask2(65280, 3, new Object[0]);
    }

    @Override
    public void onContactChosen(Contact contact) {
        // A null contact is ignored, which keeps the previous scope and data.
        if (contact != null) {
            showAll = false;
            showSelf = false;
            ownerIds.clear();
            ownerIds.add(contact.serverId);
            runTask2(65280, 3, new Object[0]);
        }
    }

    @Override
    protected LegWorkPermission getPermission() {
        LegWorkPermission permission = null;
        try {
            // A lookup failure is logged and null is returned to the caller.
            permission = LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
        } catch (Exception e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return permission;
    }


    @Override
    protected boolean useLandChooser() {
        return true;
    }

    /**
     * For example, two months with counts 3, 7, 2 and 9, 1, 4 give 9. The first item is read once
     * before the loop and again inside it, which does not change the result.
     */
    public int getMaxValue(List<CustomerAnalysisTrendVo> vo) {
        int max = 0;
        if (CollectionUtils.isNotEmpty(vo)) {
            max = onResultReceived(vo.get(0));
            for (CustomerAnalysisTrendVo trendVo : vo) {
                max = onResultReceived(trendVo) > max ? onResultReceived(trendVo) : max;
            }
        }
        return max;
    }

    /**
     * Scratch list shared by every onResultReceived call; because it is cleared on each call, it
     * is only meant for the UI thread.
     */
    List valueList = new ArrayList();

    /**
     * Returns the largest count among the series that the current filterType draws.
     */
    public int onResultReceived(CustomerAnalysisTrendVo vo) {
        valueList.clear();
        int max = 0;
        // For example, counts 3, 7 and 2 in TREND_MODE_0 return 7; the closing and bp counts are
        // ignored in this mode.
        if (filterType == CustomerAnalysisFilterReq.TREND_MODE_0) {
            valueList.add(vo.countNewCus);
            valueList.add(vo.countFollowedCus);
            valueList.add(vo.countVisitCus);
            max = (Integer) Collections.max(valueList);
        } else {
            valueList.add(vo.countClosingCus);
            valueList.add(vo.countBpCus);
            max = (Integer) Collections.max(valueList);
        }
        return max;
    }
}
