/*
 * Shows a CRM order sales trend as a two-series monthly histogram, filtered by a time range and,
 * with permission, by a person scope. parseIntentExtras reads permission, the contact and the
 * show-all flag. getFilterItems reads those to build the time filter and optional person filter,
 * and sets the default selectedMonth. loadInBackground turns selectedMonth, isSelfSelected and
 * chosenContact into a TimeParam and an optional LookPerson for
 * CrmOrderAnalysisService.getTrendAnalysis, padding an empty successful result with twelve zero
 * months. onDataReady converts the list into HistogramData and schedules the refreshRunnable built
 * in onLoadFinished2 to animate the chart; filter and contact changes reload through runTask2.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_order.req.TimeParam;
import com.garsadex.pocket.crm_order.service.CrmOrderAnalysisService;
import com.garsadex.pocket.crm_order.vo.CrmOrderTrendVo;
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
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 功能:crm智能订单-销售分析创建类
 */
public class CrmOrderTrendAnalysisActivity extends BaseScrollNetFilterBarActivity<List<CrmOrderTrendVo>> {
    /**
     * 时间选择栏
     */
    protected ChooserItem selectedMonth;

    /**
     * Looked up in onResume2; onDataReady dereferences it without a null check, so it relies on
     * that lookup having run before data arrives.
     */
    private HistogramView histogramView;
    /**
     * 权限类型
     */
    public int permission;

