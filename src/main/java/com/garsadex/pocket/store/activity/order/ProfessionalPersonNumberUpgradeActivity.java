/*
 * Shows the details of a professional-edition contact-count upgrade and lets the user pay for it.
 * The upgrade data (proUserCnt) is read from the launching intent, and the product is fetched
 * again on each refresh. fillProductInfo renders the screen only after that fetch returns data.
 * The pay button in the bottom bar opens a confirmation dialog built from both objects. Confirming
 * submits an order, hands its trade id to the payment screen and finishes this activity. The
 * title's back button and the system back key both go through showExitDialog.
 */
package com.garsadex.pocket.store.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.store.activity.profession.PocketAccountDescActivity;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.CreateOrderResult;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.ProUserCnt;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.SrvData;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.ProfessionalStoreService;
import com.garsadex.pocket.store.widget.MessageDialog;
import com.garsadex.pocket.store.widget.OrderDialog;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CallUtils;
import com.garsadex.pocket.utils.DateFormats;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

/**
 * 专业版联系人个数升级
 */
public class ProfessionalPersonNumberUpgradeActivity extends BaseScrollActivity {

    /**
     * These views are filled from proUserCnt in fillProductInfo, and bindViews looks them up again
     * each time onResume2 runs.
     */
    private TextView buyTimeView;
    private TextView maxNumberView;
    private TextView effectiveTimeView;
    private TextView updateTitleView;
    private LinearLayout rootLayout;
    private TextImageNormalForm updateNumberForm;
    private TextImageNormalForm moneyForm;

    /**
     * Upgrade details from the launching intent. While this is null, nothing is rendered,
     * buildOrder returns null and submitOrder returns without sending anything.
     */
    private ProUserCnt proUserCnt;
    /**
     * Set only when loadProductInfo succeeds with non-null data; buildOrder returns null while it
     * is still null.
     */
    private Product product;

