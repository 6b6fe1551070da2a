/*
 * Builds its own content from two inflated layouts and sizes them against the display height once,
 * during construction. The top block takes 0.66 of that height and is pinned to the top, the
 * bottom block takes 0.33 and is pinned to the bottom, and the logo gets a 0.14 top margin.
 * onSizeChanged adds nothing beyond the base class, so later size changes do not redo this sizing.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.procuratorate.R;

public class PaymentResultLayout extends RelativeLayout {
	protected LayoutInflater inflater;
	protected LinearLayout topLayout;
	protected LinearLayout bottomLayout;
	protected ImageView logoImage;
	int screenHeight = 0;

	public PaymentResultLayout(Context context) {
		super(context);
		initViews();
	}

	public PaymentResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PaymentResultLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void initViews() {
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenHeight = manager.getDefaultDisplay().getHeight();
		
		inflater = LayoutInflater.from(getContext());
		// Passing this as the root with attachToRoot false gives each inflated view
		// RelativeLayout.LayoutParams without adding it yet; that is what makes the LayoutParams
		// casts below valid.
		LinearLayout topView = (LinearLayout) inflater.inflate(R.layout.store_payment_result_top, this, false);
		LinearLayout bottomView = (LinearLayout) inflater.inflate(R.layout.store_payment_result_bottom, this, false);
		
		// Clearing first means the two inflated blocks are the only children this method leaves in
		// place.
		removeAllViews();
		addView(topView);
		addView(bottomView);
		
		topLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
		logoImage = (ImageView) findViewById(R.id.iv_success_logo);
		if (screenHeight != 0) {
			if (topLayout != null) {
				LayoutParams topParam = (LayoutParams) topLayout.getLayoutParams();
	    		// For a 1920-pixel display, the top block becomes 1267 pixels tall and the bottom
	    		// block 633, because the casts truncate 1267.2 and 633.6.
	    		int height = (int) (0.66F * screenHeight);
	    		topParam.height = height;
	    		topParam.addRule(ALIGN_PARENT_TOP);
	    		topLayout.setLayoutParams(topParam);
			}
			
			if (bottomLayout != null) {
				LayoutParams bottomParam = (LayoutParams) bottomLayout.getLayoutParams();
				int height = (int) (0.33F * screenHeight);
				bottomParam.height = height;
				bottomParam.addRule(ALIGN_PARENT_BOTTOM);
				bottomLayout.setLayoutParams(bottomParam);
			}
			
			if (logoImage != null) {
				LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) logoImage.getLayoutParams();
    			int margin = (int) (0.14F * screenHeight);
    			logoParams.topMargin = margin;
    			logoImage.setLayoutParams(logoParams);
			}
		}
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
		
    }
}
