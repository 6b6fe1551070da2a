/*
 * Lets the user pay for a store order with WeChat Pay or Alipay, then replaces the form with a
 * result fragment. onCreate reads the order from the intent, builds the form and registers a
 * receiver for the WeChat success broadcast. The pay button fetches signed parameters from
 * StoreService3 and hands them to startWechatPay or startAlipay. Alipay reports its status from a
 * worker thread, while WeChat reports back through the broadcast. onStart polls the server for
 * every pay type tried while payState still reads in progress, and showResult is where every
 * outcome is shown and the session domain is marked professional.
 */
package com.garsadex.pocket.store.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.log.MoaLog;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.entity.AlipayResult;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.PaymentParams;
import com.garsadex.pocket.store.entity.WxPayParams;
import com.garsadex.pocket.store.fragment.PaymentResultFragment;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowNameFragment;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PaymentActivity extends BaseUmengStatisActivity implements View.OnClickListener {
    private static final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * Null unless the intent carries it; it is only consulted when professionalFlag is set.
     */
    private ArrayList<Integer> hidePayTypes;//需要隐藏的支付方式（1=微信，2=支付宝）
    /**
     * Read from the intent and handed to the result fragment as its target class; it may be null.
     */
    private Class returnClass;

    /**
     * Also decides whether leaving through the title bar cancels the order.
     */
    private Coupon coupon;//选中的优惠券

    private TitleBar titleBar;
    private TextFieldView nameField;
    private TextFieldView moneyField;

    private CheckBox wechatCheckBox;
    private CheckBox alipayCheckBox;
    private Button payButton;

    private RelativeLayout alipayItem;
    private RelativeLayout wechatPayItem;

    private Order order;

    private FragmentManager fragmentManager;
    private PaymentResultFragment resultFragment;

    /**
     * Created with the activity as context when the instance is built; onCreate registers the app
     * id on it before any request is sent.
     */
    IWXAPI wxApi = WXAPIFactory.createWXAPI(PaymentActivity.this, null);

    private int payType = 1;//支付方式：1=微信，2=支付宝
    private int payMode = 1;//查询支付结果时传给服务的场景参数
    /**
     * Set by either start method and never reset, so after the first attempt every later method
     * switch is queued for polling.
     */
    private boolean payStarted = false;//是否开始支付

    /**
     * 支付状态：0=初始，1=支付中，2=支付宝支付成功，3=支付宝支付失败
     */
    public static int payState = 0;

    /**
     * Pay types whose outcome onStart must check with the server. Because it is a set, trying the
     * same method twice queries it only once. It is cleared after each onStart poll.
     */
    private Set<Integer> pendingPayTypes = new HashSet<Integer>();
    private boolean professionalFlag = false;//是否是专业版购买
    /**
     * Only the WeChat path reports success through this receiver. It stores WeChat as the
     * preferred method and shows the result without the polled flag.
     */
    BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if ("payment_wechatpay_success".equals(action)) {
                payType = 1;
                AccountService.savePayType(payType);//记录用户选择的支付方式
                showResult(payType, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_payment_activity);
        // Runs before readIntent, so the registration happens even when the activity finishes for
        // lack of an order.
        wxApi.registerApp(AppConstants2.WX_APP_ID);
        readIntent();
        // readIntent has already called finish. Returning here skips view setup and receiver
        // registration, which is why onDestroy unregisters only when order is non-null.
        if (order == null) {
            return;
        }
        initViews();
        // payState is static and shared by every instance, so a new payment screen resets whatever
        // an earlier one left behind.
        payState = 0;
        IntentFilter filter = new IntentFilter("payment_wechatpay_success");
        registerReceiver(payResultReceiver, filter);
        // Must be set before any showResult call, because the result fragment is added through it.
        fragmentManager = getSupportFragmentManager();
    }

    private void readIntent() {
        // Each extra may be absent; only a missing order stops the screen.
        if (getIntent() != null) {
            order = getIntent().getParcelableExtra("order");
            coupon = getIntent().getParcelableExtra("extra_coupon");
            returnClass = (Class) getIntent().getSerializableExtra("extra_return_when_bought");
            professionalFlag = getIntent().getBooleanExtra("professional_flag", false);
            hidePayTypes = getIntent().getIntegerArrayListExtra("hide_pay_type");
        }
        if (order == null) {
            finish();
        }
    }

    private void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.store_payment_order_title, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        moneyField = (TextFieldView) findViewById(R.id.tfv_order_money);
        nameField = (TextFieldView) findViewById(R.id.tfv_order_name);
        moneyField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
        moneyField.setTextItemValueColor(getResources().getColor(R.color.total_money_color));
        moneyField.setTextItemLabelSize(1, 16.0F);
        moneyField.setTextItemValueSize(1, 15.0F);

        nameField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
        nameField.setTextItemLabelSize(1, 15.0F);
        nameField.setTextItemValueSize(1, 15.0F);

        if (order.product != null) {
            nameField.setTextItemValue(order.product.name);
        }
        moneyField.setTextItemValue(StoreFormatUtils.formatCouponPrice(order.price, coupon));//支付价格需要带上优惠券抵消折扣后的价格

        wechatCheckBox = (CheckBox) findViewById(R.id.cb_wechatpay);
        alipayCheckBox = (CheckBox) findViewById(R.id.cb_alipay);

        alipayItem = (RelativeLayout) findViewById(R.id.rl_alipay_item);
        alipayItem.setOnClickListener(this);
        wechatPayItem = (RelativeLayout) findViewById(R.id.rl_wechatpay_item);
        wechatPayItem.setOnClickListener(this);
        payButton = (Button) findViewById(R.id.btn_pay);
        // The checks run in order: a method must be ticked, the network must be up, and for WeChat
        // the app must be installed. Any failure returns before a loading dialog is shown.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wechatCheckBox.isChecked() && !alipayCheckBox.isChecked()) {
                    showToastById(R.string.store_selected_pay_method);
                    return;
                }
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showToastById(R.string.workflow_network_failed_msg);
                    return;
                }
                // WeChat wins if both boxes are ticked, since the Alipay branch is only an else.
                if (wechatCheckBox.isChecked()) {
                    // When the WeChat package is missing, a two-button dialog offers to open the
                    // download page instead of paying.
                    if (!StoreFormatUtils.isPackageInstalled(PaymentActivity.this, "com.tencent.mm")) {
                        MoaAlertDialog.Builder dialogBuilder = new MoaAlertDialog.Builder(
                                PaymentActivity.this, MoaAlertDialog.AlertButtonStyle.TWO);
                        dialogBuilder.setMessage(getString(R.string.install_wechat_hint));
                        dialogBuilder.setNegativeText(getString(R.string.cancel));
                        dialogBuilder.setPositiveText(getString(R.string.go_download));
                        dialogBuilder.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentUtils.openUrl(PaymentActivity.this, "http://weixin.qq.com/");
                            }
                        });
                        dialogBuilder.show();
                    } else {
                        showLoading(R.string.store_dialog_loading);
                        // Signed parameters are fetched per tradeId. onRefresh runs on both
                        // outcomes after showLoading, and server error text is toasted only when
                        // it is non-empty.
                        StoreService3.getWechatPayParams(order.tradeId, new LoadCallback<WxPayParams>() {
                            @Override
                            public void onSuccess(WxPayParams result) {
                                Gson g = new Gson();
                                MoaLog.info(TAG, g.toJson(result));
                                startWechatPay(result);
                                onRefresh();
                            }

                            @Override
                            public void onError(int error, String arg) {
                                MoaLog.info(TAG, "error=" + error + ", message=" + arg);
                                onRefresh();
                                if (!TextUtils.isEmpty(arg)) {
                                    showToast(arg);
                                }
                            }
                        });
                    }
                } else if (alipayCheckBox.isChecked()) {
                    showLoading(R.string.store_dialog_loading);
                    // Same flow as the WeChat branch, except that Alipay then pays on its own
                    // thread.
                    StoreService3.getAlipayParams(order.tradeId, new LoadCallback<PaymentParams>() {
                        @Override
                        public void onSuccess(PaymentParams result) {
                            Gson g = new Gson();
                            MoaLog.info(TAG, g.toJson(result));
                            startAlipay(result);
                            onRefresh();
                        }

                        @Override
                        public void onError(int error, String arg) {
                            MoaLog.info(TAG, "error=" + error + ", message=" + arg);
                            onRefresh();
                            if (!TextUtils.isEmpty(arg)) {
                                showToast(arg);
                            }
                        }
                    });
                }
            }
        });

        // Restores the last method that reached success. Any value other than 1 or 2 leaves both
        // boxes as the layout set them.
        payType = AccountService.getPayType();
        if (payType == 2) {
            wechatCheckBox.setChecked(false);
            alipayCheckBox.setChecked(true);
        } else if (payType == 1) {
            wechatCheckBox.setChecked(true);
            alipayCheckBox.setChecked(false);
        }

        // For a professional purchase, the listed pay types are removed from the screen. With an
        // empty or missing list, the saved choice above stays.
        if (professionalFlag) {
            if (hidePayTypes == null || hidePayTypes.size() <= 0){
                return;
            }

            // Both boxes are cleared first so a hidden method cannot stay ticked. Example:
            // hidePayTypes [1] hides the WeChat row and its divider and ticks Alipay. With [1, 2]
            // both rows go and nothing is ticked, so the pay button only shows the select-method
            // toast.
            wechatCheckBox.setChecked(false);
            alipayCheckBox.setChecked(false);
            if (isPayTypeHidden(1)) {
                wechatPayItem.setVisibility(View.GONE);
                View line = findViewById(R.id.pay_line);
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if(hidePayTypes.size()==1){
                    selectAlipay();
                }
            }
            if (isPayTypeHidden(2)) {
                alipayItem.setVisibility(View.GONE);
                View line = findViewById(R.id.pay_line);
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if(hidePayTypes.size()==1){
                    selectWechat();
                }
            }
        }
    }

    /**
     * Unboxes each entry for the comparison and skips null entries; a null list means nothing is
     * hidden.
     */
    private boolean isPayTypeHidden(int payType) {
        if (hidePayTypes == null) {
            return false;
        }
        for (Integer hidePayType : hidePayTypes) {
            if (hidePayType != null && hidePayType == payType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // Leaving through the title bar cancels the order on the server only when a coupon
                // was applied and the trade id is known.
                if (coupon != null && order != null && !TextUtils.isEmpty(order.tradeId)) {
                    StoreService3.cancelOrder(order.tradeId);
                }
                finish();
                break;
            case R.id.rl_alipay_item:
                selectAlipay();
                break;
            case R.id.rl_wechatpay_item:
                selectWechat();
                break;
            default:
                break;
        }
    }

    /**
     * Once a payment has been launched, switching method also queues that type, so onStart asks
     * the server about it too.
     */
    private void selectAlipay() {
        if (payStarted) {
            pendingPayTypes.add(2);
        }
        wechatCheckBox.setChecked(false);
        alipayCheckBox.setChecked(true);
    }

    private void selectWechat() {
        if (payStarted) {
            pendingPayTypes.add(1);
        }
        wechatCheckBox.setChecked(true);
        alipayCheckBox.setChecked(false);
    }

    @Override
    public String getPageName() {
        return getString(R.string.store_payment_order_title);
    }

    /**
     * Marks payment as started and queues Alipay for polling before the parameters are checked. An
     * empty signed string therefore still leaves type 2 pending, but with payState not set to 1.
     */
    private void startAlipay(final PaymentParams params) {
        payStarted = true;
        payType = 2;
        pendingPayTypes.add(payType);
        final String payParams = PaymentParams.buildSignedString(params);
        if (TextUtils.isEmpty(payParams)) {
            showToast("支付失败");
            return;
        }

        // PayTask.pay blocks until the Alipay flow ends. It therefore runs on a new thread, and
        // the outcome comes back through runOnUiThread.
        Thread payThread = new Thread(new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentActivity.this);
                // Set on the worker thread. While it stays 1, returning to this screen triggers
                // the server poll in onStart.
                payState = 1;
                String result = alipay.pay(PaymentParams.buildSignedString(params));

                final AlipayResult alipayResult = new AlipayResult(result);
                if (alipayResult != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String resultInfo = alipayResult.resultInfo;
                            String resultStatus = alipayResult.resultStatus;
                            // Only status "9000" counts as success: it saves the method,
                            // broadcasts the Alipay success action and shows the result. Every
                            // other status sets payState to 3, which stops onStart from polling.
                            if (TextUtils.equals(alipayResult.resultStatus, "9000")) {
                                payState = 2;
                                AccountService.savePayType(payType);//记录用户选择的支付方式
                                Intent intent = new Intent("payment_alipay_success");
                                sendBroadcast(intent);
                                showResult(payType, false);
                            } else {
                                payState = 3;
                                if (TextUtils.equals(resultStatus, "8000")) {
                                } else if (TextUtils.equals(resultStatus, "6001")) {
                                } else if (TextUtils.equals(resultStatus, "6002")) {
                                } else {
                                }
                            }
                        }
                    });
                }
            }
        });
        payThread.start();
    }

    /**
     * Queues WeChat for polling, then builds the request. payState becomes 1 only when a request
     * was actually built. Any exception is printed and swallowed, leaving the form on screen.
     */
    private void startWechatPay(WxPayParams params) {
        payStarted = true;
        payType = 1;
        pendingPayTypes.add(payType);
        try {
            PayReq payReq = WxPayParams.toPayReq(params);
            if (payReq != null) {
                payState = 1;
                MoaApplication.getInstance2().suppressBackgroundSwitch();
                wxApi.sendReq(payReq);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs when the user comes back from the payment app. Each queued type is queried once,
        // and only while payment is in progress and no result is shown yet. Example: after WeChat
        // was launched and the user then ticked Alipay, pending is {1, 2}, so both are queried.
        if (payState == 1 && resultFragment == null && pendingPayTypes != null) {
            for(Integer type:pendingPayTypes){
                queryPayResult(type);
            }
            pendingPayTypes.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Restores the static payState and payType; any exception is printed and ignored.
            payState = savedInstanceState.getInt("localPayState");
            payType = savedInstanceState.getInt("payType");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("localPayState", payState);
        outState.putInt("payType", payType);
    }

    private void queryPayResult(final int queryType) {
        // Queries by tradeId, so it relies on onCreate having found an order. payMode is passed as
        // the service's scenario argument.
        StoreService3.queryPayResult(queryType, payMode, order.tradeId, new LoadCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                Gson g = new Gson();
                MoaLog.info(TAG, "data=" + g.toJson(data));
                // Success needs retCode "0" and a live activity. Any other reply, or an error, is
                // only logged and leaves the form in place.
                if (data != null && data.get("retCode") != null && "0".equals(data.get("retCode"))
                        && !isFinishing() && !isActivityDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because payState can change between
                            // the request and this runnable. For example, an Alipay success that
                            // already showed the result sets it to 2.
                            if (payState == 1) {
                                Intent intent = new Intent("payment_alipay_success");
                                sendBroadcast(intent);
                                showResult(queryType, true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int error, String arg) {
                MoaLog.info(TAG, "error=" + error + ", message=" + arg);
            }
        });
    }

    /**
     * fromTimer is true only for results confirmed by the server query, and it reaches the
     * fragment as notifyFlag.
     */
    private void showResult(int payType, boolean fromTimer) {
        Bundle bundle = new Bundle();
        bundle.putInt("payType", payType);
        bundle.putBoolean("notifyFlag", fromTimer);
        bundle.putParcelable("order", order);
        // Hides the payment form and adds the fragment in its container. Setting resultFragment
        // here is what stops later onStart polls.
        findViewById(R.id.ll_payment_layout).setVisibility(View.GONE);
        findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);
        resultFragment = PaymentResultFragment.newInstance(bundle);
        resultFragment.setTargetClass(returnClass);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragmentContent, resultFragment,
                WorkflowNameFragment.class.getSimpleName());
        FragmentUtils.commit(ft);

        // Creates the session domain setting when it is absent, so the vip flag can be written.
        if (AppSession.getInstance().domainSetting == null) {
            AppSession.getInstance().domainSetting = new DomainSetting();
        }
        AppSession.getInstance().domainSetting.vip = 1;//设置域为专业版
        // price is divided by 100: 9999 gives 99.99 and records the professional purchase, while
        // 9998 gives 99.98 and does not.
        if (order.price / 100.00 >= 99.99) {
            AccountService.setProfessionalBought(true);//记录专业版已购买
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, which registers the receiver only after an order was found.
        if (order != null) {
            unregisterReceiver(payResultReceiver);
        }
    }
}