    @Override
    protected String getLoggingTag() {
        return "ProfessionalPersonNumberUpgradeActivity";
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.store_professional_person_number_update);
    }

    /**
     * Captures the upgrade extra first, then lets the base class parse the same intent and return
     * its result.
     */
    @Override
    protected Intent parseIntentExtras(Intent data) {
        loadIntentData();
        return super.parseIntentExtras(data);
    }

    /**
     * The base class's refresh hook only re-fetches the product here. proUserCnt keeps the value
     * read from the intent.
     */
    @Override
    protected void refreshData() {
        loadProductInfo();
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.custom_service};
    }

    /**
     * Turns the first right-hand title view, created from the TextView entry in getTitleArgs, into
     * a call button. It gets grey text, a size taken from a dimension resource (unit 0 means
     * pixels) and a phone icon to the left of the text. The null check covers a title bar with no
     * right view.
     */
    @Override
    public void onTitleShown() {
        super.onTitleShown();
        TextView right = (TextView) titleBar.getRightView(0);
        if (right != null) {
            right.setTextColor(Color.parseColor("#666666"));
            //右侧为拨打电话按钮，设置电话字体大小
            right.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.toolbar_item_17dp));
            right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.v3_public_toolbar_phone), null, null, null);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.store_professional_person_number_update_activity;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return false;
    }

    /**
     * The title's back button and the system back key both end here, so the activity either
     * finishes at once or first shows the contact dialog.
     */
    @Override
    protected void onLeftButtonClick() {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The number offered for the call comes from the upgrade data, or from a resource when that
     * number is missing.
     */
    @Override
    protected void onRightButtonClick() {
        CallUtils.showCallDialog(this, getString(R.string.store_callservice_phone), getCustomerPhone());
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_data);
    }

    /**
     * Only the pay button and the price-detail text are handled here. The account description text
     * is also registered with this listener, but its action comes from the ClickableSpan set in
     * setClickableText.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_payment:
                showPaymentDialog();
                break;
            case R.id.tv_prise_detail:
                AppRouter.MiscIntents.startWebBrowser((Context) getActivity(),
                        "http://m.store.example/service/pro/professional.html");
                break;
        }
    }

    /**
     * Views are looked up again on every call, so the fields point at the current content layout
     * before any data is filled in.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        bindViews();
    }

    /**
     * Inflates the bottom buy bar against the footer with attachToRoot false, so the footer's
     * layout params apply, then places it with addViewOnBottom. Its pay button routes back to
     * onClick.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        View payBtn = LayoutInflater.from(this).inflate(R.layout.layout_bottom_buy, getFooterLayout(), false);
        Button buyBtn = (Button) payBtn.findViewById(R.id.btn_payment);
        buyBtn.setOnClickListener(this);
        addViewOnBottom(payBtn, null);
    }

    private void bindViews() {
        rootLayout = (LinearLayout) this.getView2(R.id.rootView);
        buyTimeView = (TextView) findViewById(R.id.tv_buy_time);
        maxNumberView = (TextView) findViewById(R.id.tv_max_number);
        updateTitleView = (TextView) findViewById(R.id.tv_update_title);
        TextView detailView = (TextView) findViewById(R.id.tv_prise_detail);
        effectiveTimeView = (TextView) findViewById(R.id.tv_effective_time);
        TextView accountDescView = (TextView) findViewById(R.id.tv_account_desc);
        updateNumberForm = (TextImageNormalForm) findViewById(R.id.tnf_update_number);
        moneyForm = (TextImageNormalForm) findViewById(R.id.tnf_money);
        detailView.setOnClickListener(this);
        accountDescView.setOnClickListener(this);
        setClickableText(accountDescView,
                getResources().getString(R.string.store_professional_account_desc),
                " " + getResources().getString(R.string.store_professional_account_desc2));
        // Both forms only display values taken from proUserCnt; the upgrade count and the price
        // cannot be edited on this screen.
        updateNumberForm.setEditable(false);
        moneyForm.setEditable(false);
    }

    private void loadIntentData() {
        Intent intent = this.getIntent();
        proUserCnt = intent.getParcelableExtra("product_default_value");
    }

    /**
     * Falls back to a resource string when there is no upgrade data or its phone is empty.
     */
    private String getCustomerPhone() {
        if (proUserCnt != null && !TextUtils.isEmpty(proUserCnt.phone)) {
            return proUserCnt.phone;
        } else {
            return getString(R.string.custom_professional_phone);
        }
    }

    /**
     * When AccountService reports the dialog is due for the current time, a non-cancellable dialog
     * shows the service phone, and OK dismisses it and finishes. The flag is written with false
     * right after show(), before the user responds. If the check is false, the activity finishes
     * at once.
     */
    protected void showExitDialog() {
        if (AccountService.shouldShowProfessionalDialog(System.currentTimeMillis())) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.store_professional_dialog_title);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getCustomerPhone());
            dialog.setButtonText(R.string.ok);
            dialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
            AccountService.setShowProfessionalDialog(System.currentTimeMillis(), false);
        } else {
            finish();
        }
    }

    /**
     * Draws left in grey and right as a link in the link colour, without underline, that opens
     * PocketAccountDescActivity. For left "abc" and right " def" the text is 7 long, so grey
     * covers [0,3) and the link covers [3,7). LinkMovementMethod is what lets the span receive
     * taps. An exception before setText is printed and leaves the view's previous text in place.
     */
    public void setClickableText(TextView textView, String left, String right) {
        try {
            String text = left + right;
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.workflow_value_888)),
                    0, left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent(ProfessionalPersonNumberUpgradeActivity.this,
                                PocketAccountDescActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.link_color));
                    ds.setUnderlineText(false);
                }
            }, left.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取套餐信息
     */
    private void loadProductInfo() {
        showLoadingView();
        // The callbacks can arrive off the main thread. Each one therefore drops the result if the
        // activity is finishing or destroyed, and otherwise posts its UI work through
        // runOnUiThread.
        ProfessionalStoreService.getProductById("144705271616603025865", "1", new LoadCallback<Product>() {
            @Override
            public void onSuccess(final Product data) {
                AppLogger.info("Store", "getProductById-->data=" + data);
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        showRefreshView();
                        // A null product hides the content and passes true to postLoadingState
                        // instead of filling the views.
                        if (data != null) {
                            product = data;
                            fillProductInfo();
                        } else {
                            rootLayout.setVisibility(View.GONE);
                            postLoadingState(true);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String errDesp) {
                AppLogger.info("Store", "getProductById-->message=" + errDesp);
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // On failure the content is hidden, the progress view is made visible and
                        // ErrorMessages turns the code and description into a toast.
                        rootLayout.setVisibility(View.GONE);
                        setProgressVisible(true);
                        showRefreshView();
                        showToast(new ErrorMessages().resolveErrorMessage(getActivity(), errCode, errDesp));
                    }
                });
            }
        });
    }

    /**
     * Renders only proUserCnt; the fetched product is not read here. Dates use
     * DateFormats.DATE_FORMAT in TimeUtils' time zone, and both forms get their unit suffixes from
     * resources. A blank description keeps the title that the layout already shows.
     */
    private void fillProductInfo() {
        if (proUserCnt != null) {
            rootLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(proUserCnt.description)) {
                updateTitleView.setText(proUserCnt.description);
            }
            if (proUserCnt.serviceData != null) {
                SrvData serviceData = proUserCnt.serviceData;
                final long buyTime = serviceData.buyTime;
                final long effectiveTime = serviceData.endTime;
                final long maxNumber = serviceData.userCnt;
                buyTimeView.setText(String.format(getString(R.string.store_professional_buy_time),
                        TimeUtils.formatTime(buyTime, DateFormats.DATE_FORMAT, TimeUtils.getTimeZone())));
                effectiveTimeView.setText(String.format(getString(R.string.store_professional_effective_time),
                        TimeUtils.formatTime(effectiveTime, DateFormats.DATE_FORMAT, TimeUtils.getTimeZone())));
                maxNumberView.setText(String.format(getString(R.string.store_professional_max_number), maxNumber));
            }
            updateNumberForm.setValue(proUserCnt.userCount + this.getString(R.string.people));
            moneyForm.setValue(StoreFormatUtils.formatMoney(proUserCnt.price) + this.getString(R.string.yuan_name));
        }
    }

    private Order buildOrder() {
        // Returns null when the product has not loaded or no ticket info came, which makes
        // showPaymentDialog show nothing.
        Order order = null;
        if (product != null && proUserCnt != null) {
            order = new Order();
            order.price = proUserCnt.price;
            order.num = -1;//表示联系人个数
            order.product = product;
            // An empty productId is not copied, so the Order keeps its own default for that field.
            if (!TextUtils.isEmpty(product.productId)) {
                order.productId = product.productId;
            }
        }
        return order;
    }

    /**
     * The dialog is always created, but it is shown only when an order could be built. Without
     * one, tapping pay has no visible effect. Confirming dismisses the dialog before submitOrder
     * starts the request.
     */
    private void showPaymentDialog() {
        final Order order = buildOrder();
        final OrderDialog dialog = new OrderDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButtonText(R.string.confirm_go_pay);
        dialog.setTitle(R.string.confirm_order_title);
        if (proUserCnt != null && order != null) {
            dialog.bindOrder(order, proUserCnt.userCount, null);
            dialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    submitOrder();
                }
            });
            dialog.show();
        }
    }

    /** 提交订单 **/
    public void submitOrder() {
        // No request is made without a network. A missing proUserCnt returns silently, before any
        // progress dialog appears.
        if (!NetChangeReciver.isNetworkAvailable()) {
            showToast(R.string.workflow_network_failed_msg);
        } else {
            if (proUserCnt == null) {
                return;
            }
            showProgressDialogById(null, R.string.workflow_submiting_msg);
            ProfessionalStoreService.createUserCntOrder(proUserCnt, product, new LoadCallback<CreateOrderResult>() {
                @Override
                public void onSuccess(final CreateOrderResult data) {
                    AppLogger.info("ProfessionalPersonNumberUpgradeActivity", "tradeId=" + data);
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onRefresh runs on both the success and the error path, before the
                            // result is examined.
                            onRefresh();
                            if (data != null && !TextUtils.isEmpty(data.tradeId)) {
                                // Builds a fresh order for payment. The price is forced to at
                                // least 1, so 0 or a negative price becomes 1; the count is 1 and
                                // the server's trade id is attached. The payment screen also gets
                                // the hidden pay types from the result and MoaChatActivity as a
                                // class argument, then this activity finishes.
                                Order order = new Order();
                                order.price = proUserCnt.price;
                                if (order.price <= 0L) {
                                    order.price = 1;
                                }
                                order.num = 1;
                                order.tradeId = data.tradeId;
                                order.product = product;
                                order.productId = product.productId;
                                AppRouter.StoreIntents.startPayment(getActivity(), order, data.hidePayTypes, MoaChatActivity.class);
                                finish();
                            } else {
                                showToast(R.string.create_order_fail);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int code, final String message) {
                    // An error that arrives after the activity is finishing or destroyed is
                    // dropped without a toast.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                            showToast(new ErrorMessages().resolveErrorMessage(getActivity(), code, message));
                        }
                    });
                }
            });
        }
    }
}
