/*
 * Service detail screen that inflates a layout with a product card, a horizontal strip of
 * attachment images and a service-period tip, and fills them when the base class hands over
 * product and service data. showProduct writes the card and picks the yearly or monthly price
 * wording from periodTimeType, then sets the strip height from the adapter's layout.
 * showServiceInfo shows the end date only if it falls after the start of today, and it always
 * hides the tip when fromIm is true.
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

public class LegWrkStoreDetailActivity extends BaseStoreDetailActivity {

	private View periodLineView;

	@Override
	public int getLayoutResId() {
		return R.string.enterprise_service_detail;
	}

	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.store_wrkreport_detail_activity, null);
		recyclerView = (RecyclerView) contentView
				.findViewById(R.id.recycler_main);
		storeDetailView = (StoreDetailTextView)contentView.findViewById(R.id.detail);
		// The card and the tip are hidden until the first data arrive.
		storeDetailView.setVisibility(View.GONE);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		tipView = (TextView) contentView.findViewById(R.id.store_period);
		tipView.setVisibility(View.GONE);
		periodLineView = contentView.findViewById(R.id.store_period_line);
		return contentView;
	}

	@Override
	public void initSubviews() {
		// Created here because showProduct later calls setAttachments on this adapter.
		adapter = new AttachmentGridAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void showProduct(Product product, boolean isFromCache) {
		if (product != null) {
			this.product = product;
			storeDetailView.setStoreIcon(product.getLogo());
			 storeDetailView.setVisibility(View.VISIBLE);
			 storeDetailView.setStoreTxt(product.name);
			 storeDetailView.setStoreDetail(product.descD);
			 // Starts with the yearly wording; "2" switches it to monthly, "1" rewrites the same
			 // yearly text, and any other value or no attribute map leaves it yearly.
			 storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
					                                         StoreTextHelper.formatYuanAmount(product.price), 
					                                         StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
			 if (this.product != null && this.product.getAttrMap() != null) {
				 String periodTimeType = this.product.attrMap.get("periodTimeType");
				 if ("1".equals(periodTimeType)) {
					 storeDetailView.setStorePriceValue(getString(R.string.price_of_year, 
							 StoreTextHelper.formatYuanAmount(product.price),
							 StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				 } else if ("2".equals(periodTimeType)) {
					 storeDetailView.setStorePriceValue(getString(R.string.price_of_month, 
							 StoreTextHelper.formatYuanAmount(product.price),
							 StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				 }
			 }
			 adapter.setAttachments(getPictureAttachments(product));
			 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			 // The height is chosen after setAttachments, so it matches the layout the new
			 // attachments give.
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
	        	 // Start of the current day, built by formatting the current time as a date and
	        	 // appending 00:00:00; a parse failure leaves 0, which lets any positive end time
	        	 // show the tip.
	        	 serverTime = TimeUtils.parseDateTime(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00");
	         } catch (ParseException e) {
	        	 e.printStackTrace();
	         }
	         AppLogger.info("BaseStoreDetailActivity", "endTIme:" + endTIme + " server time:" + serverTime);
	         // For example, an end time one minute past today's midnight shows the tip, and one
	         // equal to midnight hides it.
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
		// Applied last, so it hides the tip whatever the branches above set.
		if (fromIm) {
			tipView.setVisibility(View.GONE);
		}
	}
}
