/*
 * Shows a product's sales over time as a one-series histogram, narrowed by time range, by whose
 * sales are viewed and by product. The filter bar holds a time filter (id 10), a person filter (id
 * 12) only when permissionType is not 0, and a product filter (id 11). Each choice updates
 * startTime, endTime, lookPerson or productId and reloads through runTask2. loadInBackground sends
 * those four values to SalesDetailRequest, and onDataReady turns the returned list into month
 * labels, y-axis labels and bar values for the HistogramView. The view is looked up in
 * initContentViews on every resume, and the animation Runnable made in onLoadFinished2 is
 * re-posted after each non-empty load.
 */
package com.garsadex.pocket.crm_product.activity.analysis;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.service.SalesDetailRequest;
import com.garsadex.pocket.crm_product.vo.ProductSelectedItemVo;
import com.garsadex.pocket.crm_product.vo.ProductTrendVo;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity.FilterItem;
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
import java.util.Date;
import java.util.List;

/**
 * 产品销量趋势
 */

public class CrmProductAnalysisTrendActivity extends BaseScrollNetFilterBarActivity<List<ProductTrendVo>> {
    /**
     * startTime 0 with endTime "now" is the pair used for the first time option; every other time
     * option overwrites both from its codes.
     */
    private long startTime = 0;
    private long endTime = ApplicationUtils.getCurrentTime();
    /**
     * 0 means all products; consumeFirstShown resets it to 0 and onProductSelected sets the picked
     * product's id.
     */
    private long productId = 0;
    private LookPerson lookPerson;
    /**
     * Overwritten from the "crm_product_permission" extra; any value other than 0, including the
     * -1 used when the extra is missing, adds the person filter and widens the right title.
     */
    private int permissionType = 1;
    /**
     * The selected time option; onDataReady reads its code as epoch milliseconds to find the month
     * the bars start from.
     */
    protected ChooserItem currentFilterItem;
    /**
     * Option texts for the product filter, loaded in initContentViews and read by onLoad.
     */
    private String[] sectionNames;
    // 当前选中的产品信息
    private ProductSelectedItemVo selectedProduct;

