/*
 * Shows a store product's details and, while the bought service has not ended, its end date.
 * createContentView hides the detail view and the period tip until data arrives. showProduct fills
 * the detail view with logo, name, description, price text and a horizontal picture strip whose
 * height follows the adapter's layout. showServiceInfo compares the service end time with midnight
 * of the current day, and a set fromIm flag keeps the tip hidden.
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

public class PhotoTimeMarkDetailActivity extends BaseStoreDetailActivity {

    private View serviceInfoView;

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_store_photo_time_mark, null);
        serviceInfoView = view.findViewById(R.id.service_info);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) view.findViewById(R.id.detail);
        // Hidden until showProduct gets a non-null product.
        storeDetailView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(PhotoTimeMarkDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));

        tipView = (TextView) view.findViewById(R.id.store_period);
        // Hidden until showServiceInfo finds a service that has not ended.
        tipView.setVisibility(View.GONE);

        return view;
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
    public void showProduct(Product product, boolean isHot) {
        if (product != null) {
            this.product = product;
            storeDetailView.setStoreIcon(product.getLogo());
            storeDetailView.setVisibility(View.VISIBLE);
            storeDetailView.setStoreTxt(product.name);
            storeDetailView.setStoreDetail(product.descD);
            // Default price text; replaced below by the same year text for periodTimeType "1" and
            // by the month text for "2", while any other value keeps this one.
            storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                    StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));

            if (this.product != null && this.product.getAttrMap() != null) {
                String periodTimeType = this.product.attrMap.get("periodTimeType");
                if ("1".equals(periodTimeType)) { //按年
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
                            StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                } else if ("2".equals(periodTimeType)) { //按月
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_month,
                            StoreTextHelper.formatYuanAmount(product.price), StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
                }
            }

            adapter.setAttachments(getPictureAttachments(product));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Picture strip height depends on whether the adapter lays attachments out
            // horizontally; the cast requires the strip to sit in a LinearLayout.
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
        if (data != null) {
            long serverTime = 0;
            try {
                // Midnight of the current day, built by formatting the time to a date and parsing
                // it back with 00:00:00; if parsing fails serverTime stays 0, so any positive
                // endTime counts as not ended.
                serverTime = TimeUtils.parseDateTime(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppLogger.info("BaseStoreDetailActivity", "endTIme:" + data.endTime + " server time:" + serverTime);
            // Compared with midnight, so a service ending at 10:00 today still shows its end date.
            if (data.endTime > serverTime) {
                tipView.setText(getString(R.string.buy_service_period, TimeUtils.formatTime(data.endTime, TimeUtils.DATE_FORMAT)));
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            tipView.setVisibility(View.GONE);
            AppLogger.info("BaseStoreDetailActivity", "data is null");
        }
        // Checked after the branches so fromIm hides the tip whatever the end time.
        if (fromIm) {
            tipView.setVisibility(View.GONE);
        }
    }
}