    /**
     * Set from the intent and by the person filter; when true, getFilterItems clears chosenContact
     * and isSelfSelected so no person list is built from them.
     */
    boolean showAll = false;
    /**
     * When true, loadInBackground queries the current user's server id, taking precedence over
     * chosenContact.
     */
    boolean isSelfSelected = false;
    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TextView.class,
                R.string.title_crm_analysis_order, TitleBar.LEFT_MARKER, TextView.class,
                R.string.null_str};
    }
    @Override
    protected void onFilterInit() {
        super.onFilterInit();
        FilterBar filterBar = getFilterBar();
        // A time face gets a left-edge background only when permission is nonzero, because only
        // then is a person filter (type 3) added after it; otherwise it is the sole item and gets
        // the single-item background.
        filterBar.setFaceDividerHeight(-1);
        filterBar.setFaceDecorator(new FilterBar.FaceDecorator(){
            @Override
            public void decorate(View v, Integer item) {
                switch (item) {
                    case 1:
                        if (permission != 0) {
                            v.setBackgroundResource(R.drawable.selector_filterbar_left_bg);
                        } else {
                            v.setBackgroundResource(R.drawable.selector_filterbar_single_bg);
                        }
                        break;
                    case 3:
                        v.setBackgroundResource(R.drawable.selector_filterbar_right_bg);
                        break;
                }
            }
        });
    }

    @Override
    protected void setupFilterItems() {
        super.setupFilterItems();
        FilterBar filterBar = getFilterBar();
        filterBar.setVerticalFillMode(2);
        filterBar.setHorizontalFillMode(2);
        filterBar.setShowBackground(false);
        filterBar.refreshFaces();
        filterBar.setItemsSingleLine(true);
        filterBar.setSingleItemTextSize(15.0F);
        filterBar.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

    }

    @Override
    protected int getRightTitleWidth(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Widens the right title when the person filter is present: on a 1080 px wide screen this
        // gives 540 px with permission and 324 px without.
        return permission != 0 ? (int) (dm.widthPixels * 0.5) : (int) (dm.widthPixels * 0.3);
    }

    @Override
    protected void preInit() {
        super.preInit();
        //全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android only accepts requestWindowFeature before the content view is set, so these
        // window changes must stay ahead of it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected boolean useLandChooser() {
        return true;
    }
    @Override
    protected String getLoggingTag() {
        return "CrmOrderTrendAnalysisActivity";
    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_histogram;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        histogramView = (HistogramView) findViewById(R.id.hv);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // A failed cast or lookup is only logged, so the margin, colour and height adjustments
        // below still run.
        try {
            TextView title = (TextView) titleBar.getRightView(1);
            if (title != null) {
                title.setTextColor(getResources().getColor(R.color.color_666));
            }
        } catch (Exception | Error e) {
            AppLogger.error("CrmOrderTrendAnalysisActivity", Log.getStackTraceString(e));
        }
        //设置标题栏和过滤器
        adjustTitleMargin();
        titleBar.refresh();
        titleBar.setBackgroundColor2(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

        FilterBar filterBar = getFilterBar();
        ViewGroup.LayoutParams params = filterBar.getLayoutParams();
        if (params == null) {
            // The filter bar is fixed at 68 dp; if it has no params yet, full-width ones are
            // created instead of changing a null object.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getResources(),68));
        } else {
            params.height = DensityUtils.dpToPx(getResources(),68);
        }
        filterBar.setLayoutParams(params);

        // Built only here; onDataReady schedules the animation only when this is non-null, so data
        // arriving before onLoadFinished2 is drawn without animation.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable fires 200 ms after posting, so the activity may have finished or
                // been destroyed in between.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (histogramView != null) {
                    histogramView.startAnimation();
                }
            }
        };
    }
    private Runnable refreshRunnable;
    protected void adjustTitleMargin() {
        try {
            RelativeLayout titleContainer = (RelativeLayout) findViewById(R.id.title_container);
            // The cast assumes the parent gives margin params; a ClassCastException or missing
            // view is caught and logged.
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
            titleParams.setMargins(0, (int) getResources().getDimension(R.dimen.public_form_margin_15), 0,
                    (int) getResources().getDimension(R.dimen.public_form_margin_15));
            titleContainer.setLayoutParams(titleParams);
        } catch (Exception | Error e) {
            AppLogger.error("CrmOrderTrendAnalysisActivity", Log.getStackTraceString(e));
        }
    }
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Defaults to 0 when the extra is absent; any nonzero value adds the person filter and
        // widens the right title.
        permission = intent.getIntExtra("key_permission", 0);
        Contact contact = (Contact) intent.getParcelableExtra("extra_key_contact");
        if (contact != null) {
            chosenContact = contact;
            // Self mode is chosen when the passed contact equals the current contact; a true
            // show-all extra then overrides it.
            isSelfSelected = chosenContact.equals(ApplicationUtils.getCurrentContact());
        }
        showAll = intent.getBooleanExtra("extra_key_is_all", false);
        if (showAll) {
            isSelfSelected = false;
        }
        return super.parseIntentExtras(intent);
    }
    //后台调用返回，更新UI
    @Override
    protected void onDataReady(int queryId, @Nullable List<CrmOrderTrendVo> data) {
        // Null or empty data draws nothing and passes true to postLoadingState instead.
        if (CollectionUtils.isNotEmpty(data)) {
            postLoadingState(false);
            HistogramData histogramData = new HistogramData();
            histogramData.groupCount = data.size();
            histogramData.xLabels = new ArrayList<String>(data.size());
            for (CrmOrderTrendVo temp : data) {
                histogramData.xLabels.add(temp.month + getString(R.string.month));
            }

            //固定成万元为单位
            histogramData.yTitle = "(万元)0";
                //四个单位
            final long maxValue = calcMaxValue(data);
            histogramData.maxValue = maxValue;
            histogramData.yLabels = new ArrayList<String>(4);
            // Values are in hundredths of a yuan, so dividing by 4E06 and multiplying by i gives
            // quarter steps in ten-thousand-yuan units: a maxValue of 8,000,000 yields labels 2,
            // 4, 6 and 8.
            for (int i = 1; i < 5; i++) {
                try{
                    histogramData.yLabels.add((NumberUtils.format(NumberUtils.divide(i * maxValue, 4E06, 4))) + ""); // 以万元为单位
                }catch (WrappedException w){
                    w.printStackTrace();
                    break;
                }
            }

            final int[] colors = new int[] {
                    getResources().getColor(R.color.color_3498DB),
                    getResources().getColor(R.color.color_f5623a)
            };
            final String[] titles = new String[]{
                    getString(R.string.title_analysis_order_total),
                    getString(R.string.crm_order_title_order_bp_money),
            };
            // Series order is fixed as orderMoney then bpMoney; the details listener reads values
            // by index 0 and 1 and pairs them with titles in the same order.
            histogramData.bars = new ArrayList<BarSegment>(2);
            BarSegment barSegment = new BarSegment();
            barSegment.color = colors[0];
            barSegment.label = titles[0];
            barSegment.values = new ArrayList<Long>(data.size());
            for (int i = 0; i < data.size(); i++) {
                barSegment.values.add(data.get(i).orderMoney);
            }
            histogramData.bars.add(barSegment);

            barSegment = new BarSegment();
            barSegment.color = colors[1];
            barSegment.label = titles[1];
            barSegment.values = new ArrayList<Long>(data.size());
            for (int i = 0; i < data.size(); i++) {
                barSegment.values.add(data.get(i).bpMoney);
            }
            histogramData.bars.add(barSegment);

            histogramView.setDetailsVisible(false);
            histogramView.setData(histogramData);
            histogramView.setOnDetailsDrawListener(new HistogramView.OnDetailsDrawListener() {
                        @Override
                        public void onDetailsDraw(int index, List<Long> values, HistogramView.OnDetailsTextListener onDetailsTextListener) {
                            List<String> strings = new ArrayList<String>();
                            for (int j = 0; j < 2; j++) {
                                try{
                                    // Divides the stored hundredths by 100 to get yuan, e.g.
                                    // 123456 becomes 1234.56 before formatting; a failure stops
                                    // further lines but still delivers those already built.
                                    strings.add(titles[j] + " " + CrmOrderTrendAnalysisActivity.this.getString(R.string.rmb_symbol) + NumberUtils.format(NumberUtils.divide2(values.get(j).longValue(), 100.0))); // 单位元
                                }catch (WrappedException w){
                                    break;
                                }
                            }
                            onDetailsTextListener.onDetailTexts(strings);
                        }
                    }
            );

            // Cancels a running animation and any pending runnable first, so repeated loads
            // restart a single animation 200 ms later instead of stacking them.
            if (refreshRunnable != null) {
                histogramView.cancelAnimation();
                histogramView.removeCallbacks(refreshRunnable);
                histogramView.postDelayed(refreshRunnable, 200L);
            }
        } else {
            postLoadingState(true);
        }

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
    protected BaseScrollTemplateNetActivity<List<CrmOrderTrendVo>>.TaskResult loadInBackground(@Nullable Object params) {
        //参数
        TimeParam timeParam = new TimeParam();
        // selectedMonth must already be set by getFilterItems or onItemChanged; its code and
        // subCode are parsed with Long.valueOf as the begin and end timestamps.
        timeParam.beginTime = Long.valueOf(selectedMonth.code);
        timeParam.endTime = Long.valueOf(selectedMonth.subCode);
        LookPerson lookPerson = null;
        // If neither self mode nor a chosen contact applies, lookPerson stays null and the service
        // receives no person list.
        if (isSelfSelected) {
            lookPerson = new LookPerson();
            lookPerson.personIds = new ArrayList<Long>(1);
            lookPerson.personIds.add(ApplicationUtils.getServerId());
        } else if (chosenContact != null) {
            lookPerson = new LookPerson();
            lookPerson.personIds = new ArrayList<Long>(1);
            lookPerson.personIds.add(chosenContact.serverId);
        }

        //查询
        Callback.CallbackInfo callbackInfo =
                CrmOrderAnalysisService.getTrendAnalysis(
                        timeParam, lookPerson
                );


        // A successful but empty result is replaced by twelve zero-valued months so the chart
        // still draws; an error passes through with the original list.
        if (!callbackInfo.error && !CollectionUtils.isNotEmpty(callbackInfo.dataList)) {
            List<CrmOrderTrendVo> data = new ArrayList<CrmOrderTrendVo>(12);
            //根据时间控件选择的，每年开始的月份来循环
            int temp = 0;
            if (selectedMonth != null) {
                try {
                    Calendar c = TimeUtils.getCalendar();
                    c.setTime(new Date(Long.valueOf(selectedMonth.code).longValue()));
                    // Calendar.MONTH is zero-based; a range starting in April gives temp 3, so the
                    // loop below yields months 4 through 12 and then 1 through 3.
                    temp = c.get(Calendar.MONTH);
                } catch (Exception | Error e) {
                    AppLogger.error("CrmOrderTrendAnalysisActivity", Log.getStackTraceString(e));
                }

            }
            for (int i = temp; i < 12 + temp; i++) {
                CrmOrderTrendVo crmOrderTrendVo = new CrmOrderTrendVo();
                crmOrderTrendVo.month = i % 12 + 1;
                crmOrderTrendVo.orderMoney = 0;
                crmOrderTrendVo.bpMoney = 0;
                data.add(crmOrderTrendVo);
            }
            callbackInfo.dataList = data;
        }
        return new TaskResult(callbackInfo.error, callbackInfo.errorCode, callbackInfo.dataList);
    }


    @Override
    protected Object getLoadMoreExtra() {
        return null;
    }
    @Override
    public List<BaseListLNFilterBarActivity.FilterItem> getFilterItems() {
        List<BaseListLNFilterBarActivity.FilterItem> filterItems = new ArrayList<BaseListLNFilterBarActivity.FilterItem>();
        // 时间筛选：最近月份和最近十个年份
        BaseListLNFilterBarActivity.FilterItem item = new BaseListLNFilterBarActivity.FilterItem<>();
        // Type 1 marks the time filter; onItemChanged uses it to update selectedMonth.
        item.type = 1;
        List<ChooserItem> options = new ArrayList<ChooserItem>();
        // The first option covers recent months and is followed by ten year options, counting down
        // from the current year.
        options.add(TimeFilterOptions.buildRecentMonthOption(this, 11));
        Date now = new Date(ApplicationUtils.getCurrentTime());
        Calendar calendar = TimeUtils.getCalendar();
        calendar.setTime(now);
        int currentYear = calendar.get(Calendar.YEAR);
        for (int i = 10; i > 0; i--) {
            ChooserItem option = TimeFilterOptions.buildYearOption(this, currentYear, false);
            // Only the first iteration matches the calendar year, so just that option is
            // relabelled with the current-year text.
            if (currentYear == calendar.get(Calendar.YEAR)) {
                option.text = getString(R.string.year_current);
            }
            options.add(option);
            currentYear--;
        }
        // Defaults to the first option so loadInBackground has a range before the user changes
        // anything.
        selectedMonth = options.get(0);
        item.options = options;
        item.defaultSelection = 0;
        filterItems.add(item);

        if(showAll){
            isSelfSelected = false;
            chosenContact = null;

            if(permission != 0){
                item = FilterBarFactory.createCurrentUserFilter(this, null, 0, 3);
                // In the person filter, selection 0 means everyone, 1 the current user and 2
                // another contact, matching onItemChanged and the branch below.
                item.selection = 0; // 全部
                filterItems.add(item);
            }
        } else {
            item = FilterBarFactory.createCurrentUserFilter(this,
                    null, 0, 3);
            // Outside show-all mode this dereferences chosenContact, so it relies on
            // parseIntentExtras having received a contact.
            if (chosenContact.serverId == ApplicationUtils.getServerId()) {
                showAll = false;
                isSelfSelected = true;
                item.selection = 1;
            } else {
                item.selection = 2;
            }

            // The person item is built either way but added only with permission, which keeps the
            // decorator's single-face case consistent.
            if(permission != 0){
                filterItems.add(item);
            }
        }


        return filterItems;
    }

    /**
     * 求最大值，用于做yLabels
     * @param list
     * @return
     */
    public long calcMaxValue(List<CrmOrderTrendVo> list){
        // Starts from the first orderMoney and raises it to the larger of both fields per item;
        // e.g. items (5, 9) and (7, 2) give 9, and an empty or null list gives 0.
        long maxResult = 0L;
        if(CollectionUtils.isNotEmpty(list)){
            maxResult = list.get(0).orderMoney;
            for (CrmOrderTrendVo vo : list) {
                if(Math.max(vo.orderMoney, vo.bpMoney) > maxResult){
                    maxResult = Math.max(vo.orderMoney, vo.bpMoney);
                }
            }
        }
        return maxResult;
    }

    @Override
    public void onItemChanged(BaseListLNFilterBarActivity.FilterItem filterItem, int selection) {
        boolean refresh = false;
        switch (filterItem.type) {
            case 1:
                // An out-of-range selection keeps the previous selectedMonth but still triggers a
                // reload.
                if(selection < filterItem.options.size()) {
                    selectedMonth = (ChooserItem) filterItem.options.get(selection);
                }
                refresh = true;
                break;
            case 3:
                // Only selections 0 and 1 set flags and reload here; other person selections leave
                // the state unchanged and do not reload.
                if (selection == 0) {
                    showAll = true;
                    isSelfSelected = false;
                    refresh = true;
                } else if (selection == 1) {
                    showAll = false;
                    isSelfSelected = true;
                    refresh = true;
                }
                break;
            default:
                refresh = true;
                break;
        }
        if (refresh) {
            // 重新加载数据
            runTask2(65280, 3, new Object[0]);

        }
    }


    @Override
    protected LegWorkPermission getPermission(){
        // Lookup failures are logged and yield null instead of throwing.
        LegWorkPermission p = null;
        try {
            p = LegWorkPermissionDao.INSTANCE.findPermission(
                    ApplicationUtils.getServerId(),
                    LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER);
        } catch (Exception e) {
            AppLogger.error("CrmOrderTrendAnalysisActivity", Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return p;
    }
    @Override
    public void onContactChosen(Contact contact) {
        // A null contact is ignored; choosing one clears show-all and self mode so
        // loadInBackground queries this contact's server id.
        if (contact != null) {
            showAll = false;
            isSelfSelected = false;
            chosenContact = contact;
            runTask2(65280, 3, new Object[0]); // 加载数据
        }
    }
}
