/*
 * Recommended-item view on DiyWidget with a name, icon and background image. It acts as the
 * image-load callback for the icon it exposes through getImageView, and shows the background when
 * a bitmap arrives.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

public class StoreRecommendItem extends DiyWidget implements ImageLoadCallback {
	private TextView nameView;
    /**服务或者产品的小图标*/
	private ImageView iconView;
    /**服务或者产品的背景图*/
	private ImageView backgroundView;
	
	public StoreRecommendItem(Context context) {
		super(context);
	}

    public StoreRecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreRecommendItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.widget_store_recommed_item;
	}

	@Override
	protected void initLayout(View v) {
		super.initLayout(v);

		// These fields are set only here, so setName and the callback need initLayout to have run.
		iconView = (ImageView)v.findViewById(R.id.iv_icon_of_recommend_service);
		nameView = (TextView)v.findViewById(R.id.tv_name_of_store_item);
        backgroundView = (ImageView) v.findViewById(R.id.iv_bg_of_recommend_service);
	}

	public void setName(String name) {
		nameView.setText(name);
	}

    /**获取中间图标的view*/
	public ImageView getImageView(){
		return iconView;
	}

    @Override
    public void setImage(boolean newImage) {

    }

    /**
     * Only a non-null bitmap shows the background, and nothing here hides it again.
     */
    @Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if(bitmap != null){
			backgroundView.setVisibility(View.VISIBLE);
		}
	}
}
