/*
 * A full-screen histogram of monthly back-pay amounts, driven by a filter bar. The bar offers a
 * time-range filter and, when permissionType is non-zero, a user filter. Filter callbacks update
 * currentYearItem, the allContacts/selfContact flags and contactIds, then reload. loadInBackground
 * copies that state into lineRequest through applyFilter and calls
 * CrmBpAnalysisService.getAnalysisTrend. onDataReady turns the returned month list into month
 * labels, four y-axis labels scaled by 1,000,000, one bar series and a detail-text callback. It
 * then schedules the bar animation through refreshTask, which onLoadFinished2 creates, on the view
 * that onResume2 binds.
 */
package com.garsadex.pocket.crm_backpay.activity.analysis;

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
import com.garsadex.pocket.crm_backpay.service.CrmBpAnalysisService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpTrendVo;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollNetFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollTemplateNetActivity;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CrmBpAnalysisTrendActivity extends BaseScrollNetFilterBarActivity<CrmBpTrendVo> {

    /**
     * Read from "extra_permission". Zero hides the user filter, narrows the right title to 30% of
     * screen width and gives the time filter a single-item background.
     */
    public int permissionType;
    public int activityType = 0;

    /**
     * One request object is reused across loads; applyFilter overwrites its filter fields before
     * each call.
     */
    protected CrmBpLineReq lineRequest = new CrmBpLineReq();

    /**
     * Together with selfContact and contactIds, these describe whose data to load. All contacts
     * means all false-true pair is true/false; only the current user means false/true; one chosen
     * contact means both false, with its id in contactIds.
     */
    boolean allContacts = false;
    boolean selfContact = true;
    private HistogramView histogramView;
    protected List<Long> contactIds = new ArrayList<Long>();
    /**
     * Contact passed in under "extra_contract". It chooses the initial user scope in
     * getFilterItems.
     */
    private Contact contact;

    @Override
    public int getBackgroundColor() {
        return this.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        permissionType = intent.getIntExtra("extra_permission", 0);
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
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn,
                TextView.class, R.string.crm_backpay_analysis, TitleBar.LEFT_MARKER,
                TextView.class, R.string.null_str,
        };
    }


    @Override
    protected int getRightTitleWidth() {
        if (permissionType == 0) {
            // For example, on a 1080-pixel-wide screen this gives 324 pixels, against 540 when
            // permissionType is non-zero.
            return (int) (ActivityUtils.getScreenSize(getResources()).x * 0.3);
        }

        return (int) (ActivityUtils.getScreenSize(getResources()).x * 0.5);

    }

    @Override
    protected void onFilterInit() {
        super.onFilterInit();

        FilterBar filterBar = getFilterBar();

        // Only face positions 1 and 3 get custom backgrounds. Position 1 uses a left-edge shape
        // when a second filter follows it, and a single shape when it stands alone.
        filterBar.setFaceDividerHeight(-1);

        filterBar.setFaceDecorator(new FilterBar.FaceDecorator() {
            @Override
            public void decorate(View faceView, Integer position) {
                switch (position) {
                    case 1:

                        if (permissionType != 0) {
                            faceView.setBackgroundResource(R.drawable.selector_filterbar_left_bg);
                        } else {
                            faceView.setBackgroundResource(R.drawable.selector_filterbar_single_bg);
                        }

                        break;
                    case 3:
                        faceView.setBackgroundResource(R.drawable.selector_filterbar_right_bg);
                        break;

                }
            }
        });


    }

    @Override
    protected void setupFilterItems() {
        super.setupFilterItems();
        getFilterBar().setVerticalFillMode(2);
        getFilterBar().setHorizontalFillMode(2);
        getFilterBar().setShowBackground(false);
        // Faces are refreshed after the fill and background settings change and before the text
        // options are applied.
        getFilterBar().refreshFaces();
        getFilterBar().setItemsSingleLine(true);
        getFilterBar().setSingleItemTextSize(15);


        getFilterBar().setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
    }

    //===================================================================
    // 内容视图
    //===================================================================

    protected void adjustTitleMargin() {
        try {
            // A missing view or a layout-params type other than margin params throws here; that is
            // caught and logged, so the screen still loads.
            RelativeLayout titleContainer = (RelativeLayout) findViewById(R.id.title_container);
            ViewGroup.MarginLayoutParams viewGroupLayout = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
            // Applies the same form margin above and below the title container and zero on the
            // sides.
            viewGroupLayout.setMargins(0, (int) (this.getResources().getDimension(R.dimen.public_form_margin_15)), 0, (int) this.getResources().getDimension(R.dimen.public_form_margin_15));
            titleContainer.setLayoutParams(viewGroupLayout);

        } catch (Exception | Error e) {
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
        // requestWindowFeature only takes effect if it is called before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        bindHistogram();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        //设置掉loadingbar的颜色
        try {
            // The second right-hand view of the title bar is assumed to be a TextView. A failed
            // cast is caught below rather than stopping the rest of this setup.
            TextView tv = (TextView) titleBar.getRightView(1);
            if (tv != null) {
                tv.setTextColor(this.getResources().getColor(R.color.color_666));
            }
        } catch (Exception | Error e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }

        adjustTitleMargin();

        titleBar.setBackgroundColor2(this.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

        titleBar.refresh();


        FilterBar filterBar = getFilterBar();
        ViewGroup.LayoutParams layoutParams = filterBar.getLayoutParams();
        // The filter bar may not have layout params yet, so new ones are created at full width;
        // otherwise only the height is replaced. Either way the height ends up at 68dp.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getResources(), 68));
        } else {
            layoutParams.height = DensityUtils.dpToPx(getResources(), 68);
        }
        filterBar.setLayoutParams(layoutParams);

        // onDataReady schedules this only when it is non-null, so bars animate only after this
        // method has run. The finishing/destroyed check stops a delayed post from touching a
        // closed screen.
        refreshTask = new Runnable() {

            @Override
            public void run() {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                if (histogramView != null) {
                    histogramView.startAnimation();
                }

            }
        };
    }

    private Runnable refreshTask;

    @Override
    protected void onDataReady(int mode, @Nullable CrmBpTrendVo result) {
        // A null result or an empty month list leaves the previous chart untouched.
        if (result != null && CollectionUtils.isNotEmpty(result.monthList)) {
            final List<CrmBpTrendVo.MonthData> trendVos = result.monthList;

            HistogramData data = new HistogramData();
            data.groupCount = trendVos.size();
            data.xLabels = new ArrayList<>();
            List<Integer> yearList = new ArrayList<>();

            int startMonth = 0;
            int startYear = 0;
            if (currentYearItem != null) {
                try {
                    String dateStr = currentYearItem.startTime;
                    Calendar calendar = TimeUtils.getCalendar();
                    // startTime is a millisecond timestamp stored as text. If parsing fails, the
                    // labels start from January, since startMonth stays 0.
                    calendar.setTime(new Date(Long.valueOf(dateStr)));
                    // Calendar.MONTH is zero-based, so March gives 2.
                    startMonth = startMonth + calendar.get(Calendar.MONTH);
                    startYear = calendar.get(Calendar.YEAR);
                } catch (Exception | Error e) {
                    AppLogger.error(TAG, Log.getStackTraceString(e));
                }
            }

            // i runs over one slot per returned month, starting at the start month, and i % 12 + 1
            // wraps the label back to 1. For example, 12 months starting in March give i = 2..13
            // and the labels 3,4,…,12,1,2. startYear goes up once, at i == 12, which is the
            // January label.
            for (int i = startMonth; i < trendVos.size() + startMonth; i++) {

                // 月份跨年时年份加一
                if (i + 1 == 13) {
                    startYear++;
                }

                yearList.add(startYear);
                data.xLabels.add((i % 12 + 1) + "月");
            }

            //============================================
            //详情数据

            List<CharSequence> detailDatas = new ArrayList<>();
            detailDatas.addAll(data.xLabels);

            // The y-axis title wraps the unit string in parentheses and appends "0".
            data.yTitle = "(" + getResources().getString(R.string.millionyuan) + ")" + "0";

            int[] colorList = new int[]{0xfff5623a};
            final String[] labelList = new String[]{getString(R.string.crm_backpay_analysis_price_desc),
                    getString(R.string.crm_backpay_analysis_num_desc)};

            //============================================
            //填充数据

            //查找最值
            long y_1 = 0;

            // The largest monthly amount sets the top of the y-axis.
            y_1 = findMaxAmount(trendVos);

            double maxFenYiDouble = 0;

            try {
                // The maximum is divided by 1,000,000 and rounded half-up. If division fails, it
                // stays 0 and every y label becomes 0.
                maxFenYiDouble = NumberUtils.divideWithScale(y_1, 1000000.0, BigDecimal.ROUND_HALF_UP);
            } catch (WrappedException e) {
            }


            data.yLabels = new ArrayList<>();

            boolean breakFlag = false;
            // This builds four evenly spaced labels at 1/4, 2/4, 3/4 and 4/4 of the scaled
            // maximum. For example, a maximum of 8,000,000 gives 2, 4, 6 and 8. The first failed
            // division stops the loop, so fewer labels may be added.
            for (int i = 1; i < 5; i++) {
                try {
                    double divideR = NumberUtils.divideWithScale(i * maxFenYiDouble, 4d, BigDecimal.ROUND_HALF_UP);
                    String divideRStr = NumberUtils.formatDecimal(divideR) + "";

                    data.yLabels.add(divideRStr);
                } catch (WrappedException e) {
                    breakFlag = true;
                }

                if (breakFlag) {
                    break;
                }

            }


            //============================================
            //图表样式

            data.bars = new ArrayList<>();

            // Only the first colour and the first label are used, so the chart has a single bar
            // series whose values are the raw monthly amounts in returned order.
            for (int i = 0; i < 1; i++) {
                BarSegment barSegment = new BarSegment();
                barSegment.label = labelList[i];
                barSegment.color = colorList[i];

                barSegment.values = new ArrayList<>();
                for (int j = 0; j < trendVos.size(); j++) {
                    barSegment.values.add(trendVos.get(j).amount);
                }

                data.bars.add(barSegment);
            }

            //详情
            histogramView.setDetailsVisible(false);

            //这里 设置model(包括了x,y轴的标签)
            histogramView.setData(data);

            histogramView.setOnDetailsDrawListener(new HistogramView.OnDetailsDrawListener() {
                @Override
                public void onDetailsDraw(int po, List<Long> values, HistogramView.OnDetailsTextListener listener) {
                    List<String> details = new ArrayList<>();
                    String allDetailStr = "";

                    if (trendVos.get(po) != null) {
                        // The count part is added only when that month entry is non-null, and it
                        // ends with a " | " separator before the amount.
                        String detail = labelList[1] + ": " + trendVos.get(po).count + getString(R.string.num_time_unit) + " | ";
                        allDetailStr += detail;
                    }

                    try {
                        // The bar value is divided by 100 before thousands formatting. For
                        // example, 123456 gives 1234.56. If formatting fails, the text carries the
                        // count part only.
                        String detail = labelList[0] + ": " + getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide2(values.get(0).longValue(), 100.0));
                        allDetailStr += detail;
                    } catch (WrappedException e) {
                    }

                    details.add(allDetailStr);
                    listener.onDetailTexts(details);
                }


            });

            if (refreshTask != null) {
                // Any running animation and pending post are cancelled first, so quick successive
                // loads trigger only one animation, 200 ms after the last data.
                histogramView.cancelAnimation();
                histogramView.removeCallbacks(refreshTask);
                histogramView.postDelayed(refreshTask, 200);
            }
        }
    }

    private void bindHistogram() {
        histogramView = (HistogramView) findViewById(R.id.hv);
    }

    //===================================================================
    // 数据加载和刷新
    //===================================================================

    protected void applyFilter(@Nullable Object args1) {
        // args1 is not used. The filter state set by the callbacks is what gets copied into the
        // request.
        lineRequest.isAll = allContacts;
        lineRequest.isMe = selfContact;
        lineRequest.lookPids = contactIds;

        try {
            if (currentYearItem != null) {
                // Both bounds come from the selected time option as text. A parse failure is
                // logged and leaves the request's previous times in place.
                lineRequest.startTime = Long.valueOf(currentYearItem.startTime);
                lineRequest.endTime = Long.valueOf(currentYearItem.endTime);
            } else {
                AppLogger.error(TAG, "Exception: currentFilterYearTime  == null");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception: currentFilterTime Long.valueOf" + Log.getStackTraceString(e));
        }
    }

    //===================================================================
    // 分栏菜单
    //===================================================================

    @Override
    protected boolean isNeedRefresh() {
        return false;
    }

    @Override
    protected boolean isPullDownRefreshEnabled() {
        return false;
    }

    @Override
    protected BaseScrollTemplateNetActivity.TaskResult loadInBackground(@Nullable Object args1) {
        applyFilter(args1);
        OnReturnResultWithCode result = CrmBpAnalysisService.getAnalysisTrend(lineRequest);
        // The service's error flag, code and single data object become the task result that
        // onDataReady receives.
        return new BaseScrollTemplateNetActivity.TaskResult(result.error, result.errorCode, result.data);
    }

    @Override
    protected Object getLoadMoreExtra() {
        return null;
    }

    @Override
    protected void onLoadStart3() {
    }


    //===================================================================
    // 过滤器
    //===================================================================
    protected ChooserItem currentYearItem;

    @Override
    public List<BaseListLNFilterBarActivity.FilterItem> getFilterItems() {

        List<BaseListLNFilterBarActivity.FilterItem> filterItems = new ArrayList<>();
        BaseListLNFilterBarActivity.FilterItem filterItem = new BaseListLNFilterBarActivity.FilterItem<ChooserItem>();
        filterItem.type = 1;
        List<ChooserItem> chooserItems = new ArrayList<>();
        // The first option is the recent-months range, built with 11, and it is the default
        // selection.
        chooserItems.add(TimeFilterOptions.buildRecentMonthOption(this, 11));


        Date timeNow = new Date(ApplicationUtils.getCurrentTime());
        Calendar calendar = TimeUtils.getCalendar();
        calendar.setTime(timeNow);
        int currentYear = calendar.get(Calendar.YEAR);

        // This adds ten year options, from the current year back to nine years before it. Only the
        // first iteration matches the calendar year, so only the first year option is renamed to
        // the current-year string.
        for (int i = 10; i > 0; i--) {
            ChooserItem chooserItem = TimeFilterOptions.buildYearOption(this, currentYear, false);
            if (currentYear == calendar.get(Calendar.YEAR)) {
                chooserItem.name = getString(R.string.year_current);
            }
            chooserItems.add(chooserItem);
            currentYear--;
        }

        // The chart's month labels start from this default until onItemChanged replaces it.
        currentYearItem = chooserItems.get(0);

        filterItem.options = chooserItems;
        filterItem.selectedIndex = 0;

        filterItems.add(filterItem);
        if (permissionType != 0) {
            // The user filter is created with type 3, matching the case handled in onItemChanged.
            // Its userMode of 0, 1 or 2 mirrors the all, self or other-contact scope chosen below.
            filterItem = FilterBarFactory.createCurrentUserFilter(this, null, 0, 3);
            if (contact == null) {
                allContacts = true;
                selfContact = false;
                contactIds.clear();
                chosenContact = null;
                filterItem.userMode = 0;
                filterItems.add(filterItem);
            } else if (contact.equals(ApplicationUtils.getCurrentContact())) {
                allContacts = false;
                selfContact = true;
                contactIds.clear();
                contactIds.add(contact.getServerId());
                chosenContact = contact;
                filterItem.userMode = 1;
                filterItems.add(filterItem);
            } else {
                allContacts = false;
                selfContact = false;
                contactIds.add(contact.getServerId());
                chosenContact = contact;
                filterItem.userMode = 2;
                filterItems.add(filterItem);
            }
        } else {
            // Without the user filter, the same contact rules still set the scope, only nothing is
            // added to the bar.
            if (contact == null) {
                allContacts = true;
                selfContact = false;
                contactIds.clear();
                chosenContact = null;
            } else if (contact.equals(ApplicationUtils.getCurrentContact())) {
                allContacts = false;
                selfContact = true;
                contactIds.clear();
                contactIds.add(contact.getServerId());
                chosenContact = contact;
            } else {
                allContacts = false;
                selfContact = false;
                contactIds.add(contact.getServerId());
                chosenContact = contact;
            }
        }

        return filterItems;
    }

    @Override
    public void onItemChanged(BaseListLNFilterBarActivity.FilterItem model, int value) {

        switch (model.type) {
            case 1:
                // An out-of-range index keeps the previous time option, but the reload below still
                // runs.
                if (value < model.options.size()) {
                    currentYearItem = (ChooserItem) model.options.get(value);
                }
                break;
            case 3:
                if (value == 0) {
                    allContacts = true;
                    selfContact = false;
                } else if (value == 1) {
                    selfContact = true;
                    allContacts = false;
                } else {
                    // Values other than 0 and 1 return without reloading. A specific contact is
                    // applied through onContactChosen instead.
                    return;
                }

                break;
        }
        // Both filter changes and contact choices reload through this same call.
        runTask2(65280, 3, new Object[0]);
    }


    @Override
    public void onContactChosen(Contact contact) {
        if (contact == null) {
            return;
        }
        // A chosen contact replaces any earlier ids, so only that contact's data is requested.
        allContacts = false;
        selfContact = false;
        contactIds.clear();
        contactIds.add(contact.serverId);
        runTask2(65280, 3, new Object[0]);
    }

    @Override
    protected LegWorkPermission getPermission() {
        // Null is returned when the lookup throws, after logging.
        LegWorkPermission legWorkPermission = null;
        try {
            legWorkPermission = LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY);
        } catch (Exception e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return legWorkPermission;
    }

    @Override
    protected boolean useLandChooser() {
        return true;
    }

    public long findMaxAmount(List<CrmBpTrendVo.MonthData> data) {
        // An empty list gives 0, which makes every y label 0.
        if (!CollectionUtils.isNotEmpty(data)) {
            return 0;
        }

        // The scan starts from the first amount, so negative-only data still gives a real maximum.
        // For example, amounts 300, 900 and 500 give 900.
        long max = data.get(0).amount;
        for (CrmBpTrendVo.MonthData obj : data) {
            if (obj.amount > max) {
                max = obj.amount;
            }
        }
        return max;
    }
}
