/*
 * Shows the store detail page for the attendance phone-binding service. createContentView inflates
 * the views and hides the product card and service block until data arrives. showProduct fills in
 * the card, with a yearly or monthly price. showServiceInfo shows the end-date tip, and for
 * managers it loads the current binding status in the background. A tap on the binding field opens
 * ProductStatusSettingActivity with request code 1111, and onActivityResult reads back the chosen
 * value. The loader callback, the click handler and the result handler share selectedStatus.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.activity.setting.ProductStatusSettingActivity;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 考勤绑定手机服务详情页
 */
public class WrkAttBindPhoneDetailActivity extends BaseStoreDetailActivity implements View.OnClickListener {
    /**
     * Last known binding status: 1 is shown as on and any other value as closed. The loader
     * callback and onActivityResult set it, and the click handler sends it to the settings screen
     * as "setting_status".
     */
    private int selectedStatus = 0;
    private TextFieldView bindPhoneField;
    private View periodLine;
    private View serviceInfoView;

    @Override
    public View createContentView() {
        View v = LayoutInflater.from(this).inflate(R.layout.store_bindphone_wrkatt_activity, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) v.findViewById(R.id.detail);
        // The field starts as closed, and only managers ever see it with a loaded value.
        bindPhoneField = (TextFieldView) v.findViewById(R.id.start_up);
        bindPhoneField.setTextItemLabel(R.string.bind_phone_wrkatt);
        bindPhoneField.setTextItemValue(R.string.close);
        tipView = (TextView) v.findViewById(R.id.store_period);
        periodLine = v.findViewById(R.id.store_period_line);
        serviceInfoView = v.findViewById(R.id.service_info);
        // Both blocks stay hidden until showProduct or showServiceInfo decides what to show.
        storeDetailView.setVisibility(View.GONE);
        serviceInfoView.setVisibility(View.GONE);
        // Attachment images scroll horizontally in a single row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return v;
    }

    @Override
    public int getLayoutResId() {
        return R.string.enterprise_service_detail;
    }

    @Override
    protected void applyImMode() {
        super.applyImMode();
        // Runs after the base behaviour so the service block is hidden in IM mode whatever the
        // base class showed.
        serviceInfoView.setVisibility(View.GONE);
    }

    @Override
    public void initSubviews() {
        // showProduct calls adapter.setAttachments, so the adapter must exist before product data
        // is shown.
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void showProduct(Product product, boolean isAdmin) {
        if (product != null) {
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            // The yearly text is the default, and the periodTimeType check below may replace it.
            // "1" keeps the yearly text, "2" switches to price_of_month, and a missing or other
            // value leaves the yearly text.
            storeDetailView.setStorePriceValue(getString(R.string.price_of_year, StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
            if (product != null && product.getAttrMap() != null) {
                String periodTimeType = product.attrMap.get("periodTimeType");
                if ("1".equals(periodTimeType)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_year, StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                } else if ("2".equals(periodTimeType)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_month, StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                }
            }
            adapter.setAttachments(getPictureAttachments(product));
            // The cast holds only while the RecyclerView's parent in this layout is a
            // LinearLayout.
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // The height follows the adapter's choice of horizontal or vertical images, so wide
            // and tall pictures get different strip heights.
            if (adapter.isHorizontalLayout()) {
                rlp.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                rlp.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(rlp);
        } else {
            // With no product, the service block is hidden.
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo info) {
        if (info != null) {
            if (isServiceAvailable(info)) {
                tipView.setText(getString(R.string.buy_service_period, TimeUtils.formatTime(info.endTime, TimeUtils.DATE_PATTERN)));
                tipView.setVisibility(View.VISIBLE);
                // The service block is shown only when there is a valid period to display.
                if (serviceInfoView.getVisibility() == View.GONE) {
                    serviceInfoView.setVisibility(View.VISIBLE);
                }
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            AppLogger.info("BaseStoreDetailActivity", "data is null");
            serviceInfoView.setVisibility(View.GONE);
        }
        // Non-managers never see the binding switch, and they keep the service block only if the
        // period tip is visible.
        if (!isManager) {
            bindPhoneField.setVisibility(View.GONE);
            periodLine.setVisibility(View.GONE);
            if (tipView.getVisibility() == View.GONE) {
                serviceInfoView.setVisibility(View.GONE);
            }
        } else {
            // Clears the value while the status loads, so a stale "close" label is not shown.
            bindPhoneField.setTextItemValue("");
            AttendanceDataLoader.loadBindPhoneStatus(new LoadCallback<Integer>() {
                @Override
                public void onSuccess(final Integer value) {
                    // The result can arrive after the page is closed, and returning here keeps
                    // views of a dead activity untouched.
                    if (WrkAttBindPhoneDetailActivity.this.isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field and its divider appear only after a successful load, so a
                            // failed load leaves them as before.
                            bindPhoneField.setVisibility(View.VISIBLE);
                            periodLine.setVisibility(View.VISIBLE);
                            selectedStatus = value;
                            if (value == 1) {
                                bindPhoneField.setTextItemValue(R.string.kaiqi);
                            } else {
                                bindPhoneField.setTextItemValue(R.string.close);
                            }
                            // The click listener is attached only here, so before the status is
                            // known a tap does nothing.
                            bindPhoneField.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(WrkAttBindPhoneDetailActivity.this, ProductStatusSettingActivity.class);
                                    i.putExtra("setting_status", selectedStatus);
                                    i.putExtra("setting_title", getString(R.string.bind_phone_wrkatt));
                                    i.putExtra("setting_function_name", "attendanceBinding");
                                    // onActivityResult handles the result under request code 1111.
                                    startActivityForResult(i, 1111);
                                }
                            });
                        }

                    });
                }

                @Override
                public void onError(int errCode, String errMsg) {
                }
            });
        }

        // Checked last, so IM mode hides the service block whatever the branches above set.
        if (fromIm) {
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent leaves the status unchanged. A result without "setting_status"
        // reads as 0 and shows closed.
        if (requestCode == 1111 && data != null) {
            selectedStatus = data.getIntExtra("setting_status", 0);
            if (selectedStatus == 1) {
                bindPhoneField.setTextItemValue(R.string.kaiqi);
            } else {
                bindPhoneField.setTextItemValue(R.string.close);
            }
        }
    }
}
