/*
 * Shows a summary screen of back-payment and refund figures for a chosen year, time slice and
 * person scope, and lets the user open detail lists from each figure. The flow runs from the
 * filter bar (getFilterItems sets defaults, onItemChanged and onContactChosen change them) into
 * the fields that fillFilterRequest copies into the shared filterReq. loadInBackground sends
 * filterReq to CrmBpAnalysisService, and onDataReady writes the returned BackpaySummary into views
 * that findViews looked up on resume. When the DC_CRM_BP_ANALYZE store module is not enabled, only
 * the default filter positions are allowed, clicks lead to the store page, and a purchase dialog
 * appears two seconds after the first data arrives unless a click cancels it first.
 */
package com.garsadex.pocket.crm_backpay.activity.analysis;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.service.CrmBpAnalysisService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.BackpaySummary;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollNetFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollTemplateNetActivity;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.common.filter.TimeFilterOptions;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 回款统计主界面
 */
public class CrmBpAnalysisMainActivity extends BaseScrollNetFilterBarActivity<BackpaySummary> {
    /**
     * 条件筛选类型  1：按年 2：按月
     */
    private static final int TYPE_YEAR_RANGE = 1;
    /**
     * Each TYPE_ value is passed as a filter item type when the filter bar is built, and is the
     * key that onItemChanged and isItemDisabled switch on.
     */
    private static final int TYPE_YEAR_MONTH = 2;
    private static final int TYPE_CONTACT = 3;
    /**
     * 回款radio
     */
    private final static short ACTIVITY_TYPE_BACKPAY = 0;
    /**
     * 退款radio
     */
    private final static short ACTIVITY_TYPE_REFUND = 1;
    /**
     * Read from the intent in parseIntentExtras, default 0. In getFilterItems a value of 0 starts
     * the scope on the current user's id; any other value starts it as own-only with no ids. It is
     * also forwarded to the trend screen.
     */
    public int activityType = 0;
    // 回款 退款数据
    private TextView backpayNumText;
    private TextView backpayNumDesc;
    private LinearLayout backpayCenterLeft;
    private TextView backpayPriceText;
    private TextView backpayPriceDesc;
    private LinearLayout backpayCenterRight;
    private LinearLayout backpayNumberPriceContainer;
    private TextView backpayCustomerName;
    private TextView backpayCustomerDesc;
    private TextView backpayCustomerValue;
    private ImageView backpayCustomerRedPoint;
    private LinearLayout backpayCustomerContainer;
    private TextView backpayOrderName;
    private TextView orderCustomerDesc;
    private TextView backpayOrderValue;
    private ImageView backpayOrderRedPoint;
    private LinearLayout orderContainer;
    private LinearLayout customerOrderContainer;
    private TextView recommendName;
    private TextView recommendDesc;
    private TextView recommendValue;
    private ImageView recommendRedPoint;
    private LinearLayout recommendContainer;
    private LinearLayout recommendDescContainer;
    private TextView refundNumText;
    private TextView refundNumDesc;
    private LinearLayout refundCenterLeft;
    private TextView refundPriceText;
    private TextView refundPriceDesc;
    private LinearLayout refundCenterRight;
    private LinearLayout refundNumberPriceContainer;
    private TextView refundCustomerName;
    private TextView refundCustomerDesc;
    private TextView refundCustomerValue;
    private ImageView refundCustomerRedPoint;
    private LinearLayout refundCustomerContainer;
    private TextView refundOrderName;
    private TextView refundOrderDesc;
    private TextView refundOrderValue;
    private ImageView refundOrderRedPoint;
    private LinearLayout refundOrderContainer;
    private LinearLayout refundCustomerOrderContainer;
    private TextView refundRecommendName;
    private TextView refundRecommendDesc;
    private TextView refundRecommendValue;
    private ImageView refundRecommendRedPoint;
    private LinearLayout refundRecommendContainer;
    private LinearLayout refundRecommendDescContainer;
    private LinearLayout refundRootContainer;
    /**
     * Set the first time onDataReady schedules the purchase dialog, so the two-second timer is
     * posted at most once while this flag stays true.
     */
    @SaveInstance
    private boolean tipShown = false;
    // 计算结束后返回的数据
    private BackpaySummary currentSummary;

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected Intent parseIntentExtras(Intent i) {
        // Both extras fall back to 0 when absent. They are read before super so that later steps,
        // such as getFilterItems, see the values.
        this.permissionType = i.getIntExtra("extra_permission", 0);
        this.activityType = i.getIntExtra("extra_activity_type", 0);

        return super.parseIntentExtras(i);
    }

