/*
 * Recommended-service card built on DiyWidget: getLayout names its layout, and initLayout binds an
 * image, icon, background, name, description, button container and clickable rectangle. It also
 * acts as an ImageLoadCallback, revealing the background once a bitmap arrives; callers load into
 * the view returned by getImageView.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

public class StoreRecommend2Item extends DiyWidget implements ImageLoadCallback {
	private ImageView recommendImage;
	private ImageView serviceIcon;
	private ImageView serviceBackground;
	private TextView nameView;
    private TextView descView;
    private ViewGroup buttonContainer;
    private FrameLayout rectContainer;
	
	public StoreRecommend2Item(Context context) {
		super(context);
	}
	
	public StoreRecommend2Item(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreRecommend2Item(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.diy_store_recommend2_item;
	}

	@Override
	protected void initLayout(View v) {
		super.initLayout(v);
		
		recommendImage = (ImageView)v.findViewById(R.id.iv_recommend);

		serviceIcon = (ImageView)v.findViewById(R.id.iv_icon_of_recommend_service);
		serviceBackground = (ImageView)v.findViewById(R.id.iv_bg_of_recommend_service);
		nameView = (TextView)v.findViewById(R.id.tv_name);
        descView = (TextView)v.findViewById(R.id.tv_desc);
        buttonContainer = (ViewGroup)v.findViewById(R.id.fl_btn_container);
        rectContainer = (FrameLayout)v.findViewById(R.id.fl_rect_container);
	}


	/**
	 * Returns the service icon, not recommendImage.
	 */
	public ImageView getImageView(){
		return serviceIcon;
	}

	@Override
	public void setImage(boolean newImage) {
	}

	/**
	 * A null bitmap leaves the background as it was, and nothing here hides it again.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if(bitmap != null){
			serviceBackground.setVisibility(View.VISIBLE);
		}
	}

	public void setName(String name) {
		nameView.setText(name);
	}

    public void setDesc(String desc) {descView.setText(desc);}

    /**
     * The rect object is stored as the container's tag, so one listener shared across items can
     * tell them apart through getTag().
     */
    public void setRectClickListener(View.OnClickListener l, Object rect) {
        rectContainer.setTag(rect);
        rectContainer.setOnClickListener(l);
    }

    /**
     * The cast throws ClassCastException unless the container sits in a LinearLayout; setting the
     * params back makes the new margins take effect.
     */
    public void setRectMargins(int top, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rectContainer.getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = bottom;
        rectContainer.setLayoutParams(params);
    }
}
