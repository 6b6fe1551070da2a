/*
 * Rebuilds a container of recommended products, with one StoreRecommend2Item per product, and
 * reports taps back through OnServiceClickListener. setActivity must be called before
 * populateItems, because items are created with that activity and logos are loaded through it. The
 * head colour and icon size are read when the first logo is loaded and cached in Integer fields,
 * where null means not yet read.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ServiceRecommend2View extends DiyWidget {

	private LinearLayout itemsLayout;
	private BaseActivity activity;

	public ServiceRecommend2View(Context context) {
		super(context);
	}

	public ServiceRecommend2View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServiceRecommend2View(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ServiceRecommend2View(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayout() {
		return R.layout.diy_service_recommend2;
	}
	
	@Override
	protected void initLayout(View view) {
		super.initLayout(view);
		itemsLayout = (LinearLayout) view.findViewById(R.id.ll_recommended_items);
	}
	
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}
	
	private Integer iconWidth;
	private Integer headColor;
	
	public void populateItems(List<Product> products) {
		// Existing items are removed first, so each call replaces the whole list; a null list
		// leaves the container empty.
		itemsLayout.removeAllViews();
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				Product product = products.get(i);
				StoreRecommend2Item item = new StoreRecommend2Item(activity);
				item.setName(product.name);
				item.setDesc(product.descS);
				item.setRectClickListener(itemClickListener, product);
				// The first margin is double for index 0 and single otherwise; the second is
				// double only for the last index. With three products this gives (double, 0),
				// (single, 0), (single, double); a single product gets (double, double).
				item.setRectMargins(i == 0
						? getResources().getDimensionPixelSize(R.dimen.store_recommend_item_space_double)
						: getResources().getDimensionPixelSize(R.dimen.store_recommend_item_space_single),
						i == products.size() - 1
							? getResources().getDimensionPixelSize(R.dimen.store_recommend_item_space_double)
							: 0);
				StoreAttachment logo = product.getLogo();
				if (logo != null) {
					if (headColor == null) {
						headColor = activity.getResources().getColor(R.color.store_default_head_color);
					}
					if (iconWidth == null) {
						iconWidth = activity.getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
					}
					// iconWidth is passed twice, as both the requested width and the requested
					// height; a product without a logo skips loading entirely.
					activity.loadPictureWithCallback(StoreAttachment.toImPictureOrFile(logo), item.getImageView(),
							true, headColor, iconWidth, iconWidth, true, item);
				}
				itemsLayout.addView(item);
			}
		}
	}

	public void setOnServiceClickListener(OnServiceClickListener listener) {
		clickListener = listener;
	}

	private View.OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A tap is passed on only when a listener is set and the tapped view's tag is a
			// Product; every other tap is ignored.
			if (clickListener != null) {
				Object tag = v.getTag();
				if (tag instanceof Product) {
					clickListener.onServiceClick((Product)tag);
				}
			}
		}
	};

	private OnServiceClickListener clickListener;
	
	public interface OnServiceClickListener {
		public void onServiceClick(Product sp);
	}
}
