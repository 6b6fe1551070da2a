/*
 * Concrete hooks for BaseImageCatchActivity: an optional full-screen window, a layout set before
 * the base onCreate, an image scaled to fill the view, and drag clamping so the image always
 * covers the frame's inner area.
 */
package com.garsadex.pocket.uin.common;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class BaseImageScaleCatchActivity extends BaseImageCatchActivity implements View.OnTouchListener{
	
	/**
	 * Horizontal offset added to the frame's edges when clamping drags; it stays 0 unless a
	 * subclass sets it.
	 */
	protected int imageBound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(isFullScreen()) {
			// Window features have to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(getLayoutId());
		final ImageView frameView = getFrameImageView();
		if(frameView != null) {
			frameView.post(new Runnable() {
				
				@Override
				public void run() {
				   Rect viewRect = new Rect();
				   frameView.getLocalVisibleRect(viewRect);
				}
			});
		}
		// Called last, because the base onCreate looks up the image views, and those exist only
		// once the content view is set.
		super.onCreate(savedInstanceState);
	}

	/**
	 * 移动图片至屏幕中心
	 */
	@Override
	protected void setCenter(Matrix matrix, int viewWidth, int viewHeight, int imgWidth, int imgHeight) {
	   // Example: a 1080x1920 view and a 540x960 image give a translation of (270, 480).
	   int tx = (viewWidth - imgWidth) / 2;
	   int ty = (viewHeight - imgHeight) / 2;
	   matrix.postTranslate(tx, ty);
	}
	/**
	 * 拉伸图片以适应屏幕
	 */
	@Override
	protected void fitImage(Matrix matrix, int viewWidth, int viewHeight, int imgWidth, int imgHeight) {
	   float sx = (float) viewWidth / imgWidth;
	   float sy = (float) viewHeight / imgHeight;
	   // The larger ratio makes the image cover the view. Example: a 1080x1920 view and a 540x1200
	   // image give sx 2 and sy 1.6, so scale 2 yields 1080x2400, overflowing only vertically.
	   float scale = sx > sy ? sx : sy;
	   matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
	}

	@Override
	protected void applyDrag(Matrix matrix, float currentTx, float dragX, float currentTy, float dragY, int imgWidth, int imgHeight, float currentScale) {
		ImageView maskView = getFrameImageView();
		if(maskView != null) {
			float dx = currentTx + dragX;
			float dy = currentTy + dragY;
			// A rightward drag stops when the left edge reaches the frame's inner left; a leftward
			// drag stops when the right edge (tx plus width times scale) reaches the frame's inner
			// right. Example: tx -50, dragX 80 and a bound of 0 give dx 30, so dragX is cut to 50.
			if(dragX >= 0) {
				if(dx > imageBound + getFrameMargin()) {
					dragX = imageBound + getFrameMargin() - currentTx;
				}
			} else {
				if(currentTx + imgWidth * currentScale + dragX < imageBound + maskView.getWidth() - getFrameMargin()) {
					dragX =  imageBound + maskView.getWidth() - getFrameMargin() - (currentTx + imgWidth * currentScale);
				}
			}
			// The vertical bounds use the mask view's top and height in the same way.
			if(dragY >= 0) {
				if(dy > (maskView.getTop() + getFrameMargin())) {
					dragY = maskView.getTop() + getFrameMargin() - currentTy;
				}
			} else {
				if(currentTy + imgHeight * currentScale + dragY < maskView.getTop() + maskView.getHeight() - getFrameMargin()) {
					dragY =  maskView.getTop() + maskView.getHeight() - getFrameMargin() - (currentTy + imgHeight * currentScale);
				}
			}
			currentMatrix.postTranslate(dragX, dragY);
		}
	}

	@Override
	protected void applyZoom(Matrix matrix, float currentScale, float scale, PointF zoomPoint, float currentTx, float currentTy, int imgWidth, int imgHeight) {
		
	}

	@Override
	protected ImageView getMainImageView() {
		return null;
	}

	@Override
	protected ImageView getFrameImageView() {
		return null;
	}

	@Override
	protected int getFrameMargin() {
		return 0;
	}
	
	public int getLayoutId() {
		return 0;
	}
	
}
