/*
 * Drives a customer-analysis screen in which a filter bar (year, period, and optionally scope)
 * shapes one shared request object, `filterReq`. A background load fills that request through
 * `fillFilterReq` and asks two services for a count report and a follow-recommendation report.
 * `onDataReady` then renders six stat tiles, a label-based turnover chart with a foldable list of
 * rows, and a recommendation row. Filter changes, contact picks, label picks and list results
 * update the fields and rerun the load or the turnover query. When the customer-analysis module is
 * not enabled, every interaction except the defaults redirects to a store hint, and an upgrade
 * dialog is posted 2000 ms after the first data arrives.
 */
package com.garsadex.pocket.customer.activity.analysis;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.util.ColorUtils;
import com.garsadex.pocket.common.wedgit.HorizontalHistogramView;
import com.garsadex.pocket.common.wedgit.chart.PieItem;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisMainActivity;
import com.garsadex.pocket.customer.CustomerNavigator;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.service.CustomerAnalysisFilterReq;
import com.garsadex.pocket.customer.service.CustomerAnalysisService;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerAnalysisTurnoverVo;
import com.garsadex.pocket.customer.vo.CustomerAnalysisVo;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.customer.vo.CustomerIrVo;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.SelectSingleDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollNetFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollTemplateNetActivity;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.common.filter.TimeFilterOptions;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.uin.widget.VerticalFoldableLayout;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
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
 * 客户分析主页面
 */
public class CustomerAnalysisMainActivity extends BaseScrollNetFilterBarActivity<CustomerAnalysisMainActivity.AnalysisResult> {
    /**
     * 个人
     */
    public static final int ACTIVITY_TYPE_SINGLE = 1;
    //用于获取当前入口的权限
    public int permissionType;
    /**
     * Read from the intent. `ACTIVITY_TYPE_SINGLE` makes `getFilterItems` start in "mine" scope;
     * any other value starts with all subordinates and no fixed user id.
     */
    public int activityType = ACTIVITY_TYPE_SINGLE;

    /**
     * Tag used for every `AppLogger` call in this class.
     */
    private final static String TAG = CustomerAnalysisMainActivity.class.getSimpleName();
    private Contact selectedContact; // 趋势页要查看的成员（本人或所选成员，null 为全部）
    /**
     * Created only in `initUpgradeDialog`, and only when the module is disabled. While it is null,
     * `cancelShowDialogTask` and the scheduling in `onDataReady` do nothing.
     */
    private Handler handler;
    private Runnable showDialogRunnable;
    private TextView priceFilterText;
    private ImageView priceFilterIcon;

    /**
     * A single instance is reused for every load. `loadInBackground` overwrites both fields each
     * time and hands this same object to the base class.
     */
    CustomerAnalysisMainActivity.AnalysisResult analysisData = new CustomerAnalysisMainActivity.AnalysisResult();
    /**
     * The count report last delivered to `onDataReady`. Its `time` is copied into
     * `filterReq.token` before drill-down lists and turnover queries, so it must be set before
     * those paths can send a token.
     */
    private CustomerAnalysisVo currentCountVo;
    /**
     * The recommendation report last delivered. Its `token` becomes `filterReq.irToken` when the
     * recommendation row is clicked.
     */
    private CustomerIrVo currentIrVo;

    private View.OnClickListener newClickListener;
    private View.OnClickListener dealClickListener;
    private View.OnClickListener legClickListener;
    private View.OnClickListener followClickListener;
    private View.OnClickListener notimeClickListener;
    private View.OnClickListener bpClickListener;

    /**
     * Scope flags read by `fillFilterReq`. If `isSubordinateFilter` is true, the request asks for
     * all with an empty id list. If `isMineFilter` is true, only the own server id is sent. If
     * both are false, the ids already placed in `selectedUserIds` by `onContactChosen` are sent.
     */
    boolean isSubordinateFilter = false;
    boolean isMineFilter = true;

    /**
     * A one-based month (1–12) set in `getFilterItems`. It is compared with `monthFilter` to
     * decide whether the recommendation row is visible.
     */
    private int currentMonth = -1;
    /**
     * True only when the period option at position 0 (whole year) is chosen. In that case
     * `fillFilterReq` takes the start and end times from the year option's code and subCode.
     */
    protected boolean isYearRange = false;
    private int currentYear = -1;
    /**
     * `monthFilter` holds the month number (position minus 4) when a month is chosen and -1
     * otherwise. `quarterFilter` holds 1–4 for a quarter and -1 otherwise. At most one of the two
     * is positive.
     */
    protected int monthFilter = -1;
    protected int quarterFilter = -1;
    /**
     * The same list object is assigned to `filterReq.lookPids`, so clearing or adding to it here
     * also changes the request's list.
     */
    protected List<Long> selectedUserIds = new ArrayList<Long>();
    /**
     * The label whose turnover is charted. Its label id is written to `filterReq.labelId` on every
     * `fillFilterReq`.
     */
    private CustomerLabelDoc.CustomerLabelRecord selectedLabelRecord;
    /**
     * Passed to the dialog as the preselected position and updated from the dialog's selection. On
     * the first load, `applyLabelSelection` uses it as an index into the label records.
     */
    private int selectedLabelIndex = 0;
    /**
     * Set to 1 alongside `selectedLabelIndex` when the first label is the customer-type label.
     */
    private int defaultLabelIndex = 0;
    /**
     * Ensures the label defaults from the cached attributes are applied only on the first
     * background load, not on later filter reloads.
     */
    private boolean firstLoad = true;
    /**
     * One request object, mutated in place by `fillFilterReq` and by the click handlers. `token`,
     * `irToken` and `labelId` keep their last value until they are overwritten.
     */
    protected CustomerAnalysisFilterReq filterReq = new CustomerAnalysisFilterReq();
    /**
     * The selected year option. Its `position` is passed as the year to the `TimeUtils` range
     * helpers and compared with `currentYear`.
     */
    protected ChooserItem currentTimeFilter;
    private TextView newNumText;
    private TextView newDescText;
    private LinearLayout newLeftContainer;
    private TextView legNumText;
    private TextView legDescText;
    private LinearLayout legRightContainer;
    private LinearLayout legContainer;
    private TextView followNumText;
    private TextView followDescText;
    private LinearLayout followLeftContainer;
    private TextView notimeNumText;
    private TextView notimeDescText;
    private LinearLayout followRightContainer;
    private LinearLayout followNotimeContainer;
    private TextView dealNumText;
    private TextView dealDescText;
    private LinearLayout dealBpLeftContainer;
    private TextView bpNumText;
    private TextView bpDescText;
    private LinearLayout dealBpRightContainer;
    private LinearLayout dealBpContainer;
    private TextView priceTitleText;
    private LinearLayout priceFilterLayout;
    private LinearLayout priceTitleLayout;
    private TextView priceNoneText;
    private View priceAnalysisLayout;
    private VerticalFoldableLayout foldableItems;
    private TextView recommendNameText;
    private TextView recommendDesText;
    private TextView recommendRightValueText;
    private ImageView recommendRedPoint;
    private LinearLayout recommendLayout;
    private LinearLayout recommendDescLayout;
    private HorizontalHistogramView pieChart;
    //默认的筛选项下标
    private int defaultYearIndex = 0;
    /**
     * Equals `currentMonth + 4`, the period-option index of the current month. `isItemDisabled`
     * compares taps against it.
     */
    private int defaultMonthIndex = 0;
    private FieldDialogBuilder upgradeDialog;
    /**
     * Set once the upgrade dialog has been scheduled, so later data loads don't post it again.
     */
    @SaveInstance
    private boolean hintShown = false;

