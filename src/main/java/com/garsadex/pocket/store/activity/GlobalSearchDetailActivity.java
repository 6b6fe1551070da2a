/*
 * Product detail screen that builds a content view with a product card, a horizontal attachment
 * image strip and a service-period tip, then fills them when the base class delivers product and
 * service data. showProduct sets the card text and a yearly or monthly price label and sizes the
 * image strip from the adapter's layout. showServiceInfo shows the tip only when the service end
 * time is after the start of today, and it is always hidden when fromIm is set.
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

public class GlobalSearchDetailActivity extends BaseStoreDetailActivity {
    
    private View serviceInfoView;

    @Override
    public int getLayoutResId() {
        return R.string.enterprise_service_detail;
    }

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.store_globalsearch_detail_activity, null);
        serviceInfoView = contentView.findViewById(R.id.service_info);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_main);
        storeDetailView = (StoreDetailTextView) contentView.findViewById(R.id.detail);
        // The card and the tip stay hidden until data arrive.
        storeDetailView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tipView = (TextView) contentView.findViewById(R.id.store_period);
        tipView.setVisibility(View.GONE);
        return contentView;
    }
    
    
	@Override
	public void initSubviews() {
       // The adapter must exist before showProduct, which calls setAttachments on it.
       adapter = new AttachmentGridAdapter(this);
       recyclerView.setAdapter(adapter);
	}

	@Override
	public void showProduct(Product pro, boolean isFromCache) {
		if (pro != null) {
			this.product = pro;
			 storeDetailView.setStoreIcon(pro.getLogo());
			 storeDetailView.setVisibility(View.VISIBLE);
			 storeDetailView.setStoreTxt(pro.name);
			 storeDetailView.setStoreDetail(pro.descD);
			 // The yearly label is the default; it is rewritten below for periodTimeType "1" (the
			 // same yearly text) or "2" (monthly), and any other value or a missing map keeps it.
			 storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
					                                         StoreTextHelper.formatYuanAmount(pro.price), 
					                                         StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
			 if (this.product != null && this.product.getAttrMap() != null) {
				 String periodTimeType = this.product.attrMap.get("periodTimeType");
				 if ("1".equals(periodTimeType)) {
					 storeDetailView.setStorePriceValue(getString(R.string.price_of_year, 
							 StoreTextHelper.formatYuanAmount(pro.price),
							 StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				 } else if ("2".equals(periodTimeType)) {
					 storeDetailView.setStorePriceValue(getString(R.string.price_of_month, 
							 StoreTextHelper.formatYuanAmount(pro.price),
							 StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				 }
			 }
			 adapter.setAttachments(getPictureAttachments(pro));
			 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			 // The strip height follows the layout the adapter reports after the attachments are
			 // set.
			 if (adapter.isHorizontalLayout()) {
				 lp.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
			 } else {
				 lp.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
			 }
			 recyclerView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void showServiceInfo(ServerItemInfo serverItemInfo) {
		if (serverItemInfo != null) {
			 long endTIme = serverItemInfo.endTime;
			 long serverTime = 0;
	         try {
	        	 // Midnight of today, built by formatting the current time to a date and appending
	        	 // 00:00:00; if parsing fails it stays 0, so any positive end time shows the tip.
	        	 serverTime = TimeUtils.parseDateTime(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00");
	         } catch (ParseException e) {
	        	 e.printStackTrace();
	         }
	         AppLogger.info("BaseStoreDetailActivity", "endTIme:" + endTIme + " server time:" + serverTime);
	         // Example: an end time at noon today is after midnight and shows the tip, and an end
	         // time exactly at midnight hides it.
	         if (endTIme > serverTime) {
	        	 tipView.setText(getString(R.string.buy_service_period, TimeUtils.formatTime(endTIme, TimeUtils.DATE_FORMAT)));
	        	 tipView.setVisibility(View.VISIBLE);
	         } else {
	        	 tipView.setVisibility(View.GONE);
	         }
		} else {
			tipView.setVisibility(View.GONE);
			AppLogger.info("BaseStoreDetailActivity","data is null");
		}
		// fromIm overrides both branches above.
		if (fromIm) {
			tipView.setVisibility(View.GONE);
		}
	}
}
