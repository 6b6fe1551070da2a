/*
 * Builds and drives the SMS service block of a store detail screen: a record row showing remaining
 * messages, a second row showing how many staff may send, and a divider line. createView inflates
 * the layout and grabs the three views. updateView decides whether the block is shown and calls
 * bindSmsForm, which sets up the rows by manager permission and starts the remote refreshes.
 * refreshRemainder and refreshCount load counts asynchronously and post text back to the UI
 * thread. Returning from the privilege screen with RESULT_OK triggers another count refresh.
 */
package com.garsadex.pocket.store.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.net.AclItem;
import com.garsadex.pocket.acl.net.AclResponse;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.log.Logger;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.BaseStoreController;
import com.garsadex.pocket.store.activity.setting.SmsGSendPrivilegeActivity;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 短信服务
 */
public class SmsSendController extends BaseStoreController implements View.OnClickListener {

    /**
     * Row showing how many staff may send; it carries the second_item id that onClick routes to
     * the privilege screen.
     */
    protected TextImageNormalForm countView;
    /**
     * Row whose name shows the remaining messages and which, for managers, opens the send records.
     */
    protected TextImageNormalForm recordView;
    protected View lineView;

    public SmsSendController(Product product, BaseStoreDetailActivity activity) {
        super(product, activity);
    }

    @Override
    public OnViewClickCallback createClickListener() {
        // No click callback object is supplied; this controller registers itself as the click
        // listener on its rows instead.
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.enterprise_service_detail;
    }

    @Override
    public String getPriceText(Product product) {
        String value = null;
        // A period of 1 adds no number to the price text; a period of 3 formats the price together
        // with "3".
        if (product.getPeriodTimeNum() == 1) {
            value = "";
        } else {
            value = String.valueOf(product.getPeriodTimeNum());
        }
        return activity.getString(R.string.price_of_num, StoreTextHelper.formatYuanAmount(product.price), value);
    }

    @Override
    public View createView() {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.store_smssend_server_item, null);
        recordView = (TextImageNormalForm) convertView.findViewById(R.id.store_period);
        lineView = convertView.findViewById(R.id.store_period_line);
        countView = (TextImageNormalForm) convertView.findViewById(R.id.second_item);
        // isSmsEnabled returns true here; an override returning false hides the count row and line
        // and skips listener setup.
        if (isSmsEnabled()) {
            initSmsViews();
            lineView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
        return convertView;
    }

    protected boolean isSmsEnabled() {
        return true;
    }

    protected boolean hasPermission() {
        // Manager status decides both which rows bindSmsForm shows and whether onClick does
        // anything.
        return activity.isManager;
    }

    @Override
    public void updateView(View convertView, ServerItemInfo data, boolean ignoreOnsale) {
        // The block shows only when data is present with a positive itemCount; ignoreOnsale below
        // hides it in every case.
        if (data != null && data.itemCount > 0) {
            bindSmsForm(countView, data, ignoreOnsale);
            convertView.setVisibility(View.VISIBLE);
        } else {
            Logger.info(logTag, "data is null");
            convertView.setVisibility(View.GONE);
        }

        if (ignoreOnsale) {
            convertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // 无处理
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (hasPermission() == false) {
            // 无权限，则所有点击都无效
            return;
        }
        switch (v.getId()) {
            case R.id.store_period: {
                AppRouter.startSmsGroupSendsRecord(activity);
                break;
            }
            case R.id.second_item: {
                Intent intent = new Intent();
                intent.setClass(activity, SmsGSendPrivilegeActivity.class);
                // onActivityResult does not check request code 1; it refreshes the count on any OK
                // result.
                activity.startActivityForResult(intent, 1);
                break;
            }
        }
    }

    /***** sms ************************************************************************/
    public void initSmsViews() {
        // 设置监听事件
        countView.setValue(activity.getString(R.string.store_sms_count_of__staff_can_send, 0));
        // Both counts start at 0 until the remote refreshes replace them.
        recordView.setName(activity.getString(R.string.store_sms_remainder_sms_to_send, 0));
        recordView.setOnClickListener(this);
        countView.setOnClickListener(this);
    }

    public void bindSmsForm(TextImageNormalForm convertView, ServerItemInfo data, boolean ignoreOnsale) {
        // Here convertView is the count row passed by updateView. Non-managers get the count row
        // and line hidden and a non-clickable, non-editable record row, and only the remainder is
        // fetched.
        if (hasPermission() == false) {
            Logger.info(logTag, "无操作权限");
            convertView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            recordView.setValue("");
            recordView.setOnClickListener(null);
            recordView.setEditable(false);
            refreshRemainder();
        } else {
            convertView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            recordView.setValue(activity.getString(R.string.store_sms_send_record));
            recordView.setOnClickListener(this);
            recordView.setEditable(true);
            refreshCount();
            refreshRemainder();
        }
    }

    /**
     * 刷新剩余短信条数
     */
    public void refreshRemainder() {
        CustomerNetExecutor.dispatchBatchRequest(new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // The response can arrive after the screen is gone, so finishing or destroyed
                // activities are skipped; an error leaves the old text in place.
                if (activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                if (info.error) {
                    return;
                }
                recordView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.data == null) {
                            recordView.setName(activity.getString(R.string.store_sms_remainder_sms_to_send, 0));
                        } else {
                            // Null data shows 0; otherwise the payload is cast to Long, so the
                            // batch request must deliver that type.
                            Long count = (Long) info.data;
                            String text = activity.getString(R.string.store_sms_remainder_sms_to_send, count);
                            recordView.setName(text);
                        }
                    }
                });
            }
        },true);
    }

    public void refreshCount() {
        // aclId=27，短信服务
        AclRequest request = new AclRequest();
        request.queryMembers(27, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> cb) {
                if (activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                if (cb.error) {
                    return;
                }
                AclResponse response = (AclResponse) cb.data;
                // A missing response or item list shows 0, set on the UI thread.
                if (response == null || response.items == null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            countView.setValue(activity.getString(R.string.store_sms_count_of__staff_can_send, 0));
                        }
                    });
                    return;
                }
                final List<AclItem> items = response.items;
                // Only the first item is read; if its aclId differs, the row keeps its current
                // text.
                if (items.get(0).aclId != 27) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (CollectionUtils.isNotEmpty(items.get(0).memberIds)) {
                            // Member ids go through a HashSet so repeats count once; ids 5, 5 and
                            // 8 give 2.
                            Set<Long> smsSet = new HashSet<Long>(items.get(0).memberIds);
                            countView.setValue(activity.getString(R.string.store_sms_count_of__staff_can_send, smsSet.size()));
                        } else {
                            countView.setValue(activity.getString(R.string.store_sms_count_of__staff_can_send, 0));
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择完群发人员后
        if (resultCode == Activity.RESULT_OK) {
            refreshCount();
        }
    }

}
