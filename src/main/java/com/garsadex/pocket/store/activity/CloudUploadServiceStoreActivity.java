/*
 * Shows the detail page of a single purchasable service. createContentView inflates the view with
 * the detail card and the period tip hidden. showProduct fills the card, picks a yearly or monthly
 * price text and loads the picture attachments into a horizontal list. showServiceInfo decides
 * whether to reveal the tip with the paid-until date. The product, adapter, views and fromIm flag
 * are inherited fields, and initSubviews relies on the recycler view assigned in
 * createContentView.
 */
package com.garsadex.pocket.store.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.ParseException;

public class CloudUploadServiceStoreActivity extends BaseStoreDetailActivity {
    private View serviceInfoView;

    @Override
    public View createContentView() {
        // The layout is inflated with no parent, so the caller decides where the returned root is
        // attached.
        View root = LayoutInflater.from(this).inflate(R.layout.layout_store_cloud_upload_service_activity, null);
        serviceInfoView = root.findViewById(R.id.service_info);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) root.findViewById(R.id.detail);
        // The detail card and the period tip both start hidden; showProduct and showServiceInfo
        // reveal them only once data arrives.
        storeDetailView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //服务期限有效期
        tipView = (TextView) root.findViewById(R.id.store_period);
        tipView.setVisibility(View.GONE);
        return root;
    }

    @Override
    public int getLayoutResId() {
        // Returns a string resource id, not a layout id.
        return R.string.enterprise_service_detail;
    }

    @Override
    public void initSubviews() {
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void showProduct(Product productEntity, boolean status) {
        // A null product leaves every view unchanged, including the hidden detail card.
        if (productEntity != null) {
            product = productEntity;
            storeDetailView.setStoreIcon(productEntity.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(productEntity.name);
            storeDetailView.setStoreDetail(productEntity.descD);
            //默认value
            String text = getString(R.string.price_of_year, StoreTextHelper.formatYuanAmount(productEntity.price), StoreFormatUtils.getPeriodTimeText(product.attrMap));
            storeDetailView.setStorePriceValue(text);
            //"periodTimeType","1")   1 年 2 月
            if (product != null && product.getAttrMap() != null) {
                String periodTimeType = product.attrMap.get("periodTimeType");
                // Example: periodTimeType "2" replaces the text with the price_of_month format,
                // while "1" writes the same yearly text again.
                if ("1".equals(periodTimeType)) {
                    text = getString(R.string.price_of_year, StoreTextHelper.formatYuanAmount(productEntity.price), StoreFormatUtils.getPeriodTimeText(product.attrMap));
                    storeDetailView.setStorePriceValue(text);
                } else if ("2".equals(periodTimeType)) {
                    text = getString(R.string.price_of_month, StoreTextHelper.formatYuanAmount(productEntity.price), StoreFormatUtils.getPeriodTimeText(product.attrMap));
                    storeDetailView.setStorePriceValue(text);
                }
            }
            adapter.setAttachments(getPictureAttachments(productEntity));
            // The cast assumes the recycler view sits in a LinearLayout; its height comes from the
            // adapter's layout mode after the new attachments are set.
            LinearLayout.LayoutParams reParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout()) {
                reParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                reParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(reParams);
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo items) {
        if (items != null) {
            long serverTime = 0;
            try {
                // serverTime is midnight at the start of the current day: the current time is
                // formatted to a date only, " 00:00:00" is appended, and the result is parsed back
                // to milliseconds.
                serverTime = TimeUtils.parseToMillis(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_PATTERN) + " 00:00:00");
            } catch (ParseException pe) {
                // If parsing fails serverTime stays 0, so any positive endTime counts as still
                // valid.
                pe.printStackTrace();
            }
            AppLogger.info("BaseStoreDetailActivity", "endTIme:" + items.endTime + " server time:" + serverTime);
            // Because the comparison is with midnight, a service ending later today still shows
            // its end date, while one that ended before today hides the tip.
            if (items.endTime > serverTime) {
                String time = TimeUtils.formatTime(items.endTime, TimeUtils.DATE_PATTERN);
                String text = getString(R.string.buy_service_period, time);
                tipView.setText(text);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            tipView.setVisibility(View.GONE);
            AppLogger.info("BaseStoreDetailActivity", "data is null");
        }
        // When opened from IM the tip is hidden whatever the service info says, overriding both
        // branches above.
        if (fromIm) {
            tipView.setVisibility(View.GONE);
        }

    }
}
