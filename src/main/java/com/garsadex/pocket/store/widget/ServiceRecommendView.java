/*
 * Extends CommonShowItemLayout with an activity reference and an OnServiceClickListener slot; its
 * click handler passes a tap on only when a listener is set and the tapped view's tag is a
 * Product.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.CommonShowItemLayout;

public class ServiceRecommendView extends CommonShowItemLayout {

	private BaseActivity activity;

	public ServiceRecommendView(Context context) {
		super(context);
	}

	public ServiceRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServiceRecommendView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public void setOnServiceClickListener(OnServiceClickListener listener) {
		clickListener = listener;
	}

	private View.OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				Object tag = v.getTag();
				// A tag of any other type, or a null tag, is ignored without any error.
				if (tag instanceof Product) {
					clickListener.onServiceClick((Product)tag);
				}
			}
		}
	};

	/**
	 * Null until setOnServiceClickListener is called; while it is null, taps are dropped.
	 */
	private OnServiceClickListener clickListener;
	
	public interface OnServiceClickListener {
		public void onServiceClick(Product sp);
	}
}
