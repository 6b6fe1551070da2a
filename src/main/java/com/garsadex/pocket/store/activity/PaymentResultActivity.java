/*
 * Shows the outcome screen after a store purchase. onCreate binds the views and starts the
 * layout's animation, then reads the pay type and order from the launching intent. When a pay type
 * is present it asks InvoiceService for the pay result, and once that call succeeds it fetches the
 * product's details and fills payInfoText from the server's conclusion template. The order,
 * productId, payType and orderNo fields carry state from the intent into the two network
 * callbacks, and both callbacks stop when the activity is finishing or destroyed. The back button
 * returns to the store, while the system back key returns to the in-use product list.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.InvoiceCallback;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.widget.MyRelativeLayout;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支付结果页面
 */
public class PaymentResultActivity extends BaseUmengStatisActivity {
    /**
     * Sent as the quantity in the pay-result query; nothing in this class changes it from 1.
     */
    protected int quantity = 1;
    /**
     * 支付方式
     */
    protected int payType;
    /**
     * 订单号
     */
    protected String orderNo;
    protected MyRelativeLayout myRelativeLayout;
    protected Button backButton;
    protected LinearLayout topLayout, bottomLayout;
    protected ImageView successLogo;
    protected TextView startupHintText;
    protected TextView payStateText, payInfoText;

    /**
     * Stays empty unless the intent carries an order, and loadProductInfo does nothing while it is
     * empty, so product details are only fetched for an order passed in the intent.
     */
    protected String productId = "";
    /**
     * Order from the intent; its tradeId becomes orderNo, and its items and num feed the type 3
     * message.
     */
    protected Order order;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.store_payment_result_activity);
        initViews();
        // parseIntent runs after initViews because it may change startupHintText's visibility.
        parseIntent();
    }

    @Override
    public String getUmengPageName() {
        return null;
    }

    protected void initViews() {
        myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
        topLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        successLogo = (ImageView) findViewById(R.id.iv_success_logo);
        startupHintText = (TextView) findViewById(R.id.tv_startup_hint);
        payStateText = (TextView) findViewById(R.id.tv_pay_state);
        payInfoText = (TextView) findViewById(R.id.tv_pay_info);
        backButton = (Button) findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the store through the router and closes this screen so it is not
                // left in the back stack.
                ActivityRouter.Store.backToStore(PaymentResultActivity.this);
                finish();
            }
        });

        // onCreate runs on the main thread, so runOnUiThread runs this at once rather than posting
        // it; invalidate redraws the layout once the animation has started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myRelativeLayout.playAnimation();
                myRelativeLayout.invalidate();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The list screen is then started with
        // CLEAR_TOP and SINGLE_TOP, so an existing instance in the task is brought forward and the
        // activities above it are closed, rather than a new copy being stacked.
        super.onBackPressed();
        Intent intent = new Intent(PaymentResultActivity.this, ProductInUseListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 解析intent参数，根据不同的参数做相应的处理
     */
    private void parseIntent() {
        if (getIntent() != null) {
            // -1 marks a missing pay type; in that case no pay-result query is made and the screen
            // keeps its layout text.
            int type = getIntent().getIntExtra("payType", -1);
            order = getIntent().getParcelableExtra("order");
            if(order!=null) {
                productId = order.productId;
                // The startup hint is shown only for startup-screen products.
                if(order.product.getType() == ProductType.STARTUP_SREEN){
                    startupHintText.setVisibility(View.VISIBLE);
                }
            }
            // payType and orderNo are taken from the intent's pay type and order before the query
            // is made.
            payType = type;
            // orderNo is null when the intent has no order.
            orderNo = order != null ? order.tradeId : null;
            if (type != -1) {
                requestPayResult();
            }
        }
    }

    private void loadProductInfo() {
        if(!TextUtils.isEmpty(productId)) {
            InvoiceService.getProductInfo(productId, new InvoiceCallback<ServerItemInfo>() {
                @Override
                public void onSuccess(ServerItemInfo data) {
                    // Drops the result when there is no detail or the activity is already going
                    // away.
                    if (data == null || data.detail == null || isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    final ServerItemInfo finalItemInfo = data;
                    // The view update is posted to the main thread because the callback's thread
                    // is not assumed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Types 1 and 2 fill the template with the expiry date. An expireTime
                            // of 0 or less leaves the text as laid out; a positive millisecond
                            // time is formatted as yyyy-MM-dd in the device's time zone.
                            if (finalItemInfo.detail.type == 1 || finalItemInfo.detail.type == 2) {
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                if (!TextUtils.isEmpty(finalItemInfo.detail.conclusion) && finalItemInfo.expireTime > 0) {
                                    payInfoText.setText(String.format(finalItemInfo.detail.conclusion, df.format(new Date(finalItemInfo.expireTime))));
                                }
                            } else if (finalItemInfo.detail.type == 3) {
                                // Type 3 fills the template with the number of order items and
                                // order.num times the unit value; for 2 items, num 3 and unit
                                // value 30, the arguments are 2 and 90. Any other type leaves
                                // payInfoText unchanged.
                                if (!TextUtils.isEmpty(finalItemInfo.detail.conclusion) && order.items != null) {
                                    payInfoText.setText(String.format(finalItemInfo.detail.conclusion, order.items.size(), order.num * finalItemInfo.detail.getUnitValue()));
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // A failure is only logged, and payInfoText keeps its layout text.
                    AppLogger.info("PaymentResultActivity", "error=" + errorCode + "， message=" + message);
                }


            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取支付结果
     */
    protected void requestPayResult() {
        // Queries with the stored payType, quantity and orderNo, plus a fixed 0 and an empty
        // string.
        InvoiceService.queryPayResult(payType, quantity, orderNo, 0, "", new InvoiceCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The Boolean result is only logged; any success response moves on to
                // loadProductInfo, whatever its value.
                AppLogger.info("", "data=" + data);
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadProductInfo();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // On failure the product info is never loaded.
                AppLogger.info("store", "error=" + errorCode + ", message=" + message);
            }
        });
    }
}
