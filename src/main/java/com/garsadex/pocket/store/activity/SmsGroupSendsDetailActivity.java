/*
 * Detail screen for a directed-SMS product. It shows the product header, with the price and a
 * horizontal strip of picture attachments, and a service section that appears only when the
 * service info has a positive count. In that section, managers get two clickable rows: the number
 * of distinct staff allowed to send, from an ACL member query, and the remaining SMS count, from a
 * batch request. Non-managers see only the remaining count, and that row is read-only. A RESULT_OK
 * return from a child screen re-runs the staff query. Every async callback checks that the
 * activity is still alive before it touches views.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.acl.net.AclItem;
import com.garsadex.pocket.acl.net.AclResponse;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.activity.setting.SmsGSendPrivilegeActivity;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 定向短信货架详情页
 */
public class SmsGroupSendsDetailActivity extends BaseStoreDetailActivity {

    /**
     * Container for the service rows; it stays hidden unless showServiceInfo receives a count
     * above zero and the screen was not opened from IM.
     */
    private View serviceInfoView;
    private View storePeriodLineView;
    private TextFieldView reminderSmsView;
    private TextFieldView canSendStaffView;

    /**
     * 创建子类内容
     */
    @Override
    public View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.store_sms_group_sends_detail_activity, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        storeDetailView = (StoreDetailTextView) contentView.findViewById(R.id.detail);
        storeDetailView.setVisibility(View.GONE);
        // Starts at a count of 0 until refreshProductData delivers the real number of members.
        canSendStaffView = (TextFieldView) contentView.findViewById(R.id.tfv_can_send_sms_staff);
        canSendStaffView.setTextItemValue(getString(R.string.store_sms_count_of__staff_can_send, Integer.valueOf(0)));
        // Lifts any maximum width on the name label so that a long formatted count is not limited
        // by it.
        canSendStaffView.getTextNameTextView().setMaxWidth(Integer.MAX_VALUE);
        // Clicks go to onClick, which acts on this row only when isManager is true.
        canSendStaffView.setOnClickListener(this);
        reminderSmsView = (TextFieldView) contentView.findViewById(R.id.tfv_number_of_reminder_sms);
        TextView tvName = reminderSmsView.getTextNameTextView();
        tvName.setTextColor(getResources().getColor(R.color.reminder_sms_color));
        tvName.setMaxWidth(Integer.MAX_VALUE);
        // The remaining count is written into this row's label, while the staff row puts its count
        // in the value slot.
        reminderSmsView.setTextItemLabel(getString(R.string.store_sms_remainder_sms_to_send, Integer.valueOf(0)));
        reminderSmsView.setOnClickListener(this);
        storePeriodLineView = contentView.findViewById(R.id.store_period_line);
        serviceInfoView = contentView.findViewById(R.id.service_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return contentView;
    }

    @Override
    protected void applyImMode() {
        // The base IM handling runs first; then the service section is hidden, because it is not
        // shown in IM mode.
        super.applyImMode();
        serviceInfoView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.string.enterprise_service_detail;
    }

