/*
 * Shows the outcome screen for a store payment. It reads pay type, trade id and order from the
 * intent, asks StoreService3 for the payment state, and once that call succeeds, fetches the
 * product's server info to fill in the result text. Both server calls answer through callbacks,
 * and each UI update is posted with runOnUiThread only while the activity is still alive. The
 * system back key reopens ProductInUseListActivity, and the back button goes through AppRouter.
 */
package com.garsadex.pocket.store.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.log.MoaLog;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.MyRelativeLayout;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支付结果页：查询支付状态后加载产品信息
 */
public class PaymentResultActivity extends BaseUmengStatisActivity {

    /**
     * -1 when the intent lacks it, which skips the payment query.
     */
    protected int payType;

    protected String tradeId;

    /**
     * Passed to checkPayState as its query type.
     */
    protected int resultType = 1;// 查询类型

    protected Button backButton;

    protected TextView stateText;

    protected TextView infoText;

    protected TextView startupHintText;

    protected ImageView successLogo;

    protected LinearLayout topLayout;

    protected LinearLayout bottomLayout;

    protected MyRelativeLayout rootLayout;

    protected Order order;

    /**
     * Empty unless the order supplies it; loadProductInfo does nothing while it is empty.
     */
    protected String productId = ""; // 认为是产品ID

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_payment_result_activity);
        // initViews must run first because readIntent may reveal startupHintText.
        initViews();
        readIntent();
    }

    protected void initViews() {
        rootLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
        topLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        successLogo = (ImageView) findViewById(R.id.iv_success_logo);
        startupHintText = (TextView) findViewById(R.id.tv_startup_hint);
        stateText = (TextView) findViewById(R.id.tv_pay_state);
        infoText = (TextView) findViewById(R.id.tv_pay_info);
        backButton = (Button) findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.StoreIntents.startProductInUseList(PaymentResultActivity.this);
                finish();
            }
        });
        // onCreate already runs on the UI thread, so this runnable executes immediately rather
        // than being deferred.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.initViews();
                rootLayout.invalidate();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // SINGLE_TOP with CLEAR_TOP reuses an existing list screen and drops the activities above
        // it instead of stacking a new one.
        Intent intent = new Intent(this, ProductInUseListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void readIntent() {
        if (getIntent() != null) {
            int extraPayType = getIntent().getIntExtra("payType", -1);
            payType = extraPayType;
            tradeId = getIntent().getStringExtra("tradeId");
            // 关键，这里有order信息
            order = getIntent().getParcelableExtra("order");
            if (order != null) {
                productId = order.productId;
                // Startup-screen products get an extra hint line.
                if (order.product.getFunction() == ProductType.STARTUP_SREEN) {
                    startupHintText.setVisibility(View.VISIBLE);
                }
            }

            // With no pay type, no query runs and the info text keeps its layout value.
            if (extraPayType != -1) {
                queryPayment();
            }
        }
    }

    /**
     * 获得运行产品信息,用于修改提示语句
     */
    private void loadProductInfo() {
        // Called only from queryPayment's success path, so the product text is filled in after the
        // payment state has been checked.
        if (!TextUtils.isEmpty(productId)) {
            StoreService3.getServerItemInfo(productId, new LoadCallback<ServerItemInfo>() {
                @Override
                public void onSuccess(final ServerItemInfo result) {
                    if (result != null && result.resultTip != null && !isFinishing() && !isActivityDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Types 1 and 2 put the expiry date into conclusion as yyyy-MM-dd,
                                // and only when expireTime is positive. Type 3 fills in two
                                // numbers: the person count, and num times the period count. For
                                // example, 3 persons, num 2 and period 12 give 3 and 24. Any other
                                // type, or an empty conclusion, leaves the text unchanged.
                                if (result.resultTip.type == 1 || result.resultTip.type == 2) {
                                    SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    if (!TextUtils.isEmpty(result.resultTip.conclusion) && result.expireTime > 0) {
                                        String date = sFormat.format(new Date(result.expireTime));
                                        String str = String.format(result.resultTip.conclusion, date);
                                        infoText.setText(str);
                                    }
                                } else if (result.resultTip.type == 3) {
                                    if (!TextUtils.isEmpty(result.resultTip.conclusion)
                                            && order.personInfos != null) {
                                        infoText.setText(String.format(result.resultTip.conclusion, order.personInfos
                                                .size(), order.num * result.resultTip.getPeriodTimeNum()));
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int error, String arg) {
                    MoaLog.info("PaymentResultActivity", "error=" + error + "， message=" + arg);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void queryPayment() {
        // Success runs the product lookup whatever Boolean the server returns; errors are only
        // logged.
        StoreService3.checkPayState(payType, resultType, tradeId, 0, "", new LoadCallback<Boolean>() { // 查询支付状态
                    @Override
                    public void onSuccess(Boolean data) {

                        MoaLog.info("", "data=" + data);
                        if (!isFinishing() && !isActivityDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    loadProductInfo();// 只有在查询完后面查询。

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int error, String arg) {
                        MoaLog.info("store", "error=" + error + ", message=" + arg);
                    }
                });
    }
}