    private HistogramView histogramView;
    /**
     * Created in onLoadFinished2; while it is null, onDataReady draws the chart but schedules no
     * animation.
     */
    private Runnable pendingRedraw;

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn,
                TextView.class, R.string.title_crm_analysis_product,
                TitleBar.LEFT_MARKER,
                TextView.class, R.string.null_str
        };
    }

    @Override
    protected void onFilterInit() {
        super.onFilterInit();
        FilterBar fb = getFilterBar();
        fb.setFaceDividerHeight(-1);
        // Backgrounds are picked by face id, so they must match the codes used in getFilterItems.
        fb.setFaceDecorator(new FilterBar.FaceDecorator() {
            @Override
            public void decorate(View v, Integer id) {
                switch (id) {
                    case 10: {
                        // With the person filter present the time face is the left one of a group;
                        // without it the time face stands alone and gets the single background.
                        if (0 != permissionType) {
                            v.setBackgroundResource(R.drawable.selector_filterbar_left_bg);
                        } else {
                            v.setBackgroundResource(R.drawable.selector_filterbar_single_bg);
                        }
                        break;
                    }
                    // The product (11) and person (12) faces share the right-hand background.
                    case 11:
                    case 12: {
                        v.setBackgroundResource(R.drawable.selector_filterbar_right_bg);
                        break;
                    }
                }
            }
        });
    }

    protected void adjustTitleMargins() {
        // Any failure here, such as a missing view or layout params of another type, is logged and
        // the default margins stay.
        try {
            RelativeLayout rlTitleContainer = (RelativeLayout) findViewById(R.id.title_container);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlTitleContainer.getLayoutParams();
            lp.setMargins(0, (int) getResources().getDimension(R.dimen.public_form_margin_15), 0, (int) getResources().getDimension(R.dimen.public_form_margin_15));
            rlTitleContainer.setLayoutParams(lp);
        } catch (Exception | Error e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    @Override
    protected Intent parseIntentExtras(Intent extras) {
        lookPerson = extras.getParcelableExtra("look_person");
        // A missing extra gives -1, which counts as non-zero and so shows the person filter.
        permissionType = extras.getIntExtra("crm_product_permission", -1);
        return super.parseIntentExtras(extras);
    }

    @Override
    protected int getRightTitleWidth() {
        // On a 1080 px wide screen this gives 648 px when the person filter is shown and 540 px
        // when it is not.
        return permissionType != 0 ? (int) (ActivityUtils.getScreenSize(getResources()).x * .6) : (int) (ActivityUtils.getScreenSize(getResources()).x * .5);
    }

    @Override
    protected void preInit() {
        super.preInit();
        // requestWindowFeature must be called before the content view is set, or Android throws;
        // the flags then hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }


    @Override
    public void onResume2() {
        super.onResume2();
        // Runs on every resume, so histogramView, the section names and the default contact are
        // refreshed each time.
        initContentViews();
    }


    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        // 设置加载失败颜色
        try {
            // The right view at index 1 is cast to TextView; a cast failure is caught and logged
            // below.
            TextView tvMessage = (TextView) titleBar.getRightView(1);
            if (tvMessage != null) {
                tvMessage.setTextColor(getResources().getColor(R.color.color_666));
            }
        } catch (Exception | Error e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }
        adjustTitleMargins();
        titleBar.setBackgroundColor2(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        titleBar.show();

        // The filter bar is fixed at 68 dp; when it has no layout params yet, new full-width ones
        // are built so setLayoutParams always gets an object.
        FilterBar fb = getFilterBar();
        ViewGroup.LayoutParams lp = fb.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getResources(), 68));
        } else {
            lp.height = DensityUtils.dpToPx(getResources(), 68);
        }
        fb.setLayoutParams(lp);

        // 延迟启动柱状图动画
        pendingRedraw = new Runnable() {
            @Override
            public void run() {
                // The Runnable may fire after the screen is leaving or gone, so it touches nothing
                // then.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (histogramView != null) {
                    histogramView.startAnimation();
                }
            }
        };
    }

    @Override
    protected void onDataReady(int oper, @Nullable List<ProductTrendVo> data) {
        // A fresh HistogramData on each call, so no labels or values from the previous load carry
        // over.
        HistogramData histogramData = new HistogramData();

        // An empty or null result hides the histogram, so no previous chart stays visible.
        if (CollectionUtils.isNotEmpty(data)) {
            histogramView.setVisibility(View.VISIBLE);
            histogramData.groupCount = 12;
            // Year and month stay 0 when no time option is selected or its code cannot be parsed;
            // labels then start at 1月 with year 0.
            int currentYear = 0;
            int currentMonth = 0;
            final List<Integer> years = new ArrayList<>();
            if (currentFilterItem != null) {
                try {
                    // The option code must be a numeric millisecond string; Long.valueOf throws
                    // otherwise, and the error is caught below.
                    Date date = new Date(Long.valueOf(currentFilterItem.code));
                    Calendar calendar = TimeUtils.getCalendar();
                    calendar.setTime(date);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentYear = calendar.get(Calendar.YEAR);
                } catch (Exception | Error e) {
                    AppLogger.info(TAG, Log.getStackTraceString(e));
                }
            }
            histogramData.xLabels = new ArrayList<>();
            BarSegment barSegmment = new BarSegment();
            final List<String> salesTexts = new ArrayList<>();
            // Example with currentMonth 10 (Calendar months count from 0, so November) and 4
            // entries: i runs from 10 to 13, giving labels 11月, 12月, 1月, 2月. At i = 12 the year is
            // raised before it is recorded, so years are Y, Y, Y+1, Y+1.
            for (int i = currentMonth; i < data.size() + currentMonth; i++) {
                if (i + 1 == 13) {
                    currentYear++;
                }
                years.add(currentYear);
                histogramData.xLabels.add(i % 12 + 1 + "月");
            }
            final List<String> months = new ArrayList<>();
            // A separate copy of the month labels, kept for the detail listener.
            months.addAll(histogramData.xLabels);
            histogramData.yTitle = "0";
            double maxSales = getMaxSales(data);
            histogramData.yLabels = new ArrayList<>();
            // A max below 1, which includes all-zero data, gets a fixed 100 to 400 scale.
            if (maxSales < 1) {
                histogramData.yLabels.add("100");
                histogramData.yLabels.add("200");
                histogramData.yLabels.add("300");
                histogramData.yLabels.add("400");
            } else if (maxSales < 4) {
                if (maxSales >= 3) {
                    histogramData.yLabels.add("1");
                    histogramData.yLabels.add("2");
                    histogramData.yLabels.add(maxSales + "");
                } else if (maxSales >= 2) {
                    histogramData.yLabels.add("1");
                    histogramData.yLabels.add(maxSales + "");
                } else if (maxSales >= 1) {
                    histogramData.yLabels.add(maxSales + "");
                }
            } else {
                // From 4 up there are four labels at quarters of the max: 10 gives 2.5, 5, 7.5 and
                // 10 before formatPrice. A label whose division throws is left out.
                for (int i = 1; i < 5; i++) {
                    try {
                        double b = NumberUtils.divide2(i * maxSales, 4d);
                        histogramData.yLabels.add(NumberUtils.formatPrice(b));
                    } catch (WrappedException wrappedException) {
                    }
                }
            }
            histogramData.bars = new ArrayList<>();
            barSegmment.label = getString(R.string.crm_product_sale_title);
            barSegmment.color = 0xFFFF0000;
            barSegmment.values = new ArrayList<>();
            // Walks the data from last to first, so the last element becomes the first bar, while
            // xLabels run forward. Bar values are newSales × 100 parsed as a long, and an entry
            // whose conversion throws is dropped without notice.
            for (int i = data.size() - 1; i > -1; i--) {
                try {
                    barSegmment.values.add(Long.parseLong(NumberUtils.formatPrice(data.get(i).newSales * 100)));
                    // The popup text keeps the unscaled, formatted sales figure.
                    salesTexts.add(NumberUtils.formatPrice(data.get(i).newSales));
                } catch (Exception e) {
                }
            }
            histogramData.bars.add(barSegmment);
            histogramView.setDetailsVisible(false);
            histogramView.setData(histogramData);
            // The detail text for a bar joins the year, month and sales figure found at that same
            // index in years, months and salesTexts.
            histogramView.setOnDetailsDrawListener(new HistogramView.OnDetailsDrawListener() {
                @Override
                public void onDetailsDraw(int label, List<Long> rect, HistogramView.OnDetailsTextListener listener) {
                    List<String> item = new ArrayList<>();
                    item.add(years.get(label) + getString(R.string.year) + months.get(label) + getString(R.string.crm_product_list_item_salesnum) + salesTexts.get(label));
                    listener.onDetailTexts(item);
                }
            });
            // Cancelling the animation and removing the pending Runnable first leaves only one
            // start queued, 200 ms out, even after quick successive loads.
            if (pendingRedraw != null) {
                histogramView.cancelAnimation();
                histogramView.removeCallbacks(pendingRedraw);
                histogramView.postDelayed(pendingRedraw, 200);
            }
        } else {
            // Hiding the chart on an empty or null result keeps the previous chart from staying on
            // screen.
            histogramView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from the first element rather than 0, so an all-negative list returns its largest
     * value. An empty or null list returns 0. Example: [3, 7, 5] gives 7.
     */
    public double getMaxSales(List<ProductTrendVo> data) {
        double max = 0;
        if (CollectionUtils.isNotEmpty(data)) {
            max = data.get(0).newSales;
            for (ProductTrendVo productTrendVo : data) {
                if (productTrendVo.newSales > max) {
                    max = productTrendVo.newSales;
                }
            }
        }
        return max;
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
    protected TaskResult loadInBackground(@Nullable Object extraData) {
        // Sends the current filter state; the error, error code and list go back unchanged as the
        // task result.
        Callback.CallbackInfo info = SalesDetailRequest.request(startTime, endTime, productId, lookPerson);
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected Object getLoadMoreExtra() {
        return null;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crm_product_analysis_trend;
    }

    private void initContentViews() {
        sectionNames = getResources().getStringArray(R.array.crm_product_section);
        histogramView = (HistogramView) findViewById(R.id.hv);
        //设置默认查看人
        if (lookPerson == null) {
            // With no look person the inherited chosenContact is cleared.
            chosenContact = null;
        } else {
            List<Long> personIds = lookPerson.personIds;
            if (CollectionUtils.isNotEmpty(personIds)) {
                // Only the first person id is used; when that contact has a name, it labels face
                // 12.
                chosenContact = ContactService.getContact(personIds.get(0));
                if (chosenContact != null && !TextUtils.isEmpty(chosenContact.name)) {
                    FilterBar filterBar = getFilterBar();
                    filterBar.setSectionText(chosenContact.name, 12);
                }
            }
        }
    }

    @Override
    protected void setupFilterItems() {
        super.setupFilterItems();
        FilterBar fb = getFilterBar();
        fb.setVerticalFillMode(2);
        fb.setHorizontalFillMode(2);
        fb.setShowBackground(false);
        fb.refreshFaces();
        fb.setItemsSingleLine(true);
        fb.setSingleItemTextSize(15);
        fb.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 4101 is handled; a cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4101:
                    onProductSelected(data);
                    break;
            }
        }
    }

    @Override
    public List<FilterItem> getFilterItems() {
        List<FilterItem> items = new ArrayList<>();

        // add time filter item
        FilterItem<ChooserItem> timeFilter = new FilterItem<>();
        timeFilter.code = 10;
        List<ChooserItem> filters = new ArrayList<>();
        // The recent-months option sits at index 0, which onItemChanged treats as startTime 0 up
        // to now.
        filters.add(TimeFilterOptions.buildRecentMonthOption(this, 11));
        Date now = new Date(ApplicationUtils.getCurrentTime());
        Calendar cel = Calendar.getInstance();
        cel.setTime(now);
        int curYear = cel.get(Calendar.YEAR);
        // Adds ten year options counting back from the current year (Y, Y-1 … Y-9); the current
        // year is relabeled with the year_current string.
        for (int i = 10; i > 0; i--, curYear--) {
            ChooserItem item = TimeFilterOptions.buildYearOption(this, curYear, false);
            if (curYear == cel.get(Calendar.YEAR)) {
                item.text = getString(R.string.year_current);
            }
            filters.add(item);
        }
        // Keeps currentFilterItem in step with defaultIndex 0 before the user picks anything.
        currentFilterItem = filters.get(0);// 默认选中第一项
        timeFilter.options = filters;
        timeFilter.defaultIndex = 0;
        items.add(timeFilter);

        // 仅能查看自己时不显示查看人筛选
        if (permissionType != 0) {
            // Created under id 12, the id that onItemChanged and the face decorator expect.
            FilterItem<String> personFilter = FilterBarFactory.createCurrentUserFilter(this, null, 0, 12);
            items.add(personFilter);
        }

        //添加产品选择
        FilterItem<ChooserItem> goodsFilterItem = new FilterItem<>();
        goodsFilterItem.code = 11;
        goodsFilterItem.title = getString(R.string.crm_product_all_product);
        goodsFilterItem.defaultIndex = 0;
        items.add(goodsFilterItem);

        return items;
    }

    @Override
    public void onItemChanged(FilterItem item, int selected) {
        switch (item.code) {
            case 10:// 时间选择
                // An index past the option list is ignored.
                if (selected < item.options.size()) {
                    currentFilterItem = (ChooserItem) item.options.get(selected);
                    if (selected == 0) {// 最近12 个月
                        startTime = 0;
                        endTime = ApplicationUtils.getCurrentTime();
                    } else {
                        // Year options carry their start in code and their end in subCode, as
                        // millisecond strings.
                        startTime = Long.parseLong(currentFilterItem.code);
                        endTime = Long.parseLong(currentFilterItem.subCode);
                    }
                    runTask2(65280, 3, new Object[0]);
                    AppLogger.info("currentFilterTime", "endTime:" + currentFilterItem.subCode + ",startTime:" + currentFilterItem.code + ",showTile:" + currentFilterItem.text);
                }
                break;
            case 12:// 查看人选择
                // Index 0 switches to the default group and index 1 to chosenContact. Higher
                // indices go to loadPermissionAndChoose.
                if (selected == 0) {
                    lookPerson = LookPerson.defaultGroupPerson();
                    runTask2(65280, 3, new Object[0]);
                } else if (selected == 1) {
                    lookPerson = LookPerson.fromContact(chosenContact);
                    runTask2(65280, 3, new Object[0]);
                } else {
                    loadPermissionAndChoose();
                }
                break;
            // Product choices are handled by consumeFirstShown.
            case 11:
                consumeFirstShown(selected);
                break;
        }
    }

    @Override
    public void onContactChosen(Contact contact) {
        // A null contact leaves the current look person and skips the reload.
        if (contact == null) {
            return;
        }
        lookPerson = LookPerson.fromContact(contact);
        runTask2(65280, 3, new Object[0]);
    }

    @Override
    public void onLoad(FilterBar.FilterOptionsHolder holder, int fid) {
        super.onLoad(holder, fid);
        switch (fid) {
            case 11:
                List<Object> itemSets = new ArrayList<>();
                // Example: with product "A" selected, the second entry becomes its section name
                // followed by the bracketed "A".
                for (int i = 0; i < sectionNames.length; i++) {
                    String sectionText = sectionNames[i];
                    if (i == 1 && selectedProduct != null) {
                        sectionText += getString(R.string.brackets_left) + selectedProduct.name + getString(R.string.brackets_right);
                    }
                    itemSets.add(sectionText);
                }
                // The selected index is 0 when no product is chosen and -1 once one is.
                if (selectedProduct == null) {
                    holder.setOptions(itemSets, 0, 11);
                } else {
                    holder.setOptions(itemSets, -1, 11);
                }
                break;
        }
    }

    @Override
    public boolean decorateItem(ImageView right, int iid, int gid, int fid) {
        // Returns true only for item 1 of the product filter; it returns false for every other
        // face or item.
        boolean hand = true;
        switch (fid) {
            case 11:
                if (iid == 1) {// 选品
                    // In group 1 the item shows a check mark; elsewhere it shows a visible arrow.
                    if (gid == 1) {
                        right.setImageResource(R.drawable.list_item_check);
                    } else {
                        right.setImageResource(R.drawable.contents_arrow);
                        right.setVisibility(View.VISIBLE);
                    }
                } else {
                    hand = false;
                }
                break;
            default:
                hand = false;
        }
        return hand;
    }

    @Override
    protected LegWorkPermission getPermission() {
        // Stays null when the lookup throws, after the error is logged.
        LegWorkPermission permission = null;
        try {
            permission = LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
        } catch (Exception e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return permission;
    }

    @Override
    protected boolean useLandChooser() {
        return true;
    }

    /**
     * 产品选择
     */
    private void consumeFirstShown(int index) {
        // Index 0 clears the product and reloads. Index 1 opens the picker with request code 4101,
        // whose result comes back through onActivityResult. Other indices do nothing.
        switch (index) {
            case 0:// 全部
                productId = 0;
                selectedProduct = null;
                runTask2(65280, 3, new Object[0]);
                break;
            case 1:// 选择产品
                CrmProductNavigator.selectSingleLandList(this, 4101);
                break;
        }
    }

    /**
     * Reads "SINGLE_SELECT_PRODUCT"; a null intent or extra keeps the current product and skips
     * the reload. A picked product sets productId, the text of face 11 and the bracketed name
     * shown by onLoad.
     */
    public void onProductSelected(Intent data) {
        if (data == null) {
            return;
        }
        ProductSelectedItemVo vo = data.getParcelableExtra("SINGLE_SELECT_PRODUCT");
        if (vo != null) {
            selectedProduct = vo;
            productId = selectedProduct.id;
            if (!TextUtils.isEmpty(selectedProduct.name)) {
                FilterBar filterBar = getFilterBar();
                filterBar.setSectionText(selectedProduct.name, 11);
            }
            runTask2(65280, 3, new Object[0]);
        }
    }
}
