/*
 * Reopens the customer list so the user can change which customers are left out, starting from the
 * unticked ids passed in. Loading runs in two steps: a batch request gives the remaining SMS
 * count, then pages of 20 customers follow, using the last server id as the paging cursor. Both
 * the back key and the left button close the screen and return the unticked ids, the two counts
 * and the remaining SMS count as the result.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.widget.ImageButton;

import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.customer.net.CustomerListResult2;
import com.garsadex.pocket.customer.net.SmsCustmCount;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 重新编辑“已选择客户”
 */
public class CustmsSelectedReViewActivity extends CustmsSelectedBaseActivity {
    @SaveInstance
    private long remainingCount;
    private CustomerLabelDoc labelDoc;
    private int custmType;
    private long lastServerId;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        labelDoc = (CustomerLabelDoc) intent.getSerializableExtra("extra_custm_label_doc");
        // Is -1 when no type is passed; refreshData then shows the empty state without requesting
        // customers.
        custmType = intent.getIntExtra("extra_custm_type", -1);

        ArrayList<Long> ids = (ArrayList<Long>) intent.getSerializableExtra("extra_custms_excluded");
        // A fresh set replaces the base class's set and is filled with the ids already unticked,
        // so wrapCustoms shows those rows as unticked.
        selectedIds = new HashSet<>();
        selectedIds.addAll(ids);
        return intent;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] {ImageButton.class, R.drawable.new_back_btn};
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left button, so edits are always returned rather than discarded.
        onLeftButtonClick();
    }

    @Override
    protected void onLeftButtonClick() {
        Intent intent = new Intent();
        intent.putExtra("extra_custms_excluded", getSelectedIdList());
        intent.putExtra("extra_custm_count", new SmsCustmCount(getMobileCustmCount(), getSelectedContactCount()));
        // Sent back as it stands, so the caller gets 0 if the batch request never succeeded.
        intent.putExtra("extra_sms_remaining_count", remainingCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void refreshData() {
        showLoadingView();
        // The customer page is requested only after the batch request for the remaining SMS count
        // succeeds.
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
                            showRefreshView();
                            setProgressVisible(true);
                            return;
                        }

                        Long totalSmsCount = (Long) callbackInfo.data;
                        remainingCount = totalSmsCount;
                        if (custmType == -1) {
                            showRefreshView();
                            // The counts are not reset in this branch, so they keep their current
                            // values.
                            postLoadingState(true);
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
                                            // unticked ids, e.g. 30 - 5 = 25.
                                            setCountTips(result.total - getSelectedIdList().size());
                                            // Contact count = page size from the result minus the
                                            // mobile contacts of the unticked customers currently
                                            // loaded.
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
                                // Stops the pull-up indicator before the error check, so it ends
                                // either way.
                                completePullUp();
                                if (callbackInfo.error) {
                                    new ErrorMessages().showErrorToast(CustmsSelectedReViewActivity.this, callbackInfo.errorCode);
                                    return;
                                }
                                CustomerListResult2 result = (CustomerListResult2) callbackInfo.data;
                                if (result.customers == null || result.customers.size() <= 0) {
                                    // An empty page ends paging by turning pull-up off.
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
}
