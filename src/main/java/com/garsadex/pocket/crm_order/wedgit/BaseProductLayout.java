/*
 * Shared frame for product lines in an order: one base layout holds a removable title and a root
 * container, and the subclass's content layout is inflated into that container. setTitle, getTitle
 * and setRemovable rely on views found in initLayout, so they work only after it has run. A tap on
 * remove is reported to the registered OnRemoveListener, and a CrmOrderProduct can be attached for
 * the caller to read back.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.uin.widget.RemovableOrangeClassifyTitle;
import com.garsadex.procuratorate.R;

/**
 * 订单中商品的操作基类
 */
public abstract class BaseProductLayout extends DiyWidget {
	public interface OnRemoveListener {
		/**
		 * 当前条目被删除
		 */
		void onRemove(BaseProductLayout view);
	}

	private OnRemoveListener removeListener;
	private RemovableOrangeClassifyTitle title;
	private LinearLayout rootLayout;
	
	private CrmOrderProduct product;

	public BaseProductLayout(Context context) {
		super(context);
	}

	public BaseProductLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseProductLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract Integer getContent();

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public String getTitle() {
		return this.title.getText();
	}

	@Override
	protected void initLayout(View view) {
		super.initLayout(view);
		title = (RemovableOrangeClassifyTitle) view.findViewById(R.id.roct_title_of_create_product_layout);
		// Clicks on the title's remove control are passed on only if a listener has been set; the
		// layout itself is not taken out here.
		title.setOnRemoveClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (removeListener != null) {
					removeListener.onRemove(BaseProductLayout.this);
				}
			}
		});
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root_of_base_create_product_layout);
		// A null content id leaves the container empty. Otherwise the content is inflated against
		// rootLayout to get its layout params, then added explicitly because attachToRoot is
		// false.
		Integer contentId = getContent();
		if (contentId != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View inflated = inflater.inflate(contentId, rootLayout, false);
			rootLayout.addView(inflated);
		}
	}

	/**
	 * Final, so every subclass shares this frame and supplies its own part through getContent.
	 */
	@Override
	protected final int getLayout() {
		return R.layout.diy_base_create_product_layout;
	}

	public void setRemovable(boolean removable) {
		title.setRemoveVisible(removable);
	}

	public void setOnRemoveListener(OnRemoveListener removeListener) {
		this.removeListener = removeListener;
	}
	
	public void setProduct(CrmOrderProduct product) {
		this.product = product;
	}

	public CrmOrderProduct getProduct() {
		return product;
	}

}