    /**
     * Set to 1 for the single (mine) type and to 0 for the other types in `getFilterItems`.
     */
    private int initialMode = 0;

    @Override
    public int getBackgroundColor() {
        return this.getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Both values are read before the base parsing, and `getFilterItems` depends on them. A
        // `permissionType` of 0 means no scope filter item is added to the bar.
        permissionType = intent.getIntExtra("extra_permission", 0);
        activityType = intent.getIntExtra("extra_activity_type", ACTIVITY_TYPE_SINGLE);
        return super.parseIntentExtras(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.customer_analysis_title);
    }

    @Override
    public Object[] getTitleArgs() {
        // A back image button on the left and the "trend" text on the right. The right button is
        // handled by `onRightButtonClick`.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, TextView.class, R.string.analysis_trend};
    }

    @Override
    protected void onLeftButtonClick() {
        // Removes any pending upgrade-dialog post before finishing, so the runnable does not try
        // to show a dialog on a closing activity.
        cancelShowDialogTask();
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        cancelShowDialogTask();
        // Without the module, the trend button leads to the store hint and closes this screen
        // instead of opening the trend page.
        if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
            jumpToBackpayAnalysis();
            return;
        }
        // `selectedContact` is the current user in the single type and null (meaning all)
        // otherwise.
        CustomerNavigator.openAnalysisTrend(this, activityType, permissionType, selectedContact);
    }

    /**
     * Every gated action in this class ends here. It opens the store hint with the
     * customer-analysis title and the hint text, names `CrmBpAnalysisMainActivity` as the target
     * class, then finishes this activity.
     */
    private void jumpToBackpayAnalysis() {
        AppRouter.StoreIntents.startStoreHint(this,
                "144705271616603025854",
                (short) 54,
                CrmBpAnalysisMainActivity.class,
                getString(R.string.customer_analysis_title),
                0,
                getString(R.string.buy_store_hint, getString(R.string.customer_analysis_title)),
                null);
        finish();
    }

    @Override
    protected String getLoggingTag() {
        return TAG;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_customer_analysis_main;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public boolean isFilterBarShown() {
        return true;
    }

    /**
     * Binds all view fields. This must run before `onDataReady` or `renderPriceChart` touch them.
     * The price filter and the recommendation row route their clicks to this activity's `onClick`.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        newNumText = (TextView) findViewById(R.id.txt_new_num);
        newDescText = (TextView) findViewById(R.id.txt_new_desc);
        newLeftContainer = (LinearLayout) findViewById(R.id.container_new_leg_left);

        legNumText = (TextView) findViewById(R.id.txt_leg_num);
        legDescText = (TextView) findViewById(R.id.txt_leg_desc);
        legRightContainer = (LinearLayout) findViewById(R.id.container_new_leg_right);
        legContainer = (LinearLayout) findViewById(R.id.container_new_leg);

        followNumText = (TextView) findViewById(R.id.txt_follow_num);
        followDescText = (TextView) findViewById(R.id.txt_follow_desc);
        followLeftContainer = (LinearLayout) findViewById(R.id.container_follow_notime_left);

        notimeNumText = (TextView) findViewById(R.id.txt_notime_num);
        notimeDescText = (TextView) findViewById(R.id.txt_notime_desc);
        followRightContainer = (LinearLayout) findViewById(R.id.container_follow_notime_right);
        followNotimeContainer = (LinearLayout) findViewById(R.id.container_follow_notime);

        dealNumText = (TextView) findViewById(R.id.txt_deal_num);
        dealDescText = (TextView) findViewById(R.id.txt_deal_desc);
        dealBpLeftContainer = (LinearLayout) findViewById(R.id.container_deal_bp_left);

        bpNumText = (TextView) findViewById(R.id.txt_bp_num);
        bpDescText = (TextView) findViewById(R.id.txt_bp_desc);
        dealBpRightContainer = (LinearLayout) findViewById(R.id.container_deal_bp_right);
        dealBpContainer = (LinearLayout) findViewById(R.id.container_deal_bp);

        priceTitleText = (TextView) findViewById(R.id.tv_price_title);
        priceFilterText = (TextView) findViewById(R.id.tv_price_filter);
        priceFilterIcon = (ImageView) findViewById(R.id.iv_price_filter);
        priceFilterLayout = (LinearLayout) findViewById(R.id.layout_price_filter);
        priceFilterLayout.setOnClickListener(this);
        priceTitleLayout = (LinearLayout) findViewById(R.id.layout_price_title);

        priceNoneText = (TextView) findViewById(R.id.tv_price_none);
        priceAnalysisLayout = findViewById(R.id.layout_price_analysis);
        foldableItems = (VerticalFoldableLayout) findViewById(R.id.vfl_items_of_crm_order_info);

        recommendNameText = (TextView) findViewById(R.id.tv_recommond_name);
        recommendDesText = (TextView) findViewById(R.id.tv_recommond_des);
        recommendRightValueText = (TextView) findViewById(R.id.tv_recommond_right_value);
        recommendRedPoint = (ImageView) findViewById(R.id.tv_recommond_red_point);
        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommond);
        recommendLayout.setOnClickListener(this);
        recommendDescLayout = (LinearLayout) findViewById(R.id.ll_recommond_desc);

        pieChart = (HorizontalHistogramView) findViewById(R.id.view_piechart);
        // The chart stays hidden until `renderPriceChart` has data with a non-zero sum and calls
        // `showPieChart`.
        pieChart.setVisibility(View.GONE);

        // The listeners are built here but attached to the tiles only when `onDataReady` calls the
        // `set*StatItem` methods. The upgrade dialog exists only when the module is disabled.
        initClickListeners();
        initUpgradeDialog();
    }

    @Override
    public void afterInitViews() {
        super.afterInitViews();
        // Configures the foldable turnover list, passing 4 to `setFoldableCount`.
        foldableItems.notSupported();

        foldableItems.setFoldableCount(4);

        // The right title view is cast to `TextView` and tinted. Any exception or error from the
        // lookup or cast is logged rather than allowed to crash the screen.
        try {
            TextView tv = (TextView) titleBar.getRightView(0);
            if (tv != null) {
                tv.setTextColor(Color.parseColor("#1d82d2"));
            }
        } catch (Exception | Error e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the price-filter and recommendation ids; any other view goes to the base
        // class.
        switch (v.getId()) {
            case R.id.layout_price_filter:
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                showTagSelectDialog();
                return;
            case R.id.ll_recommond:
                cancelShowDialogTask();
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                // The request is refreshed for the current time, scope and label before `irToken`
                // is set. The list opens with type 7 and request code 200, which
                // `onActivityResult` watches.
                fillFilterReq(null);
                if (currentIrVo != null) {
                    filterReq.irToken = currentIrVo.token;
                    CustomerNavigator.openAnalysisCustomerList(this, activityType, 7, filterReq, 200);
                } else {
                    AppLogger.error(TAG, "currentIrVo == null");
                }
                return;
            default:
                super.onClick(v);
        }
    }

    /**
     * Highlights the price filter, loads the customer attributes through the cached call, and
     * shows a single-choice dialog of label names. Picking a label stores it, then fetches the
     * turnover report for that label in the background and redraws the chart.
     */
    private void showTagSelectDialog() {
        updateFilterStyle(true, priceFilterText, priceFilterIcon);
        CustomerService.loadAttrVoCached(new CompletionCallback() {
            @Override
            public void onComplete() {
                if (!isFinishing() && !isActivityDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shown on completion with an empty message, and only while the
                            // activity is still alive.
                            CustomerAnalysisMainActivity.this.showProgressMessage("");
                        }
                    });
                }
            }

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                // Results that arrive after the activity is finishing or destroyed, or that carry
                // an error, are dropped without building the dialog.
                if (isFinishing() || isActivityDestroyed() || callbackInfo.error) {
                    return;
                }
                if (callbackInfo.data != null) {
                    final CustomerAttrVo attrVo = (CustomerAttrVo) callbackInfo.data;

                    final List<String> labelNames = new ArrayList<>();
                    final List<CustomerLabelDoc.CustomerLabelRecord> shownRecords = new ArrayList<>();
                    // Records with a null label are skipped in both lists together, so dialog
                    // position i always maps to `shownRecords` index i. For example, records [A,
                    // null, B] give names [A, B], and picking position 1 selects B.
                    for (CustomerLabelDoc.CustomerLabelRecord item : attrVo.labelRecords) {
                        if (item != null && item.customerLabel != null) {
                            labelNames.add(item.customerLabel.name);
                            shownRecords.add(item);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomerAnalysisMainActivity.this.onRefresh();
                            final SelectSingleDialog dialog = new SelectSingleDialog(CustomerAnalysisMainActivity.this, labelNames, selectedLabelIndex);
                            dialog.setTitleText(getString(R.string.customer_analysis_tag_select));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setOnItemSelectListener(new SelectSingleDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(int position) {
                                    selectedLabelIndex = position;
                                    updateFilterStyle(false, priceFilterText, priceFilterIcon);
                                    selectedLabelRecord = shownRecords.get(position);
                                    priceFilterText.setText(shownRecords.get(position).toString());
                                    // `fillFilterReq` inside `doInBackground` picks up the
                                    // just-selected record, so the request carries the new label
                                    // id along with the current time and scope.
                                    new BackgroundTask2<Object, Void, OnReturnResultWithCode<CustomerAnalysisTurnoverVo>>() {
                                        @Override
                                        protected OnReturnResultWithCode<CustomerAnalysisTurnoverVo> doInBackground(Object... params) {
                                            fillFilterReq(null);
                                            // With no count report yet, the token left from an
                                            // earlier request is sent.
                                            if (currentCountVo != null) {
                                                filterReq.token = currentCountVo.time;
                                            }
                                            return CustomerAnalysisService.getTurnoverReport(filterReq);
                                        }

                                        @Override
                                        protected void onPostExecute(OnReturnResultWithCode<CustomerAnalysisTurnoverVo> result) {
                                            if (isFinishing() || isActivityDestroyed()) {
                                                return;
                                            }
                                            if (result != null) {
                                                if (result.error) {
                                                    // On error, the error message and the empty-chart
                                                    // state appear after a 2000 ms delay. The early
                                                    // return skips `onRefresh` and the base
                                                    // `onPostExecute`.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            updateLoadingMessage(new ErrorMessages().getErrorMessage(CustomerAnalysisMainActivity.this, result.errorCode));
                                                            renderPriceChart(null);
                                                        }
                                                    }, 2000);
                                                    return;
                                                } else {
                                                    CustomerAnalysisTurnoverVo turnoverVo = result.data;
                                                    // If the call succeeds but returns no data, the
                                                    // chart is left as it was, but `onRefresh` still
                                                    // runs.
                                                    if (turnoverVo != null) {
                                                        renderPriceChart(turnoverVo);
                                                    }
                                                }
                                                CustomerAnalysisMainActivity.this.onRefresh();
                                            }
                                            super.onPostExecute(result);
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            showProgressMessage(getResources().getString(R.string.load_data));
                                        }
                                    }.execute(new Object[]{});
                                }
                            });
                            dialog.setOnCloseClick(new SelectSingleDialog.OnCloseClick() {
                                @Override
                                public void onClick(View v) {
                                    updateFilterStyle(false, priceFilterText, priceFilterIcon);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    updateFilterStyle(false, priceFilterText, priceFilterIcon);
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.showDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * `show` true gives the dialog-open look (highlight colour and dismiss icon). False restores
     * the grey text and the show icon.
     */
    private void updateFilterStyle(boolean show, TextView tv, ImageView iv) {
        if (show) {
            tv.setTextColor(getResources().getColor(R.color.public_dotting_color));
            iv.setImageResource(R.drawable.filter_dismiss);
        } else {
            tv.setTextColor(getResources().getColor(R.color.workflow_666666));
            iv.setImageResource(R.drawable.filter_show);
        }
    }

    /**
     * Rewrites the time range, scope and label of the shared `filterReq`. If the year option's
     * code or subCode is not a number, the exception is logged and the previous start and end
     * times remain.
     */
    protected void fillFilterReq(@Nullable Object o) {
        try {
            if (currentTimeFilter != null) {
                if (isYearRange) {
                    filterReq.timeType = CustomerAnalysisFilterReq.STAT_MODE_0;
                    filterReq.startTime = Long.valueOf(currentTimeFilter.code);
                    filterReq.endTime = Long.valueOf(currentTimeFilter.subCode);
                } else {
                    // If a quarter is set, quarter mode is used; otherwise month mode. For
                    // example, period position 2 gives `quarterFilter` 2, `STAT_MODE_2` and
                    // `getQuarterRange(year position, 2)`. Position 9 gives month 5 and
                    // `getMonthRange(year position, 5)`.
                    long[] range;
                    if (quarterFilter > 0) {
                        filterReq.timeType = CustomerAnalysisFilterReq.STAT_MODE_2;
                        range = TimeUtils.getQuarterRange(currentTimeFilter.position, quarterFilter);
                    } else {
                        filterReq.timeType = CustomerAnalysisFilterReq.STAT_MODE_1;
                        range = TimeUtils.getMonthRange(currentTimeFilter.position, monthFilter);
                    }
                    // The times are only overwritten when the helper returns exactly a start and
                    // an end.
                    if (range.length == 2) {
                        filterReq.startTime = range[0];
                        filterReq.endTime = range[1];
                    }
                }
            } else {
                AppLogger.error(TAG, "Exception: currentFilterYearTime  == null");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception: currentFilterTime Long.valueOf" + Log.getStackTraceString(e));
        }

        // In "all" mode the shared id list is emptied, and the request relies on `isAll` instead
        // of ids.
        if (isSubordinateFilter) {
            filterReq.isAll = isSubordinateFilter;
            selectedUserIds.clear();
            filterReq.lookPids = selectedUserIds;
        } else if (isMineFilter) {
            filterReq.isAll = false;
            selectedUserIds.clear();
            // Mine mode always resets the list to just the current user's server id, dropping any
            // contact picked earlier.
            selectedUserIds.add(ApplicationUtils.getServerId());
            filterReq.lookPids = selectedUserIds;
        } else {
            filterReq.isAll = false;
            filterReq.lookPids = selectedUserIds;
        }


        // With no selected label, the request keeps whatever `labelId` it had before.
        if (selectedLabelRecord != null && selectedLabelRecord.customerLabel != null) {
            filterReq.labelId = selectedLabelRecord.customerLabel.id;
        }
    }

    @Override
    protected boolean isNeedRefresh() {
        // Neither automatic refresh nor pull-down refresh is used. Reloads come only from
        // `runTask2` calls in the filter, contact and result handlers.
        return false;
    }

    @Override
    protected boolean isPullDownRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * Builds the request, then calls both report services with the same `filterReq`. The load
     * counts as failed only when both calls fail. The error code is the count report's if it
     * failed, otherwise the recommendation report's. For example, if counts succeed and
     * recommendations fail, failed is false and `irVo` is null, so `onDataReady` returns early.
     */
    @Override
    protected BaseScrollTemplateNetActivity<CustomerAnalysisMainActivity.AnalysisResult>.TaskResult loadInBackground(@Nullable Object o) {
        // Label defaults come from the attribute holder before `fillFilterReq`, so the very first
        // request already carries a label id.
        if (firstLoad) {
            applyLabelSelection(CustomerService.getAttrVoHolder());
            firstLoad = false;
        }
        fillFilterReq(o);
        OnReturnResultWithCode<CustomerAnalysisVo> resultCount = CustomerAnalysisService.getInfoReport(filterReq);
        OnReturnResultWithCode<CustomerIrVo> resultRecommend = CustomerAnalysisService.getIrReport(filterReq);

        analysisData.countVo = resultCount.data;
        analysisData.irVo = resultRecommend.data;

        boolean failed = resultCount.error && resultRecommend.error;
        return new TaskResult(failed, (resultCount.error ? resultCount.errorCode : resultRecommend.errorCode), analysisData);
    }

    @Override
    protected Object getLoadMoreExtra() {
        return null;
    }

    /**
     * Picks the label record at `selectedLabelIndex` and shows the price section when that index
     * exists. The section is hidden when the list is empty or the index is out of range. A null or
     * failed result changes nothing. For example, labels [customer type, industry] select index 1,
     * "industry".
     */
    protected void applyLabelSelection(OnReturnResultWithCode<CustomerAttrVo> result) {
        if (result != null && !result.error && result.data != null) {
            CustomerAttrVo attrVo = result.data;
            if (CollectionUtils.isNotEmpty(attrVo.labelRecords)) {
                if (selectedLabelIndex < attrVo.labelRecords.size()) {
                    selectedLabelRecord = attrVo.labelRecords.get(selectedLabelIndex);
                    // 第一个标签为客户类型时默认选中第二个标签
                    if (attrVo.labelRecords.size() > 1
                            && selectedLabelRecord != null
                            && selectedLabelRecord.customerLabel != null
                            && selectedLabelRecord.customerLabel.name != null
                            && selectedLabelRecord.customerLabel.name.equals(getResources().getString(R.string.customer_type))) {
                        selectedLabelIndex = 1;
                        defaultLabelIndex = selectedLabelIndex;
                        selectedLabelRecord = attrVo.labelRecords.get(selectedLabelIndex);
                    }
                    // Called from the background load, which is why `setPriceAnalysisVisible`
                    // posts to the UI thread.
                    setPriceAnalysisVisible(true);
                } else {
                    setPriceAnalysisVisible(false);
                }
            } else {
                setPriceAnalysisVisible(false);
            }
        }
    }

    @Override
    protected void onDataReady(int callbackType, @Nullable CustomerAnalysisMainActivity.AnalysisResult data) {

        if (data == null || data.countVo == null || data.irVo == null) {
            return;
        }
        currentCountVo = data.countVo;
        currentIrVo = data.irVo;
        if (isYearRange) {
            // In year-range mode the visit count goes into the right tile of the deal row, which
            // is INVISIBLE so it keeps its space. The closing and order counts fill the follow-row
            // right tile and the deal-row left tile, with the texts and listeners given here.
            setNewStatItem(View.VISIBLE, "" + data.countVo.countCustomers, getResources().getString(R.string.customer_analysis_new), Color.parseColor("#f26411"), Color.parseColor("#777777"), newClickListener);
            setLegStatItem(View.VISIBLE, "" + data.countVo.countNew, getResources().getString(R.string.customer_analysis_leg), Color.parseColor("#f26411"), Color.parseColor("#777777"), legClickListener);
            setFollowStatItem(View.VISIBLE, "" + data.countVo.countFollowed, getResources().getString(R.string.customer_analysis_follow), Color.parseColor("#f26411"), Color.parseColor("#777777"), followClickListener);
            setBpStatItem(View.INVISIBLE, "" + data.countVo.countVisit, getResources().getString(R.string.customer_analysis_notime), Color.parseColor("#16a085"), Color.parseColor("#777777"), notimeClickListener);
            setNotimeStatItem(View.VISIBLE, "" + data.countVo.countClosing, getResources().getString(R.string.customer_analysis_deal), Color.parseColor("#f26411"), Color.parseColor("#777777"), dealClickListener);
            setDealStatItem(View.VISIBLE, "" + data.countVo.countOrder, getResources().getString(R.string.customer_analysis_bp), Color.parseColor("#f26411"), Color.parseColor("#777777"), bpClickListener);
        } else {
            // In month or quarter mode all six tiles are visible, each showing its own count,
            // label and drill-down listener.
            setNewStatItem(View.VISIBLE, "" + data.countVo.countCustomers, getResources().getString(R.string.customer_analysis_new), Color.parseColor("#f26411"), Color.parseColor("#777777"), newClickListener);
            setLegStatItem(View.VISIBLE, "" + data.countVo.countNew, getResources().getString(R.string.customer_analysis_leg), Color.parseColor("#f26411"), Color.parseColor("#777777"), legClickListener);
            setFollowStatItem(View.VISIBLE, "" + data.countVo.countFollowed, getResources().getString(R.string.customer_analysis_follow), Color.parseColor("#f26411"), Color.parseColor("#777777"), followClickListener);
            setNotimeStatItem(View.VISIBLE, "" + data.countVo.countVisit, getResources().getString(R.string.customer_analysis_notime), Color.parseColor("#16a085"), Color.parseColor("#777777"), notimeClickListener);
            setDealStatItem(View.VISIBLE, "" + data.countVo.countClosing, getResources().getString(R.string.customer_analysis_deal), Color.parseColor("#f26411"), Color.parseColor("#777777"), dealClickListener);
            setBpStatItem(View.VISIBLE, "" + data.countVo.countOrder, getResources().getString(R.string.customer_analysis_bp), Color.parseColor("#f26411"), Color.parseColor("#777777"), bpClickListener);
        }
        if (selectedLabelRecord != null && selectedLabelRecord.customerLabel != null) {
            priceFilterText.setText(selectedLabelRecord.customerLabel.name);
        }
        // The count report's own turnover data is charted here. A label pick later replaces it
        // with the separately fetched turnover report.
        renderPriceChart(data.countVo.dateRange);
        recommendRightValueText.setText("" + data.irVo.count);
        // 只有筛选为当年当月时才显示跟进推荐
        if (currentMonth == monthFilter && currentTimeFilter != null && currentYear == currentTimeFilter.position) {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendDescLayout.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.GONE);
            recommendDescLayout.setVisibility(View.GONE);
        }
        // Only when the module is disabled, and only once, the upgrade dialog is posted 2000 ms
        // later. Any gated click before then cancels it through `cancelShowDialogTask`.
        if (hintShown == false && handler != null && showDialogRunnable != null && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
            hintShown = true;
            handler.postDelayed(showDialogRunnable, 2000);
        }
    }

    /**
     * Shows the "none" text instead of the list when the data is null, has no items, or has a zero
     * sum. Otherwise the items are sorted in place by their natural order. Slice i and row i take
     * the same colour from `ColorUtils.getColorAt(i)`.
     */
    private void renderPriceChart(CustomerAnalysisTurnoverVo dateRange) {
        if (dateRange == null || !CollectionUtils.isNotEmpty(dateRange.items)) {//没有数据
            priceNoneText.setVisibility(View.VISIBLE);
            foldableItems.setVisibility(View.GONE);
        } else {
            if (dateRange.sum == 0) {
                priceNoneText.setVisibility(View.VISIBLE);
                foldableItems.setVisibility(View.GONE);
            } else {
                priceNoneText.setVisibility(View.GONE);
                foldableItems.setVisibility(View.VISIBLE);

                Collections.sort(dateRange.items);
                List<CustomerAnalysisTurnoverVo.TurnoverItemVo> items = dateRange.items;

                List<PieItem> pis = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    PieItem item;
                    try {
                        // The percentage is money × 100 / sum. For example, money 2500 with a sum
                        // of 10000 gives a slice of 25. If the calculation throws, the slice falls
                        // back to white at 10 so the remaining slices still render.
                        item = createPieItem(ColorUtils.getColorAt(this, i), (float) NumberUtils.divide2(items.get(i).money * 100L, dateRange.sum));
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        AppLogger.error(TAG, "异常数据 崩溃：" + Log.getStackTraceString(e));
                        item = createPieItem(Color.parseColor("#ffffff"), Float.parseFloat("10"));
                    }
                    pis.add(item);
                }
                pieChart.setPieItems(pis);
                showPieChart();

                // The rows are cleared first, so repeated renders replace the list instead of
                // appending to it.
                foldableItems.clearItems();
                for (int i = 0; i < items.size(); i++) {
                    View view = inflater.inflate(R.layout.view_item_customer_analysis, foldableItems, false);
                    PieItemHolder holder = new PieItemHolder(view);

                    CustomerAnalysisTurnoverVo.TurnoverItemVo vo = items.get(i);
                    holder.colorShape.setColor(ColorUtils.getColorAt(this, i));
                    holder.nameText.setText(vo.name);
                    try {
                        // Money is divided by 100 before thousands formatting, so 123456 becomes
                        // 1234.56 before the symbol is prepended. A formatting failure leaves the
                        // inflated text unchanged.
                        holder.numText.setText(getResources().getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide(vo.money, 100.0)));
                    } catch (WrappedException e) {
                        //金额格式化错误
                    }
                    try {
                        // Uses the same money × 100 / sum ratio as the slice, shown to one decimal
                        // with a percent sign.
                        holder.percentText.setText(NumberUtils.formatOneDecimal(NumberUtils.divide2(vo.money * 100L, dateRange.sum)) + "%");
                    } catch (WrappedException e) {
                        //百分比
                    }
                    // Each row carries its item as a tag.
                    view.setTag(vo);
                    foldableItems.addItem(view);
                }
                // Folds the list after all rows are added.
                foldableItems.fold();
            }
        }
    }


    /**
     * A separate protected method, so subclasses can change how the chart is revealed.
     */
    protected void showPieChart() {
        pieChart.setVisibility(View.VISIBLE);
    }

    public PieItem createPieItem(int color, float per) {
        PieItem item = new PieItem();
        item.color = color;
        item.percent = per;
        return item;
    }

    /**
     * Posts the change through `runOnUiThread` because `applyLabelSelection` calls this from the
     * background load.
     */
    private void setPriceAnalysisVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                priceAnalysisLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void setupFilterItems() {
        super.setupFilterItems();
    }

    /**
     * Builds the filter items in order: type 1 is the year, type 2 is the period, and type 3 is
     * the scope, added only when `permissionType` is non-zero. As a side effect it sets the
     * defaults that `fillFilterReq` reads: the current year option, the current month and the
     * scope flags.
     */
    @Override
    public List<BaseListLNFilterBarActivity.FilterItem> getFilterItems() {

        Date now = new Date(ApplicationUtils.getCurrentTime());
        Calendar cal = TimeUtils.getCalendar();
        cal.setTime(now);
        int year = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentYear = year;

        BaseListLNFilterBarActivity.FilterItem item;
        ArrayList<BaseListLNFilterBarActivity.FilterItem> items = new ArrayList<>();
        //客户  年月
        item = FilterBarFactory.createYearRangeFilter(this, 1, year, 10, false, null);
        currentTimeFilter = TimeFilterOptions.buildYearOption(this, year, false);
        // `indexOf` depends on the built option being equal to one in the list. If none matches,
        // the index is -1.
        defaultYearIndex = item.options.indexOf(currentTimeFilter);
        item.selectedIndex = defaultYearIndex;
        items.add(item);

        item = FilterBarFactory.createArrayFilter(this, 2, R.array.item_time_second, null);
        monthFilter = currentMonth;
        // Period options are laid out as whole year at 0, quarters at 1–4 and months from 5, so
        // month m sits at m + 4. For example, month 7 selects index 11, which matches the
        // position-minus-4 rule in `onItemChanged`.
        defaultMonthIndex = monthFilter + 4;
        item.selectedIndex = defaultMonthIndex;//根据当前根据日期进行查询
        items.add(item);

        if (activityType == ACTIVITY_TYPE_SINGLE) {
            isSubordinateFilter = false;
            isMineFilter = true;
            // The single type starts in mine scope with the own id already in the list. The scope
            // item, when shown, preselects option 1.
            selectedUserIds.add(ApplicationUtils.getServerId());//我的
            if (0 != permissionType) {
                initialMode = 1;
                selectedContact = ApplicationUtils.getCurrentContact();
                item = FilterBarFactory.createCurrentUserFilter(this, null, 1, 3);
                items.add(item);
            } else {
                initialMode = 1;
                selectedContact = ApplicationUtils.getCurrentContact();
            }
        } else {
            // Other types start with all subordinates and an empty id list. The scope item, when
            // shown, preselects option 0.
            isSubordinateFilter = true;
            isMineFilter = false;
            selectedUserIds.clear();
            //只有被授权的用户进入这里，才需要将下属和全体放到筛选项中
            if (0 != permissionType) {
                initialMode = 0;
                selectedContact = null;
                item = FilterBarFactory.createCurrentUserFilter(this, null, 0, 3);
                items.add(item);
            } else {
                initialMode = 0;
                selectedContact = null;
            }
        }

        return items;
    }

    /**
     * Without the module, only the default year, the default period and scope options 0 and 1 can
     * be chosen. Any other tap cancels the pending dialog, redirects to the store hint, closes the
     * popup and reports the item as disabled. For example, with `defaultMonthIndex` at 11, tapping
     * 10 redirects.
     */
    @Override
    public boolean isItemDisabled(int position, int whichFilterItem) {
        if (StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
            return super.isItemDisabled(position, whichFilterItem);
        }
        // 未购买时选择非默认筛选项会跳转到购买提示
        switch (whichFilterItem) {
            case 1:
                if (position != defaultYearIndex) {
                    cancelShowDialogTask();
                    jumpToBackpayAnalysis();
                    getFilterBar().dismissPopup();
                    return true;
                }
                break;
            case 2:
                if (position != defaultMonthIndex) {
                    cancelShowDialogTask();
                    jumpToBackpayAnalysis();
                    getFilterBar().dismissPopup();
                    return true;
                }
                break;
            case 3:
                if (position > 1) {
                    cancelShowDialogTask();
                    jumpToBackpayAnalysis();
                    getFilterBar().dismissPopup();
                    return true;
                }
                break;
        }

        return super.isItemDisabled(position, whichFilterItem);
    }

    @Override
    public void onItemChanged(BaseListLNFilterBarActivity.FilterItem selectedfilterItem, int position) {
        // Maps the chosen option onto the filter fields, then reloads. Period position 3 becomes
        // quarter 3; position 9 becomes month 5. Scope positions above 1 return without a reload.
        switch (selectedfilterItem.filterType) {
            case 1:
                if(position < selectedfilterItem.options.size()){
                    // The bounds check keeps an out-of-range position from replacing the current
                    // year option.
                    currentTimeFilter = (ChooserItem) selectedfilterItem.options.get(position);
                }
                break;
            case 2:
                if (position == 0) {
                    isYearRange = true;
                    monthFilter = -1;
                    quarterFilter = -1;
                } else if (position > 0 && position < 5) {
                    isYearRange = false;
                    quarterFilter = position;
                    monthFilter = -1;
                } else {
                    isYearRange = false;
                    quarterFilter = -1;
                    monthFilter = position - 4;
                }
                break;
            case 3:
                if (position == 0) {
                    isSubordinateFilter = true;
                    isMineFilter = false;
                } else if (position == 1) {
                    isSubordinateFilter = false;
                    isMineFilter = true;
                }else{
                    return;
                }
                break;
        }
        // Reloads with the updated fields through the base task runner.
        runTask2(65280, 3, new Object[]{});
    }

    @Override
    public void onContactChosen(Contact employee) {
        // A null pick is ignored. Otherwise both scope flags are cleared, so `fillFilterReq` sends
        // only this contact's server id.
        if (employee != null) {
            isSubordinateFilter = false;
            isMineFilter = false;
            selectedUserIds.clear();

            selectedUserIds.add(employee.serverId);
            runTask2(65280, 3, new Object[]{});
        }
    }

    /**
     * Looks up the customer permission for the current user. Any lookup exception is logged and
     * null is returned.
     */
    @Override
    protected LegWorkPermission getPermission() {
        try {
            return LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
        } catch (Exception e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the six tile listeners. They differ only in the list type, 1 to 6, passed to
     * `openAnalysisCustomerList`. Each one cancels the pending dialog, redirects when the module
     * is disabled, refreshes the request, attaches the count report's time token and opens the
     * list with request code 200.
     */
    protected void initClickListeners() {
        newClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelShowDialogTask();
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                fillFilterReq(null);
                if (currentCountVo != null) {
                    filterReq.token = currentCountVo.time;
                    CustomerNavigator.openAnalysisCustomerList(CustomerAnalysisMainActivity.this, activityType, 1, filterReq, 200);
                } else {
                    AppLogger.error(TAG, "currentAnalysisCountVo == null");
                }
            }
        };
        // Same flow as the first listener, with list type 2.
        legClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelShowDialogTask();
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                fillFilterReq(null);
                if (currentCountVo != null) {
                    filterReq.token = currentCountVo.time;
                    CustomerNavigator.openAnalysisCustomerList(CustomerAnalysisMainActivity.this, activityType, 2, filterReq, 200);
                } else {
                    AppLogger.error(TAG, "currentAnalysisCountVo == null");
                }
            }
        };
        // Same flow, with list type 3.
        followClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelShowDialogTask();
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                fillFilterReq(null);
                if (currentCountVo != null) {
                    filterReq.token = currentCountVo.time;
                    CustomerNavigator.openAnalysisCustomerList(CustomerAnalysisMainActivity.this, activityType, 3, filterReq, 200);
                } else {
                    AppLogger.error(TAG, "currentAnalysisCountVo == null");
                }
            }
        };
        // Same flow, with list type 4.
        notimeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelShowDialogTask();
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                fillFilterReq(null);
                if (currentCountVo != null) {
                    filterReq.token = currentCountVo.time;
                    CustomerNavigator.openAnalysisCustomerList(CustomerAnalysisMainActivity.this, activityType, 4, filterReq, 200);
                } else {
                    AppLogger.error(TAG, "currentAnalysisCountVo == null");
                }
            }
        };
        // Same flow, with list type 5.
        dealClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelShowDialogTask();
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                fillFilterReq(null);
                if (currentCountVo != null) {
                    filterReq.token = currentCountVo.time;
                    CustomerNavigator.openAnalysisCustomerList(CustomerAnalysisMainActivity.this, activityType, 5, filterReq, 200);
                } else {
                    AppLogger.error(TAG, "currentAnalysisCountVo == null");
                }
            }
        };
        // Same flow, with list type 6.
        bpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelShowDialogTask();
                if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
                    jumpToBackpayAnalysis();
                    return;
                }
                fillFilterReq(null);
                if (currentCountVo != null) {
                    filterReq.token = currentCountVo.time;
                    CustomerNavigator.openAnalysisCustomerList(CustomerAnalysisMainActivity.this, activityType, 6, filterReq, 200);
                } else {
                    AppLogger.error(TAG, "currentAnalysisCountVo == null");
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A list opened with request code 200 that returns OK with `extra_data` true triggers a
        // reload with the current filters. Any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (data != null && data.getBooleanExtra("extra_data", false)) {
                        runTask2(65280, 2, new Object[]{});
                    }
                    break;
            }
        }
    }

    /**
     * Carries both reports from `loadInBackground` to `onDataReady`. Either field may be null when
     * its call failed.
     */
    public static class AnalysisResult {
        public CustomerAnalysisVo countVo;
        public CustomerIrVo irVo;
    }

    /**
     * Each `set*StatItem` method fills one tile. A null text becomes empty, and the visibility and
     * click listener are applied to the tile's container rather than to the text views.
     */
    private void setNewStatItem(int visible, String num, String desc, int cNum, int cDesc, View.OnClickListener listener) {
        newNumText.setText(num == null ? "" : num);
        newNumText.setTextColor(cNum);

        newDescText.setText(desc == null ? "" : desc);
        newDescText.setTextColor(cDesc);

        newLeftContainer.setVisibility(visible);
        newLeftContainer.setOnClickListener(listener);
    }

    /**
     * Same pattern, for the right tile of the first row.
     */
    private void setLegStatItem(int visible, String num, String desc, int cNum, int cDesc, View.OnClickListener listener) {
        legNumText.setText(num == null ? "" : num);
        legNumText.setTextColor(cNum);

        legDescText.setText(desc == null ? "" : desc);
        legDescText.setTextColor(cDesc);

        legRightContainer.setVisibility(visible);
        legRightContainer.setOnClickListener(listener);
    }

    /**
     * Same pattern, for the left tile of the follow row.
     */
    private void setFollowStatItem(int visible, String num, String desc, int cNum, int cDesc, View.OnClickListener listener) {
        followNumText.setText(num == null ? "" : num);
        followNumText.setTextColor(cNum);

        followDescText.setText(desc == null ? "" : desc);
        followDescText.setTextColor(cDesc);

        followLeftContainer.setVisibility(visible);
        followLeftContainer.setOnClickListener(listener);
    }

    /**
     * Same pattern, for the right tile of the follow row.
     */
    private void setNotimeStatItem(int visible, String num, String desc, int cNum, int cDesc, View.OnClickListener listener) {
        notimeNumText.setText(num == null ? "" : num);
        notimeNumText.setTextColor(cNum);

        notimeDescText.setText(desc == null ? "" : desc);
        notimeDescText.setTextColor(cDesc);

        followRightContainer.setVisibility(visible);
        followRightContainer.setOnClickListener(listener);
    }

    /**
     * Same pattern, for the left tile of the deal row.
     */
    private void setDealStatItem(int visible, String num, String desc, int cNum, int cDesc, View.OnClickListener listener) {
        dealNumText.setText(num == null ? "" : num);
        dealNumText.setTextColor(cNum);

        dealDescText.setText(desc == null ? "" : desc);
        dealDescText.setTextColor(cDesc);

        dealBpLeftContainer.setVisibility(visible);
        dealBpLeftContainer.setOnClickListener(listener);
    }

    /**
     * Same pattern, for the right tile of the deal row.
     */
    private void setBpStatItem(int visible, String num, String desc, int cNum, int cDesc, View.OnClickListener listener) {
        bpNumText.setText(num == null ? "" : num);
        bpNumText.setTextColor(cNum);

        bpDescText.setText(desc == null ? "" : desc);
        bpDescText.setTextColor(cDesc);

        dealBpRightContainer.setVisibility(visible);
        dealBpRightContainer.setOnClickListener(listener);
    }


    /**
     * Runs only without the module. It builds a non-cancelable dialog whose left button closes the
     * screen and whose right button checks the store permission, opens the recommended service and
     * then closes the screen. It also creates the handler and runnable that `onDataReady` posts.
     */
    private void initUpgradeDialog() {
        if (!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_ANALYZE)) {
            upgradeDialog = new FieldDialogBuilder(this, false).finishSelf();
            upgradeDialog.setCancelable(false);
            upgradeDialog.getTitlePart().setTitle(getResources().getString(R.string.sweet_tip));
            upgradeDialog.getFieldPart().setText(getString(R.string.buy_store_hint2, getString(R.string.customer_analysis_title)));
            upgradeDialog.getButtonPart().setLeftText(getString(R.string.back));
            upgradeDialog.getButtonPart().setRightText(getString(R.string.buy_store));
            upgradeDialog.getButtonPart().setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    finish();
                }
            });
            upgradeDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    StorePermissionHelper.checkPermission(CustomerAnalysisMainActivity.this, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                            // An anonymous `ArrayList` subclass is filled with the single id in
                            // its initializer.
                            AppRouter.StoreIntents.startRecommendService(CustomerAnalysisMainActivity.this, new ArrayList<String>() {{
                                add("144705271616603025854");
                            }}, (short) 54);
                            finish();
                        }
                    });
                }
            });

            handler = new Handler();
            showDialogRunnable = new Runnable() {
                @Override
                public void run() {
                    showUpgradeDialog();
                }
            };
        }
    }

    /**
     * Skips showing when the activity is ending, when no dialog was built, or when it is already
     * visible, so a late post cannot show it twice.
     */
    private void showUpgradeDialog() {
        if (!isFinishing() && !isActivityDestroyed() && upgradeDialog != null && !upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }
    }

    /**
     * Removes a pending post of the upgrade-dialog runnable. Every gated action calls this before
     * redirecting or navigating.
     */
    private void cancelShowDialogTask() {
        if (handler != null && showDialogRunnable != null) {
            handler.removeCallbacks(showDialogRunnable);
        }
    }

    /**
     * Holds the views of one turnover row inflated from `view_item_customer_analysis`: its colour
     * swatch, percentage, name and amount.
     */
    public static class PieItemHolder {
        public View itemView;
        public ShapeView colorShape;
        public TextView percentText;
        public TextView nameText;
        public TextView numText;

        public PieItemHolder(View itemView) {
            this.itemView = itemView;
            colorShape = (ShapeView) itemView.findViewById(R.id.sv);
            percentText = (TextView) itemView.findViewById(R.id.label_percent);
            nameText = (TextView) itemView.findViewById(R.id.label_name);
            numText = (TextView) itemView.findViewById(R.id.label_num);
        }
    }
}
