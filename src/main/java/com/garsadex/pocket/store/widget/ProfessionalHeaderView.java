/*
 * A vertical header that inflates one content layout, makes both detail text views open the same
 * web page, and can show a background logo image. The one- and two-argument constructors chain to
 * the three-argument one, so initView runs exactly once per instance. initView sets up the views
 * and the image loader that setBgLogo later uses. showData only logs its arguments and switches
 * the visible area from the text block to the logo block; the image itself arrives only through
 * setBgLogo.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

public class ProfessionalHeaderView extends LinearLayout {

	/**
	 * The page opened by both detail views; it is static, so one value serves every instance.
	 */
	private static String professionalUrl = "http://m.store.example/service/pro/professional.html";

	/**
	 * 背景logo区域
	 */
	private RelativeLayout bgLogoLayout;
	private ImageView bgLogoView;
	
	/**
	 * 文字背景区域
	 */
	private LinearLayout txtContentLayout;
	private LinearLayout contentLayout;
	private TextView detail01View;
	private TextView detail02View;

	private ImageWorker imageLoader;

	public ProfessionalHeaderView(Context context) {
		this(context, null);
	}

	public ProfessionalHeaderView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfessionalHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, @Nullable AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// With a null root, the layout's own root params are not applied; addView then gives the
		// view this vertical LinearLayout's default params, which are full width and wrapped
		// height.
		View view = LayoutInflater.from(context).inflate(R.layout.professional_header_view, null);
		bgLogoLayout = (RelativeLayout)view.findViewById(R.id.bg_logo_layout);
        txtContentLayout = (LinearLayout) view.findViewById(R.id.txt_content_layout);
        contentLayout = (LinearLayout)view.findViewById(R.id.ll_content_layout);
        detail01View = (TextView)view.findViewById(R.id.tv_detail01);
        detail02View = (TextView)view.findViewById(R.id.tv_detail02);
		addView(view);
		bgLogoView = (ImageView)view.findViewById(R.id.iv_bg_logo);
		
		detail01View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.MiscIntents.startWebBrowser(getContext(), professionalUrl);
            }
        });

        detail02View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.MiscIntents.startWebBrowser(getContext(), professionalUrl);
            }
        });

		initImageLoader(context);
	}
	
	private void initImageLoader(Context context) {
		// Only the fetcher held by a new ImageWorker2 is kept; it is set to PNG compression, with
		// default images turned off and a null loading bitmap.
		imageLoader = (new ImageWorker2(context)).imageFetcher;
		imageLoader.setCompressFormat(Bitmap.CompressFormat.PNG);
		imageLoader.setUseDefaultImages(false);
		imageLoader.setLoadingBitmap((Bitmap)null);
	}
	
	/**
	 * Neither argument is used beyond the log line; the call shows bgLogoLayout and removes
	 * txtContentLayout from the layout.
	 */
	public void showData(StoreAttachment bgLogo, String data) {
		AppLogger.info("ProfessionalHeaderView", "data=" + data + ",bgLogo=" + bgLogo);
		bgLogoLayout.setVisibility(View.VISIBLE);
		txtContentLayout.setVisibility(View.GONE);
	}
	
	public void setBgLogo(StoreAttachment bgLogo) {
		// A null attachment leaves the logo view untouched.
		if(bgLogo != null) {
			PictureInfo pic = PictureInfo.newImageLarge(StoreAttachment.toImPictureOrFile(bgLogo).toString(), true);
			imageLoader.displayImage(pic, bgLogoView, new ImageLoadCallback() {
				@Override
				public void setImage(boolean isDefaultImage) {
					
				}
				
				@Override
				public void onBitmapLoaded(final Bitmap bitmap) {
					// Posting runs the update on the view's UI thread, whichever thread delivered
					// the bitmap. A null bitmap gets the #EEEEEE fill; a loaded bitmap replaces
					// the fill with transparent, so only the image shows.
					bgLogoView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null) {
                                bgLogoView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                            } else {
                                bgLogoView.setImageBitmap(bitmap);
                                bgLogoView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                            }
                        }
                    });
				}
			});
		}
	}
}
