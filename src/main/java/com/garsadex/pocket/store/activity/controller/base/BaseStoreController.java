/*
 * Supplies the shared parts of a store item controller. bindDetail fills a StoreDetailTextView
 * with a product's logo, name, description and formatted price, and attaches whatever click
 * callback the subclass returns from createClickListener. The price text picks a yearly or monthly
 * string resource from the product's periodTimeType attribute, and subclasses swap those resources
 * by overriding getYearPriceRes and getMonthPriceRes. It also filters a product's pictures out of
 * its attachments and formats a service end date.
 */
package com.garsadex.pocket.store.activity.controller.base;

import android.view.View;

import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStoreController implements StoreItemController {
	protected static String logTag="StoreController";
	protected Product product;
	protected BaseStoreDetailActivity activity;
	
	public BaseStoreController(Product mProduct, BaseStoreDetailActivity activity) {
		this.product = mProduct;
		this.activity = activity;
	}

	@Override
	public void bindDetail(StoreDetailTextView detail, Product product,boolean isPackage) {
		// Replaces the product given to the constructor, so later code that reads the product
		// field uses the product most recently bound. That includes the period text in
		// getPriceText and the subclass click handlers.
		this.product=product;
		detail.setStoreIcon(product.getLogo());
		detail.setVisibility(View.VISIBLE);
		detail.setStoreTxt(product.name);
		detail.setStoreDetail(product.descD);
		detail.setStorePriceValue(getPriceText(product));
		OnViewClickCallback callback = createClickListener();
		// A null callback leaves the detail view's click handling untouched;
		// EnterpriseServiceController returns null here.
		if (callback != null) {
			detail.setClickListener(callback);
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
	
	public abstract OnViewClickCallback createClickListener();

	public String getPriceText(Product mProduct){
		// The yearly resource is the fallback. A periodTimeType of "1" or "2" then replaces it
		// with the subclass's year or month resource, and any other value or a missing attribute
		// map keeps this text.
		String price = activity.getString(R.string.price_of_year, StoreTextHelper.formatYuanAmount(mProduct.price), StoreFormatUtils.getPeriodTimeText(product.attrMap));
		if (mProduct!=null && mProduct.getAttrMap()!=null) {
			String type = mProduct.attrMap.get("periodTimeType");
			if ("1".equals(type)) { // 1 表示包年
				price = activity.getString(getYearPriceRes(), StoreTextHelper.formatYuanAmount(mProduct.price), StoreFormatUtils.getPeriodTimeText(product.attrMap));
			}else if ("2".equals(type)) { //2表示包月
				price = activity.getString(getMonthPriceRes(), StoreTextHelper.formatYuanAmount(mProduct.price), StoreFormatUtils.getPeriodTimeText(product.attrMap));
			}
		}
		return price;
	}
	
	protected int getYearPriceRes() {
		return R.string.price_of_year;
	};
	
	protected int getMonthPriceRes() {
		return R.string.price_of_month;
	};

	@Override
	public List<StoreAttachment> getAttachments(Product mProduct) {
		return getPictures(mProduct);
	}

	/**
	 * 获取图片附件
	 */
	protected List<StoreAttachment> getPictures(Product mProduct) {
		List<StoreAttachment> pics = new ArrayList<StoreAttachment>();
		if (mProduct != null && CollectionUtils.isNotEmpty(mProduct.getPictureList())) {
			for (StoreAttachment item : mProduct.getPictureList()) {
				// Only non-null entries whose typeInfo is exactly "picture" are kept; an absent or
				// empty picture list gives an empty list, not null.
				if (item != null && "picture".equals(item.typeInfo)) {
					pics.add(item);
				}
			}
		}
		return pics;
	}
	
	/**获取服务有效期范围文本*/
	public String getPeriodText(ServerItemInfo item){
		String periodStr = activity.getString(R.string.buy_service_period, TimeUtils.formatTime(item.endTime, TimeUtils.DATE_FORMAT));
		return  periodStr;
	}

}