    @Override
    public void initSubviews() {
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void showProduct(Product data, boolean orderExist) {
        if (data != null) {
            this.product = data;
            storeDetailView.setStoreIcon(data.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(data.name);
            storeDetailView.setStoreDetail(data.descD);
          // A period of 1 gives an empty number, so the price text carries no count; a period of 3
          // passes "3" into price_unit_num next to the formatted yuan amount.
          String num =  data.getPeriodTimeNum()==1?"":String.valueOf(data.getPeriodTimeNum());
            storeDetailView.setStorePriceValue(getString(R.string.price_unit_num,  StoreTextHelper.formatYuanAmount(data.price), num));
            adapter.setAttachments(getPictureAttachments(data));
            //根据数据设置recyclerview高度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // The strip height follows the adapter's orientation for the attachments just set;
            // setLayoutParams below applies the new height.
            if (adapter.isHorizontalLayout()) {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(params);

        }

    }

    @Override
    public void showServiceInfo(ServerItemInfo data) {
        // A null info or a count of zero or less hides the whole service section.
        if (data != null && data.count > 0) {
            serviceInfoView.setVisibility(View.VISIBLE);
            // Non-managers lose the staff row and its separator, and the reminder row loses its
            // value text, its click listener and its arrow, so the row only displays the remaining
            // count.
            if (!isManager) {
                AppLogger.info("BaseStoreDetailActivity", "无操作权限");
                canSendStaffView.setVisibility(View.GONE);
                storePeriodLineView.setVisibility(View.GONE);
                reminderSmsView.getTextItemTextView().setVisibility(View.INVISIBLE);
                reminderSmsView.setOnClickListener(null);
                reminderSmsView.showRightIcon(false, 0);

                loadWithoutProduct();
            } else {
                canSendStaffView.setVisibility(View.VISIBLE);
                storePeriodLineView.setVisibility(View.VISIBLE);
                reminderSmsView.getTextItemTextView().setVisibility(View.VISIBLE);
                reminderSmsView.setOnClickListener(this);
                reminderSmsView.showRightIcon(true, R.drawable.contents_arrow);

                refreshProductData();
                loadWithoutProduct();
            }

        } else {
            AppLogger.info("BaseStoreDetailActivity", "data is null");
            serviceInfoView.setVisibility(View.GONE);
        }
        // Checked last, so IM mode hides the section no matter which branch ran above.
        if (fromIm) {
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the remaining SMS count through CustomerNetExecutor's batch request with the flag
     * set to true. On error nothing is updated and the previous label stays; a null result shows
     * 0.
     */
    public void loadWithoutProduct() {
        CustomerNetExecutor.dispatchBatchRequest(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!isFinishing() && !isActivityDestroyed()) {
                    if (!info.error) {
                        // The update is posted to the view so that the label is changed on the UI
                        // thread, whichever thread delivers the callback.
                        reminderSmsView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (info.data == null) {
                                    reminderSmsView.setTextItemLabel(getString(R.string.store_sms_remainder_sms_to_send, Integer.valueOf(0)));
                                } else {
                                    // The result is cast to Long, so the request must return a
                                    // Long count.
                                    Long size = (Long) info.data;
                                    String txt = getString(R.string.store_sms_remainder_sms_to_send, size);

                                    reminderSmsView.setTextItemLabel(txt);
                                }
                            }
                        });
                    }
                }
            }
        }, true);
    }

    /**
     * Queries ACL members for type 27 and shows how many distinct member ids the first returned
     * item holds. The count is updated only when that item's type is 27.
     */
    public void refreshProductData() {
        AclRequest request = new AclRequest();
        request.queryMembers(27, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!isFinishing() && !isActivityDestroyed()) {
                    if (!info.error) {
                        final AclResponse response = (AclResponse) info.data;
                        // A missing response or a missing item list shows 0 rather than leaving
                        // the old value.
                        if (response == null || response.items == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    canSendStaffView.setTextItemValue(getString(R.string.store_sms_count_of__staff_can_send, Integer.valueOf(0)));
                                }
                            });
                        } else {
                            final List<AclItem> items = response.items;
                            if (items.get(0).type == 27) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CollectionUtils.isNotEmpty(items.get(0).memberIds)) {
                                            // Copying the ids into a HashSet counts duplicates
                                            // once, so ids [5, 5, 9] display as 2.
                                            Set<Long> userIds = new HashSet<Long>(items.get(0).memberIds);
                                            canSendStaffView.setTextItemValue(getString(R.string.store_sms_count_of__staff_can_send, Integer.valueOf(userIds.size())));
                                        } else {
                                            canSendStaffView.setTextItemValue(getString(R.string.store_sms_count_of__staff_can_send, Integer.valueOf(0)));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Non-managers get only the base class handling; neither row navigates.
        if (isManager) {
            switch (v.getId()) {
                //文本框类型数据
                case R.id.tfv_number_of_reminder_sms:
                    IntentManager.startSmsGroupSendsRecord(this);
                    break;
                case R.id.tfv_can_send_sms_staff:
                    Intent intent = new Intent();
                    intent.setClass(this, SmsGSendPrivilegeActivity.class);
                    // Request code 1; onActivityResult does not check the code, so any child
                    // result of RESULT_OK refreshes the staff count.
                    startActivityForResult(intent, 1);
                    break;

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshProductData();
        }
    }
}
