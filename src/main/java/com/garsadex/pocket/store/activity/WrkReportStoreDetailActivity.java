/*
 * Shows the store detail page for the work-report service. It fills the product card with a yearly
 * or monthly price and the attachment images. When the purchased service ends today or later, it
 * shows a tip with the end date.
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

public class WrkReportStoreDetailActivity extends BaseStoreDetailActivity {
    private View periodLine;

    @Override
    public int getLayoutResId() {
        return R.string.enterprise_service_detail;
    }

    @Override
    public View createContentView() {
        View v = LayoutInflater.from(this).inflate(R.layout.store_wrkreport_detail_activity, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) v.findViewById(R.id.detail);
        // The card and the period tip stay hidden until showProduct or showServiceInfo has data.
        storeDetailView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tipView = (TextView) v.findViewById(R.id.store_period);
        tipView.setVisibility(View.GONE);
        periodLine = v.findViewById(R.id.store_period_line);
        return v;
    }


    @Override
    public void initSubviews() {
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
            // Yearly text is the default. periodTimeType "2" replaces it with the monthly text,
            // and any other value keeps the yearly one.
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
            // The cast holds only while the RecyclerView sits inside a LinearLayout in this
            // layout.
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout()) {
                rlp.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                rlp.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(rlp);
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo info) {
        if (info != null) {
            long serverCurrentTime = 0;
            // 纠正当前时间为当天零点，以保证结束当天是有效期
            try {
                // Formats the current time as a date only, appends " 00:00:00" and parses it back,
                // giving the start of today. A service whose endTime is noon today, checked in the
                // evening, is still after that midnight and shows as valid. If parsing fails, the
                // value stays 0 and any positive endTime counts as valid.
                serverCurrentTime = TimeUtils.parseToMillis(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_PATTERN) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            AppLogger.info("BaseStoreDetailActivity", "endTIme:" + info.endTime + " server time:" + serverCurrentTime);
            // Strictly greater, so an endTime exactly at today's midnight counts as expired.
            if (info.endTime > serverCurrentTime) {
                tipView.setText(getString(R.string.buy_service_period, TimeUtils.formatTime(info.endTime, TimeUtils.DATE_PATTERN)));
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            AppLogger.info("BaseStoreDetailActivity", "data is null");
            // With no service data, the tip is hidden.
            tipView.setVisibility(View.GONE);
        }
        // Checked last, so IM mode hides the tip whatever the date check decided.
        if (fromIm) {
            tipView.setVisibility(View.GONE);
        }
    }
}
