/*
 * ImageView that, when inflated with attributes, loads the image named by its ImageViewExt
 * styleable attribute through a memory-saving bitmap decode instead of the usual resource path.
 * Only the attribute constructor exists, so the view is always created with an AttributeSet.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.utils.BitmapUtils;

public class ImageViewExt extends ImageView {
	public ImageViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}
	
	/* 功    能： 从xml中解析属性，并赋value值
	+++++++++++++++++++++++++++++++++++++++*/
	protected void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.Styleable.ImageViewExt);
		int value = a.getResourceId(0, 0);
		// A missing attribute yields 0, which leaves the view without an image.
		if (value > 0) {
			BitmapDrawable b = loadBitmapDrawable(value);
			setImageDrawable(b);
		}
		a.recycle();
	}
	
	/* 功    能： 获取指定的图片
	+++++++++++++++++++++++++++++++++++++++*/
	@SuppressWarnings("deprecation")
    public BitmapDrawable loadBitmapDrawable(int resourceId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 drops alpha and uses 2 bytes per pixel: a 100x100 image takes 20,000 bytes
		// instead of 40,000 in ARGB_8888, but transparent areas render opaque.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These purgeable flags are deprecated in the platform, which is why the method suppresses
		// deprecation warnings.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bmp = BitmapUtils.decodeResource(getResources(),resourceId,opt);
		return new BitmapDrawable(getResources(), bmp);
	}
}
