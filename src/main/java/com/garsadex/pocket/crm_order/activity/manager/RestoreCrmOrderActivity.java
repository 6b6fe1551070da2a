/*
 * Asks the user to confirm restoring one CRM order whose id arrives in the intent, then sends the
 * restore request and returns that id with RESULT_OK on success. readExtras, an override the base
 * class relies on, reads the id and closes the screen when it is negative. The tip button shows
 * progress and calls sendRestoreRequest, whose callback calls onRefresh and then either finishes
 * with the result or shows an error toast and stays open.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.mine.activity.BaseRestoreActivity;
import com.garsadex.pocket.mine.activity.RestoreExpenseActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 恢复订单界面
 */
public class RestoreCrmOrderActivity extends BaseRestoreActivity {
    private static final String TAG = RestoreExpenseActivity.class.getSimpleName();
    private long crmOrderId;

    /**
     * The same key carries the order id in the incoming intent and in the result intent.
     */
    public static String extraCrmOrderId = "extra_crmorder_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.restore_the_crmorder_title));
        setTipButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress(R.string.restoring);
                sendRestoreRequest();
            }
        });
        setTipHint(R.string.restore_the_crmorder_desc);
    }

    @Override
    protected void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which fails the check below and closes the screen. A null
            // intent leaves the id at 0 and the screen open.
            crmOrderId = intent.getLongExtra(extraCrmOrderId, -1);
            if (crmOrderId < 0) {
                finish();
            }
        }
    }

    @Override
    public void onFollowmenChosen(List<Long> chosenFollowmen) {

    }

    /**
     * Sends the restore request for crmOrderId.
     */
    private void sendRestoreRequest() {
        CrmOrderDataProvider.restoreCrmOrder(crmOrderId, new Callback() {

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                // Called before branching, so it runs on success and on failure alike.
                onRefresh();
                if (!info.error) {
                    Intent intent = new Intent();
                    intent.putExtra(extraCrmOrderId, crmOrderId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ErrorMessages errorMsg = new ErrorMessages();
                    String errorTip = errorMsg.getErrorMessage(RestoreCrmOrderActivity.this, info.errorCode);
                    // Falls back to the generic failure text when ErrorMessages has nothing for
                    // this error code.
                    if (TextUtils.isEmpty(errorTip)) {
                        errorTip = getString(R.string.action_fail);
                    }
                    showCenterToast(errorTip);
                }
            }
        });
    }
}
