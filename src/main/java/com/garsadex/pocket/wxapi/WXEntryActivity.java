/*
 * Receives results that the WeChat SDK hands back to the app. onCreate and onNewIntent pass the
 * incoming intent to IWXAPI.handleIntent, which calls onReq or onResp on this activity. onReq only
 * logs. onResp logs, shows a toast chosen by the response error code and closes the activity. An
 * exception or Error while creating the API or handling an intent is printed, and the activity
 * finishes.
 */
package com.garsadex.pocket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // Paints the window background light grey while the activity is shown.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ededed")));
        }

        try {
            // The false argument turns off the SDK's signature check for this API instance.
            api = WXAPIFactory.createWXAPI(this, AppConstants2.WX_APP_ID, false);
            api.handleIntent(getIntent(), this);
        } catch (Exception | Error e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent comes first so getIntent returns the new intent rather than the one that
            // started the activity.
            setIntent(intent);
            api.handleIntent(getIntent(), this);
        } catch (Exception | Error e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        AppLogger.info("WXEntryActivity", "onReq openId:" + baseReq.openId + " transaction:" + baseReq.transaction + " type:" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppLogger.info("WXEntryActivity", "onResp openId:" + baseResp.openId + " transaction:" + baseResp.transaction + " type:" + baseResp.getType()
                + " errorcode:" + baseResp.errCode + " errorStr:" + baseResp.errStr);
        int resId;
        // Three codes get their own message; every other code shows the unknown message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resId = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resId = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resId = R.string.errcode_deny;
                break;
            default:
                resId = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();

        // Finishes after every response, whatever its code.
        finish();
    }
}
