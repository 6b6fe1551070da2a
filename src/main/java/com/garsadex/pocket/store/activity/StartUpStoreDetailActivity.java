/*
 * Detail screen for the startup-edition product. It shows the product header, with a yearly or
 * monthly price chosen from the periodTimeType attribute, and a strip of attachment pictures.
 * Managers also get a start_up row that opens a translucent screen. The service section shows the
 * purchased end date, but only when that end time is later than the start of the current day, and
 * IM mode always hides it.
 */
package com.garsadex.pocket.store.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.ParseException;

/**
 * 创业版货架详情页
 */
public class StartUpStoreDetailActivity extends BaseStoreDetailActivity implements View.OnClickListener {

    /**
     * Separator shown and hidden together with startUpView.
     */
    private View periodLineView;
    private TextFieldView startUpView;
    private View serviceInfoView;

    @Override
    public int getLayoutResId() {
        return R.string.enterprise_service_detail;
    }

    @Override
    public View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.store_startup_detail_activity, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) contentView.findViewById(R.id.detail);
        startUpView = (TextFieldView) contentView.findViewById(R.id.start_up);
        tipView = (TextView) contentView.findViewById(R.id.store_period);
        periodLineView = contentView.findViewById(R.id.store_period_line);
        serviceInfoView = contentView.findViewById(R.id.service_info);
        // The header and service section stay hidden until showProduct and showServiceInfo supply
        // data.
        storeDetailView.setVisibility(View.GONE);
        serviceInfoView.setVisibility(View.GONE);
        startUpView.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return contentView;
    }

    @Override
    protected void applyImMode() {
        super.applyImMode();
        serviceInfoView.setVisibility(View.GONE);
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
            // The price is first set with the yearly string. It is replaced below only for
            // periodTimeType "1" (yearly again) or "2" (monthly); any other or missing type keeps
            // the yearly text.
            storeDetailView.setStorePriceValue(getString(R.string.price_of_year, StoreTextHelper.formatYuanAmount(data.price), StoreFormatUtils.getPeriodTimeText(product.attrMap)));
            if(data != null && data.getAttrMap() != null) {
                String periodType = data.attrMap.get("periodTimeType");
                if("1".equals(periodType)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_year, StoreTextHelper.formatYuanAmount(data.price), StoreFormatUtils.getPeriodTimeText(product.attrMap)));
                }
                else if("2".equals(periodType)) {
                    storeDetailView.setStorePriceValue(getString(R.string.price_of_month, StoreTextHelper.formatYuanAmount(data.price), StoreFormatUtils.getPeriodTimeText(product.attrMap)));
                }
            }
            adapter.setAttachments(getPictureAttachments(data));
            //根据数据设置recyclerview高度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout()) {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(params);
            // The start_up row and its separator appear only for managers.
            if (!isManager) {
                startUpView.setVisibility(View.GONE);
                periodLineView.setVisibility(View.GONE);
            } else {
                startUpView.setVisibility(View.VISIBLE);
                periodLineView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null product also hides the service section.
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo data) {
        if (data != null) {
            // If parsing fails this stays 0, so any positive end time then counts as still valid.
            long serverTime = 0;
            try {
                // The current time is cut to midnight by formatting only its date and appending
                // 00:00:00. A current time of 15:30 becomes 00:00:00 of the same day.
                serverTime = TimeUtils.parseToMillis(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_PATTERN) + " 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppLogger.info("BaseStoreDetailActivity", "endTIme:" + data.endTime + " server time:" + serverTime);
            // The end time must be strictly after that midnight, so a service ending later today
            // still shows its end date.
            if (data.endTime > serverTime) {
                tipView.setText(getString(R.string.buy_service_period, TimeUtils.formatTime(data.endTime, TimeUtils.DATE_PATTERN)));
                serviceInfoView.setVisibility(View.VISIBLE);
            } else {
                serviceInfoView.setVisibility(View.GONE);
            }
        } else {
            AppLogger.info("BaseStoreDetailActivity", "data is null");
            serviceInfoView.setVisibility(View.GONE);
        }
        // Checked last, so IM mode hides the section whatever was decided above.
        if (fromIm) {
            serviceInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // start_up is handled here first, and every click is then passed to the base class.
        switch (v.getId()) {
            case R.id.start_up:
                IntentManager.StoreIntents.startScaleTranslucent(this);
                break;

        }
        super.onClick(v);
    }

}