    /**
     * Nonzero adds a third, person-scope item to the filter bar in getFilterItems. In every case
     * it is forwarded to the trend screen.
     */
    public int permissionType;

    @Override
    public String getTitleText() {
        return getString(R.string.crm_backpay_analysis);
    }

    @Override
    public Object[] getTitleArgs() {
        // The array pairs a view class with a resource and uses TitleBar.LEFT_MARKER between the
        // two entries. This declares a back image button and a text button whose label is the
        // trend string, and onLoadFinished2 later tints that text button.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.analysis_trend
        };
    }

    @Override
    protected void onLeftButtonClick() {
        // Each exit from the screen first removes the pending dialog task, so the purchase dialog
        // cannot pop up during or after navigation.
        cancelDismissTask();
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        cancelDismissTask();
        // The trend screen gets the current activityType, permissionType and chosenContact.
        // Without the module, the store page opens instead, and that also finishes this activity.
        if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
            CrmBpNavigator.openBpAnalysisTrend(this, activityType, permissionType, chosenContact);
        } else {
            openBuyStorePage();
        }
    }

    private void openBuyStorePage() {
        // The id string and the short are passed to the router unchanged. initBuyDialog passes the
        // same pair to startRecommendService.
        AppRouter.StoreIntents.startStoreHint(this, "144705271616603025856", (short) 54,
                CrmBpAnalysisMainActivity.class, getString(R.string.crm_backpay_analysis), 0,
                getString(R.string.buy_store_hint, getString(R.string.crm_backpay_analysis)), null);
        // After starting the store screen, this activity finishes, so pressing back from the store
        // does not return here.
        finish();
    }

    @Override
    protected String getLoggingTag() {
        return "CrmBpAnalysisMainActivity";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crm_bp_analysis_main;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Views are looked up on every resume, before onLoadFinished2 attaches listeners and
        // before onDataReady writes into them.
        findViews();
        // Runs on every resume. It builds the dialog, handler and dismissTask only when the module
        // is not enabled, which leaves those fields null when the module is enabled.
        initBuyDialog();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Every figure block and list row routes its clicks to onClick below, which tells them
        // apart by view id.
        backpayCenterLeft.setOnClickListener(this);
        backpayCenterRight.setOnClickListener(this);
        backpayCustomerContainer.setOnClickListener(this);
        orderContainer.setOnClickListener(this);
        recommendContainer.setOnClickListener(this);

        refundCenterLeft.setOnClickListener(this);
        refundCenterRight.setOnClickListener(this);
        refundCustomerContainer.setOnClickListener(this);
        refundOrderContainer.setOnClickListener(this);
        refundRecommendContainer.setOnClickListener(this);
        // 顶部时间筛选条第一项的文本颜色
        try {
            // Right view 0 is the trend text button declared in getTitleArgs. The cast and the
            // lookup are guarded, so an unexpected view type is only logged and the screen still
            // loads.
            TextView t = (TextView) titleBar.getRightView(0);
            if (t != null) {
                t.setTextColor(getResources().getColor(R.color.public_link_text_color));
            }
        } catch (Exception | Error e) {
            AppLogger.error("CrmBpAnalysisMainActivity", Log.getStackTraceString(e));
        }

    }

    @Override
    protected void onDataReady(int action, @Nullable BackpaySummary summary) {
        // A null summary leaves every view and currentSummary as they were, so the previous
        // figures stay on screen.
        if (summary != null) {
            // currentSummary supplies the counts that onClick passes to the list screens. Until
            // the first non-null result, those counts are 0.
            currentSummary = summary;
            backpayNumText.setText(summary.backpayCount + "");
            try {
                // The amount goes through NumberUtils.divide2 with 100.0 and then through
                // formatThousands, and the money symbol is put in front. If WrappedException is
                // thrown, the price text keeps its previous value.
                backpayPriceText.setText(getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide2(summary.backpayAmount, 100.0)));
            } catch (WrappedException e) {
            }
            backpayCustomerValue.setText(summary.customerCount + "");
            backpayOrderValue.setText(summary.orderCount + "");

            // With refundCount 0 the whole refund block is hidden and its count and price texts
            // are not rewritten. The refund customer and order values below are still set either
            // way.
            if (summary.refundCount > 0) {// 退货数大于0才显示
                refundNumText.setText(summary.refundCount + "");
                try {
                    refundPriceText.setText(getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide2(summary.refundAmount, 100.0)));
                } catch (WrappedException e) {
                }
                refundRootContainer.setVisibility(View.VISIBLE);
            } else {
                refundRootContainer.setVisibility(View.GONE);
            }
            refundCustomerValue.setText(summary.refundCustomerCount + "");
            refundOrderValue.setText(summary.refundOrderCount + "");

            //且必须是收费的才弹出dialog
            if (tipShown == false && handler != null && dismissTask != null && !StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                // Runs only without the module, and only once the handler and task from
                // initBuyDialog exist. The purchase dialog then shows 2000 ms after the first
                // non-null summary, unless cancelDismissTask removes the task first.
                tipShown = true;
                handler.postDelayed(dismissTask, 2000);
            }
        }
    }

    /**
     * Built only when the module is not enabled. It has no cancel option, and its left button
     * finishes the activity.
     */
    private FieldDialogBuilder buyDialog;
    private Handler handler;
    /**
     * Calls dismissBuyDialog, which shows buyDialog when it is not already showing.
     */
    private Runnable dismissTask;

    /**
     * All lookups assume the layout from getContentLayoutId. onLoadFinished2 and onDataReady
     * dereference these fields without null checks.
     */
    private void findViews() {
        backpayNumText = (TextView) findViewById(R.id.txt_backpay_num);
        backpayNumDesc = (TextView) findViewById(R.id.txt_backpay_num_desc);
        backpayCenterLeft = (LinearLayout) findViewById(R.id.container_center_left);
        backpayPriceText = (TextView) findViewById(R.id.txt_backpay_price);
        backpayPriceDesc = (TextView) findViewById(R.id.txt_backpay_price_desc);
        backpayCenterRight = (LinearLayout) findViewById(R.id.container_center_right);
        backpayNumberPriceContainer = (LinearLayout) findViewById(R.id.container_number_price);
        backpayCustomerName = (TextView) findViewById(R.id.tv_backpay_customer_name);
        backpayCustomerDesc = (TextView) findViewById(R.id.tv_backpay_customer_des);
        backpayCustomerValue = (TextView) findViewById(R.id.tv_backpay_customer_right_value);
        backpayCustomerRedPoint = (ImageView) findViewById(R.id.tv_backpay_custome_red_point);
        backpayCustomerContainer = (LinearLayout) findViewById(R.id.ll_customer);
        backpayOrderName = (TextView) findViewById(R.id.tv_order_customer_name);
        orderCustomerDesc = (TextView) findViewById(R.id.tv_order_customer_des);
        backpayOrderValue = (TextView) findViewById(R.id.tv_backpay_order_right_value);
        backpayOrderRedPoint = (ImageView) findViewById(R.id.tv_backpay_order_red_point);
        orderContainer = (LinearLayout) findViewById(R.id.ll_order);
        customerOrderContainer = (LinearLayout) findViewById(R.id.ll_customer_order);
        recommendName = (TextView) findViewById(R.id.tv_recommond_name);
        recommendDesc = (TextView) findViewById(R.id.tv_recommond_des);
        recommendValue = (TextView) findViewById(R.id.tv_recommond_right_value);
        recommendRedPoint = (ImageView) findViewById(R.id.tv_recommond_red_point);
        recommendContainer = (LinearLayout) findViewById(R.id.ll_recommond);
        recommendDescContainer = (LinearLayout) findViewById(R.id.ll_recommond_desc);

        refundNumText = (TextView) findViewById(R.id.txt_refund_num);
        refundNumDesc = (TextView) findViewById(R.id.txt_refund_num_desc);
        refundCenterLeft = (LinearLayout) findViewById(R.id.refund_container_center_left);
        refundPriceText = (TextView) findViewById(R.id.txt_refund_price);
        refundPriceDesc = (TextView) findViewById(R.id.txt_refund_price_desc);
        refundCenterRight = (LinearLayout) findViewById(R.id.refund_container_center_right);
        refundNumberPriceContainer = (LinearLayout) findViewById(R.id.refund_container_number_price);
        refundCustomerName = (TextView) findViewById(R.id.tv_refund_customer_name);
        refundCustomerDesc = (TextView) findViewById(R.id.tv_refund_customer_des);
        refundCustomerValue = (TextView) findViewById(R.id.tv_refund_customer_right_value);
        refundCustomerRedPoint = (ImageView) findViewById(R.id.tv_refund_custome_red_point);
        refundCustomerContainer = (LinearLayout) findViewById(R.id.refund_ll_customer);
        refundOrderName = (TextView) findViewById(R.id.tv_refund_order_name);
        refundOrderDesc = (TextView) findViewById(R.id.tv_refund_order_des);
        refundOrderValue = (TextView) findViewById(R.id.tv_refund_order_right_value);
        refundOrderRedPoint = (ImageView) findViewById(R.id.tv_refund_order_red_point);
        refundOrderContainer = (LinearLayout) findViewById(R.id.refund_ll_order);
        refundCustomerOrderContainer = (LinearLayout) findViewById(R.id.refund_ll_customer_order);
        refundRecommendName = (TextView) findViewById(R.id.refund_tv_recommond_name);
        refundRecommendDesc = (TextView) findViewById(R.id.refund_tv_recommond_des);
        refundRecommendValue = (TextView) findViewById(R.id.refund_tv_recommond_right_value);
        refundRecommendRedPoint = (ImageView) findViewById(R.id.refund_tv_recommond_red_point);
        refundRecommendContainer = (LinearLayout) findViewById(R.id.refund_ll_recommond);
        refundRecommendDescContainer = (LinearLayout) findViewById(R.id.refund_ll_recommond_desc);
        refundRootContainer = (LinearLayout) findViewById(R.id.ll_root_refund);


    }

    @Override
    public void onClick(View v) {
        // Every case first cancels the pending dialog. With the module enabled, each case stamps
        // filterReq.refunds with 0 for the back-payment views or 1 for the refund views, then
        // opens a list with the matching count from currentSummary, or 0 when no data has arrived.
        // Because filterReq is the same object that loadInBackground sends, the refunds value set
        // here stays in it for later loads, since fillFilterRequest never resets it.
        switch (v.getId()) {
            case R.id.container_center_left:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_BACKPAY;
                    }
                    // Both halves of the back-payment figure open the same list with the
                    // backpayCount value. The refund halves further down open the same list with
                    // refundCount.
                    CrmBpNavigator.openBpAnalysisBpList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.backpayCount);
                } else {
                    openBuyStorePage();
                }

                break;

            case R.id.container_center_right:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_BACKPAY;
                    }
                    CrmBpNavigator.openBpAnalysisBpList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.backpayCount);
                } else {
                    openBuyStorePage();
                }
                break;
            case R.id.ll_customer:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_BACKPAY;
                    }
                    CrmBpNavigator.openBpAnalysisCustomerList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.customerCount);
                } else {
                    openBuyStorePage();
                }
                break;
            case R.id.ll_order:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_BACKPAY;
                    }
                    CrmBpNavigator.openBpAnalysisOrderList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.orderCount);
                } else {
                    openBuyStorePage();
                }
                break;
            // This case and the refund ranking case only set refunds when the module is enabled;
            // neither opens a screen. Without the module, both go to the store page like the other
            // cases.
            case R.id.ll_recommond://回款排行
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_BACKPAY;
                    }
                } else {
                    openBuyStorePage();
                }

                break;

            case R.id.refund_container_center_left:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        // The refund cases use the same navigator methods as the back-payment
                        // cases, but they set refunds to 1 and pass the refund-side counts.
                        filterReq.refunds = ACTIVITY_TYPE_REFUND;
                    }
                    CrmBpNavigator.openBpAnalysisBpList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.refundCount);
                } else {
                    openBuyStorePage();
                }
                break;
            case R.id.refund_container_center_right:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_REFUND;
                    }
                    CrmBpNavigator.openBpAnalysisBpList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.refundCount);
                } else {
                    openBuyStorePage();
                }
                break;
            case R.id.refund_ll_customer:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_REFUND;
                    }
                    CrmBpNavigator.openBpAnalysisCustomerList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.refundCustomerCount);
                } else {
                    openBuyStorePage();
                }
                break;
            case R.id.refund_ll_order:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_REFUND;
                    }
                    CrmBpNavigator.openBpAnalysisOrderList(this, 1, filterReq,
                            (currentSummary == null) ? 0 : currentSummary.refundOrderCount);
                } else {
                    openBuyStorePage();
                }
                break;
            case R.id.refund_ll_recommond:
                cancelDismissTask();
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
                    if (filterReq != null) {
                        filterReq.refunds = ACTIVITY_TYPE_REFUND;
                    }
                    //退货没有类似的这里的回款排行页面
                } else {
                    openBuyStorePage();
                }
                break;

            // Ids not handled here, such as the title bar buttons, go to the base class handler.
            default:
                super.onClick(v);
                break;
        }
    }

    private void initBuyDialog() {
        // With the module enabled, this leaves buyDialog, handler and dismissTask unset, which
        // turns off the timer in onDataReady and makes cancelDismissTask do nothing.
        if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
            // 该版本可以正常使用
        } else {
            // The result of finishSelf() is kept as the builder. Combined with
            // setCancelable(false), the user must press one of the two buttons to leave the
            // dialog.
            buyDialog = new FieldDialogBuilder(this, false).finishSelf();
            buyDialog.setCancelable(false);

            buyDialog.getTitlePart().setTitle(getResources().getString(R.string.sweet_tip));
            String hint = getString(R.string.buy_store_hint2, getString(R.string.crm_backpay_analysis));
            buyDialog.getFieldPart().setText(hint);
            buyDialog.getButtonPart().setLeftText(getString(R.string.back));
            buyDialog.getButtonPart().setRightText(getString(R.string.buy_store));
            // The back button closes the dialog and finishes the activity, so the screen cannot be
            // used without buying.
            buyDialog.getButtonPart().setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyDialog.dismiss();
                    finish();
                }
            });
            // The buy button closes the dialog, then runs StorePermissionHelper.checkPermission.
            // The recommend-service screen opens, and this activity finishes, only when that check
            // delivers to the callback.
            buyDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyDialog.dismiss();
                    //添加进入员工推荐
                    StorePermissionHelper.checkPermission(CrmBpAnalysisMainActivity.this, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {

                            // The single-item list holds the same store id string that
                            // openBuyStorePage uses, and the short 54 is passed along with it.
                            AppRouter.StoreIntents.startRecommendService(CrmBpAnalysisMainActivity.this, new ArrayList<String>() {{
                                add("144705271616603025856");
                            }}, (short) 54);
                            finish();
                        }
                    });
                }
            });
            // A new Handler and a new task are created on each resume without the module.
            // cancelDismissTask removes only the task held in these fields at that moment.
            handler = new Handler();
            dismissTask = new Runnable() {
                @Override
                public void run() {
                    dismissBuyDialog();
                }
            };
        }
    }

    /**
     * Despite the name, this shows the purchase dialog. It does nothing once the activity is
     * finishing or destroyed, when buyDialog is null, or when the dialog is already showing.
     */
    private void dismissBuyDialog() {
        if (!this.isFinishing() && !this.isActivityDestroyed()) {
            if (buyDialog != null) {
                if (!buyDialog.isShowing()) {
                    buyDialog.show();
                }
            }
        }
    }

    /**
     * Removes a pending timer so that a click leading to another screen does not also raise the
     * dialog. Without the module's objects it does nothing.
     */
    private void cancelDismissTask() {
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
    }

    /**
     * 筛选条件
     */
    protected CrmBpLineReq filterReq = new CrmBpLineReq();
    /**
     * Copied into filterReq.statuses on each load. It always holds the single value 2, and no code
     * here changes it.
     */
    protected List typeList = new ArrayList<Integer>() {
        {
            add(2);
        }
    }; // 筛选类型时间轴变量
    /**
     * Set to true by option 0 of the time filter. The request then uses currentYearFilter's own
     * start and end times instead of a computed sub-range.
     */
    protected boolean useYearRange = false; // 是否使用按年
    /**
     * Set to the time filter position (1 to 4) for positions in that range, and reset to -1 when a
     * later position is chosen.
     */
    protected int monthFilter = -1;
    /**
     * Holds position minus 4 for positions from 5 on. getFilterItems starts it at the current
     * month number. monthFilter is -1 whenever this is in use.
     */
    protected int quarterFilter = -1;
    // 标记
    boolean ownOnly = false;
    /**
     * Together with ownOnly this marks the scope: own-only is (true, false), all is (false, true),
     * and one chosen contact is (false, false) with customerIds holding that contact's id.
     */
    boolean allScope = true;
    /**
     * Passed by reference as filterReq.lookPids, so later clear() and add() calls change what the
     * next request sends.
     */
    protected List<Long> customerIds = new ArrayList<Long>();
    /**
     * Starts as the current year's option and is replaced by the option chosen in the year filter.
     * When it is null, fillFilterRequest only logs and leaves the times unchanged.
     */
    protected ChooserItem currentYearFilter;

    /**
     * yearPos and quarterPos record the default selections from getFilterItems. Without the
     * module, isItemDisabled allows only these positions; onItemChanged never updates them.
     */
    private int yearPos = 0;
    private int quarterPos = 0;
    private int scopePos = 0;

    /**
     * 填充筛选参数
     *
     * @param afterRefresh
     */
    protected void fillFilterRequest(@Nullable Object afterRefresh) {
        // The scope flags and the id list are copied on every load, so each change in
        // onItemChanged or onContactChosen takes effect on the next runTask2.
        filterReq.isMe = ownOnly;
        filterReq.isAll = allScope;
        filterReq.lookPids = customerIds;
        // 时间筛选
        try {
            if (currentYearFilter != null) {
                // With the year range, both bounds are parsed with Long.valueOf from the option's
                // strings. A parse failure lands in the catch below and leaves the earlier times
                // in place.
                if (useYearRange) {
                    filterReq.startTime = Long.valueOf(currentYearFilter.startTime);
                    filterReq.endTime = Long.valueOf(currentYearFilter.endTime);
                } else {// 按月、季筛选
                    long[] result = null;
                    // A positive monthFilter (time positions 1 to 4) takes its range from
                    // getQuarterRange. Otherwise quarterFilter goes to getMonthRange, for example
                    // position 7 gives quarterFilter 3.
                    if (monthFilter > 0) {
                        result = TimeUtils.getQuarterRange(currentYearFilter.year, monthFilter);
                    } else {
                        result = TimeUtils.getMonthRange(currentYearFilter.year, quarterFilter);
                    }
                    // The times are written only when exactly two values come back; otherwise the
                    // earlier start and end stay in filterReq.
                    if (result.length == 2) {
                        filterReq.startTime = result[0];
                        filterReq.endTime = result[1];
                    }
                }
            } else {
                AppLogger.error("CrmBpAnalysisMainActivity", "Exception: currentFilterYearTime  == null");
            }

        } catch (Exception e) {
            // Any exception in the time block is only logged. The statuses line below still runs
            // and the load goes ahead with the other fields.
            AppLogger.error("CrmBpAnalysisMainActivity", "Exception: currentFilterTime Long.valueOf" + Log.getStackTraceString(e));
        }
        filterReq.statuses = typeList;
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
    protected BaseScrollTemplateNetActivity<BackpaySummary>.TaskResult loadInBackground(@Nullable Object afterRefresh) {
        // Runs off the UI thread. It fills filterReq from the current filter fields, then makes a
        // blocking service call with it.
        fillFilterRequest(afterRefresh);
        OnReturnResultWithCode result = CrmBpAnalysisService.getAnalysisReport(filterReq);
        // The error, error code and data are passed on unchanged; the data is cast to
        // BackpaySummary, so it may be null and onDataReady ignores null.
        return new TaskResult(result.error, result.errorCode, (BackpaySummary) result.data);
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
        // The current date comes from ApplicationUtils.getCurrentTime and is read through
        // TimeUtils.getCalendar. Calendar.MONTH is zero-based, so month ends up between 1 and 12.
        Date date = new Date(ApplicationUtils.getCurrentTime());
        Calendar calendar = TimeUtils.getCalendar();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        List<BaseListLNFilterBarActivity.FilterItem> items = new ArrayList<BaseListLNFilterBarActivity.FilterItem>();
        // year range
        BaseListLNFilterBarActivity.FilterItem item = FilterBarFactory.createYearRangeFilter(this, TYPE_YEAR_RANGE, year, 10, false, null);

        // The default year option is built separately and found in the list with indexOf. Its
        // position becomes both the selected index and yearPos.
        currentYearFilter = TimeFilterOptions.buildYearOption(this, year, false);
        yearPos = item.options.indexOf(currentYearFilter);
        item.selectedIndex = yearPos;
        items.add(item);
        item = FilterBarFactory.createArrayFilter(this, TYPE_YEAR_MONTH, R.array.item_time_second, null);
        this.quarterFilter = month;
        // Time options from 5 onward map to quarterFilter = position - 4, so this selects the
        // current month. For example, month 3 gives quarterPos 7, and onItemChanged maps position
        // 7 back to quarterFilter 3.
        quarterPos = 4 + this.quarterFilter;
        item.selectedIndex = quarterPos;
        items.add(item);
        // Both branches set the same scope defaults from activityType. They differ only in that a
        // nonzero permissionType also adds the person-scope filter item with scopePos as its
        // selection.
        if (permissionType != 0) {
            // activityType 0 starts with scope position 1, with the current user's server id in
            // customerIds and the current contact as chosenContact. Any other value starts
            // own-only with no ids and no contact.
            if (activityType == 0) {
                this.ownOnly = false;
                this.allScope = true;
                // This is add, not a replacement, so each call to getFilterItems appends the
                // server id again.
                customerIds.add(ApplicationUtils.getServerId());
                scopePos = 1;
                // 当前请求的负责人
                chosenContact = ApplicationUtils.getCurrentContact();
            } else {
                this.ownOnly = true;
                this.allScope = false;
                customerIds.clear();
                scopePos = 0;
                chosenContact = null;
            }
            item = FilterBarFactory.createCurrentUserFilter(this, null, scopePos, 3);
            items.add(item);
        } else {
            if (activityType == 0) {
                this.ownOnly = false;
                this.allScope = true;
                customerIds.add(ApplicationUtils.getServerId());
                scopePos = 1;
                // 当前请求的负责人
                chosenContact = ApplicationUtils.getCurrentContact();
            } else {
                this.ownOnly = true;
                this.allScope = false;
                customerIds.clear();
                scopePos = 0;
                chosenContact = null;
            }
        }
        return items;
    }

    @Override
    public boolean isItemDisabled(int position, int rootType) {
        // With the module enabled nothing is blocked. Without it, the switch blocks any year other
        // than yearPos, any time option other than quarterPos, and any contact position above 1.
        if (StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_BP_ANALYZE)) {
            return false;
        } else {
            switch (rootType) {
                case TYPE_YEAR_RANGE: {
                    // A blocked choice opens the store page (which finishes this activity), closes
                    // the filter popup and returns true. A choice equal to the default reaches
                    // break and returns false.
                    if (position != this.yearPos) {
                        cancelDismissTask();
                        openBuyStorePage();
                        getFilterBar().dismissPopup();
                        return true;
                    }
                }
                break;
                case TYPE_YEAR_MONTH: {
                    if (position != this.quarterPos) {
                        cancelDismissTask();
                        openBuyStorePage();
                        getFilterBar().dismissPopup();
                        return true;
                    }
                }
                break;
                case TYPE_CONTACT: {
                    // Positions 0 and 1 are the own-only and all scopes, which stay available. Any
                    // further position is blocked.
                    if (position > 1) {
                        cancelDismissTask();
                        openBuyStorePage();
                        getFilterBar().dismissPopup();
                        return true;
                    }
                }
                break;
            }

            return false;
        }
    }

    @Override
    public void onItemChanged(BaseListLNFilterBarActivity.FilterItem item, int position) {
        // Each branch updates only the fields of its own filter, then one reload at the end
        // rebuilds the whole request through fillFilterRequest.
        switch (item.type) {
            case TYPE_YEAR_RANGE:
                // An out-of-range position keeps the previous year option but still triggers a
                // reload.
                if (position < item.options.size()) {
                    currentYearFilter = (ChooserItem) item.options.get(position);
                }
                break;
            case TYPE_YEAR_MONTH:
                // Position 0 only turns on the year range. monthFilter and quarterFilter keep
                // their old values but are ignored while useYearRange is true.
                if (position == 0) {
                    useYearRange = true;
                } else if (position > 0 && position < 5) {
                    // Positions 1 to 4 set monthFilter directly, for example position 2 gives
                    // monthFilter 2, and clear quarterFilter to -1.
                    this.useYearRange = false;
                    this.monthFilter = position;
                    this.quarterFilter = -1;
                } else {
                    // Positions 5 and above map to quarterFilter = position - 4, for example
                    // position 16 gives 12, and clear monthFilter to -1.
                    this.useYearRange = false;
                    this.monthFilter = -1;
                    this.quarterFilter = position - 4;
                }

                break;
            case TYPE_CONTACT:
                // Only the scope flags change here; customerIds keeps whatever it holds and is
                // still sent as lookPids.
                if (position == 0) {
                    this.ownOnly = true;
                    this.allScope = false;
                } else if (position == 1) {
                    this.ownOnly = false;
                    this.allScope = true;
                } else {
                    // Contact positions above 1 return before the reload below, so choosing one of
                    // them does not run a request here.
                    return;
                }
                break;
            default:
                break;
        }
        // Both arguments are passed to the base class's task runner unchanged, the same as in
        // onContactChosen.
        runTask2(65280, 3, new Object[]{});
    }

    @Override
    public void onContactChosen(Contact c) {
        // A null contact is ignored, with no state change and no reload.
        if (c != null) {
            // Both scope flags false plus a single id in customerIds is the state that limits the
            // report to this one contact.
            this.ownOnly = false;
            this.allScope = false;
            customerIds.clear();
            customerIds.add(c.serverId);
            runTask2(65280, 3, new Object[]{});
        }
    }

    @Override
    protected LegWorkPermission getPermission() {
        LegWorkPermission permission = null;
        try {
            // Looks up the back-payment permission for the current user's server id. Any exception
            // is logged and null is returned, so callers must handle a missing permission.
            permission = LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY);
        } catch (Exception e) {
            AppLogger.error("CrmBpAnalysisMainActivity", Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return permission;
    }

}
