/*
 * Receives WeChat Pay results: onCreate and onNewIntent hand the intent to IWXAPI.handleIntent,
 * which calls back onReq or onResp. For a pay response, onResp records the outcome in
 * PaymentActivity.payState, using 2 for success and 3 otherwise. On success it also broadcasts
 * inside this app's package, and it then closes the activity. Responses of other types are only
 * logged and leave the activity open.
 */
package com.garsadex.pocket.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.activity.order.PaymentActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付返回页
 */
public class WXPayEntryActivity extends BaseUmengStatisActivity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;

    private Handler handler = new Handler();

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, AppConstants2.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        AppLogger.info(TAG, "onReq,req=" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLogger.info(TAG, "onResp--->onPayFinish, errCode = " + resp.errCode);
        // 5: 微信支付的回调类型
        if (resp.getType() == 5) {
            // errCode 0 is success. -2 is marked as cancel below, but it ends in the same payState
            // 3 as any other failure.
            if (resp.errCode == 0) {
                PaymentActivity.payState = 2;
                Intent intent = new Intent("payment_wechatpay_success");
                // setPackage limits the broadcast to receivers in this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else if (resp.errCode == -2) {//支付取消
                PaymentActivity.payState = 3;
            } else {//支付失败
                PaymentActivity.payState = 3;
            }
            // Finishes only for pay responses.
            finish();
        }
    }
}
