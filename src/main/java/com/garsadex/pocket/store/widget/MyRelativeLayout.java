/*
 * Resizes three descendant views in proportion to the display height: a top block, a bottom block
 * and a logo's top margin. Every constructor calls initViews, which reads the display height and
 * looks the views up once. Each onSizeChanged call then reapplies the sizes, using that stored
 * display height rather than the w and h it receives.
 */
package com.garsadex.pocket.store.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.procuratorate.R;

public class MyRelativeLayout extends RelativeLayout {
	protected LinearLayout topLayout;
	protected LinearLayout bottomLayout;
	protected ImageView logoImage;
	/**
	 * Display height in pixels; while it is 0, onSizeChanged leaves every view as it is.
	 */
	int screenHeight = 0;

	public MyRelativeLayout(Context context) {
		super(context);
		initViews();
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MyRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	public void initViews() {
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenHeight = manager.getDefaultDisplay().getHeight();

		// The lookups run during construction, so a view is found only if it is already attached
		// by then; a view not found stays null, and its resize step is skipped.
		topLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
		logoImage = (ImageView) findViewById(R.id.iv_success_logo);
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
		
		if (screenHeight != 0) {
			if (topLayout != null) {
				// This cast requires the view to be a direct child of a RelativeLayout; the logo
				// cast below likewise requires a LinearLayout parent.
				LayoutParams topParam = (LayoutParams) topLayout.getLayoutParams();
	    		// For a 1920-pixel display, the top gets (int) 1267.2 = 1267, the bottom (int)
	    		// 633.6 = 633 and the logo margin (int) 268.8 = 268.
	    		int height = (int) (0.66F * screenHeight);
	    		topParam.height = height;
	    		topLayout.setLayoutParams(topParam);
			}
			
			if (bottomLayout != null) {
				LayoutParams bottomParam = (LayoutParams) bottomLayout.getLayoutParams();
				int height = (int) (0.33F * screenHeight);
				bottomParam.height = height;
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
}
