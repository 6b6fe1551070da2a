/*
 * Shows a product's detail header, its picture attachments and a service-period tip, with no staff
 * row or ordering actions. showProduct fills the header and sets the attachment list's height from
 * the adapter's layout. showServiceInfo shows the tip only when the service end time is later than
 * the start of the current day and the screen was not opened from IM. Both start from views hidden
 * in createContentView.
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
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.ParseException;

/**
 * 企业图片和附件
 */
public class CustomerPhotoAndAttachmentDetailActivity extends BaseStoreDetailActivity {
    /* 服务信息 */
    private View serviceInfoView;


    @Override
    public int getLayoutResId() {
        // Returns a string resource (the enterprise service detail title), not a layout id.
        return R.string.enterprise_service_detail;
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.store_customerphotoandattachment_detail_activity, null);
        serviceInfoView = view.findViewById(R.id.service_info);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) view.findViewById(R.id.detail);
        // Hidden until showProduct receives a non-null product.
        storeDetailView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tipView = (TextView) view.findViewById(R.id.store_period);
        // Hidden until showServiceInfo finds an end time later than today.
        tipView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initSubviews() {
        // Relies on createContentView having already set recyclerView.
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示商品信息
     */
    @Override
    public void showProduct(Product product, boolean cancelSent) {
        if (product != null) {
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            // Default yearly price text; periodTimeType "2" switches it to the monthly text, "1"
            // sets the same yearly text again, and other values keep the default.
            storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                    StoreTextHelper.formatYuanAmount(product.price),
                    StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));

                if (this.product != null && this.product.getAttrMap() != null) {
                String format = this.product.attrMap.get("periodTimeType");
                if ("1".equals(format)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                            StoreTextHelper.formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                } else if ("2".equals(format)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_month,
                            StoreTextHelper.formatYuanAmount(product.price),
                            StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                }
            }

            // Attachments are set before isHorizontalLayout is read, so the height matches the
            // current pictures; the cast below assumes a LinearLayout parent.
            adapter.setAttachments(getPictureAttachments(product));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout() ){
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            }else {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(params);
            
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo info) {
        if (info != null) {
            long serverTime = 0;
            try {
                // Start of the current day, built by formatting the current time as a date and
                // parsing it back with " 00:00:00"; on a parse failure it stays 0, so any positive
                // endTime shows the tip.
                serverTime = TimeUtils.parseToMillis(TimeUtils.formatTime(
                        ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppLogger.warn("BaseStoreDetailActivity", "endTIme:" + info.endTime + " server time:" + serverTime);
            // Example: an endTime at noon today is later than today's midnight and shows the tip;
            // yesterday's endTime hides it.
            if (info.endTime > serverTime) {
                tipView.setText(getString(R.string.buy_service_period,
                        TimeUtils.formatTime(info.endTime, TimeUtils.DATE_FORMAT)));
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            tipView.setVisibility(View.GONE);
            AppLogger.warn("BaseStoreDetailActivity", "data is null");
        }
        // Opening from IM hides the tip whatever the dates say.
        if (fromIm) {
            tipView.setVisibility(View.GONE);
        }
    }

}
