/*
 * Shows the customers matched by the chosen labels and type, lets the user untick some, and moves
 * on to composing the group SMS. refreshData first fetches the remaining SMS count, then loads the
 * first page of 20 customers. onPullUpRefresh loads later pages, using the server id of the last
 * loaded customer as the cursor. Counts kept by the base class drive the title bar: the next item
 * stays disabled until setCountTips receives a positive number. onRightButtonClick passes the
 * labels, type, counts, remaining SMS count, signature, per-message length and unticked ids on to
 * the next screen.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.customer.net.CustomerListResult2;
import com.garsadex.pocket.customer.net.SmsCustmCount;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class CustmsSelectedActivity extends CustmsSelectedBaseActivity {
    // intent传入的参数
    private CustomerLabelDoc labelDoc;
    /**
     * Is -1 when no type is passed; refreshData then skips the customer request and shows an empty
     * list with zero counts.
     */
    private int custmType;
    private String smsSign;
    /**
     * Defaults to 50 when absent and is only forwarded to the next screen.
     */
    private int eachSmsLength;
    /**
     * Paging cursor: the server id of the last customer received, updated by the first load and by
     * each pull-up.
     */
    private long lastServerId;
    @SaveInstance
    private long remainingCount = -1;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        custmType = intent.getIntExtra("extra_custm_type", -1);
        labelDoc = (CustomerLabelDoc) intent.getSerializableExtra("extra_custm_label_doc");
        smsSign = intent.getStringExtra("extra_sms_sign");
        eachSmsLength = intent.getIntExtra("extra_each_sms_len", 50);
        return intent;
    }

    @Override
    public Object[] getTitleArgs() {
        // The left item reads "previous" and the right item reads "next"; the right item is the
        // one setCountTips enables and disables.
        return new Object[] {TextView.class, R.string.title_previous, TitleBar.LEFT_MARKER,
                TextView.class, R.string.title_next};
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Next starts disabled once loading ends; only setCountTips with a positive count enables
        // it.
        titleBar.disableRightItem(0);
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.please_back_and_refilter);
    }

    @Override
    protected void setCountTips(int mobileCount) {
        super.setCountTips(mobileCount);
        // A count of zero or less keeps next disabled, e.g. 50 customers with all 50 unticked
        // gives 0.
        if (mobileCount > 0) {
            titleBar.enableRightItem(0);
        } else {
            titleBar.disableRightItem(0);
        }
    }

    @Override
    protected void refreshData() {
        showLoadingView();
        // Two requests run in sequence: the batch request yields a Long remaining SMS count, and
        // only after it succeeds is the customer page requested.
        CustomerNetExecutor.dispatchBatchRequest(new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks can arrive after the screen has closed; returning here keeps a
                        // finishing or destroyed activity untouched.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }

                        // 判断请求是否失败
                        if (callbackInfo.error) {
                            // On failure the refresh view is shown with its progress visible, and
                            // no customer request is made.
                            showRefreshView();
                            setProgressVisible(true);
                            return;
                        }

                        Long totalSmsCount = (Long) callbackInfo.data;
                        remainingCount = totalSmsCount;
                        if (custmType == -1) {
                            showRefreshView();
                            postLoadingState(true);
                            setCountTips(0);
                            setSelectedContactCount(0);
                        } else {
                            // Requests the first page: 20 customers starting from cursor 0.
                            CustomerService.sendLabelRequestById(labelDoc, custmType, 20, 0, new Callback() {
                                @Override
                                public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishing() || isActivityDestroyed()) {
                                                return;
                                            }
                                            showRefreshView();

                                            // 判断请求是否失败
                                            if (callbackInfo.error) {
                                                setProgressVisible(true);
                                                return;
                                            }
                                            CustomerListResult2 result = (CustomerListResult2) callbackInfo.data;

                                            if (result.customers == null || result.customers.size() <= 0) {
                                                postLoadingState(true);
                                            } else {
                                                // The last customer's server id becomes the cursor
                                                // for the next pull-up.
                                                lastServerId = result.customers.get(result.customers.size() - 1).serverId;
                                                setData(wrapCustoms(result.customers));
                                            }
                                            // Customers with a mobile = server total minus
                                            // unticked ids, e.g. a total of 50 with 3 unticked
                                            // gives 50 - 3 = 47.
                                            setCountTips(result.total - getSelectedIdList().size());
                                            // Contact count = page size from the result minus the
                                            // mobile contacts of the unticked customers currently
                                            // in the list.
                                            setSelectedContactCount(result.pageSize - getSelectedMobileTotal());
                                        }
                                    });
                                }
                            }, false);
                        }
                    }
                });
            }
        }, true);
    }

    @Override
    protected void onPullUpRefresh() {
        CustomerService.sendLabelRequestById(labelDoc, custmType, 20,
                lastServerId, new Callback() {
                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                // The pull-up indicator is cleared before the error check, so it
                                // stops on both outcomes.
                                completePullUp();
                                if (callbackInfo.error) {
                                    new ErrorMessages().showErrorToast(CustmsSelectedActivity.this, callbackInfo.errorCode);
                                    return;
                                }
                                CustomerListResult2 result = (CustomerListResult2) callbackInfo.data;
                                if (result.customers == null || result.customers.size() <= 0) {
                                    // An empty page means there is no more data, so further
                                    // pull-ups are turned off.
                                    setPullUpEnabled(false);
                                } else {
                                    lastServerId = result.customers.get(result.customers.size() - 1).serverId;
                                    addAllAndRefresh(wrapCustoms(result.customers));
                                }
                            }
                        });
                    }
                }, true);
    }

    @Override
    protected void onRightButtonClick() {
        // Uses the base class's running count, so unticking every customer blocks moving on and
        // shows a toast instead.
        if (getMobileCustmCount() <= 0) {
            showCenterToastById(R.string.validate_custm_count_cannot_be_0);
        } else {
            AppRouter.CustomerRoutes.startCustmMassTexting(this, labelDoc, custmType,
                    new SmsCustmCount(getMobileCustmCount(), getSelectedContactCount()),
                    remainingCount, smsSign, eachSmsLength, getSelectedIdList());
        }
    }
}
