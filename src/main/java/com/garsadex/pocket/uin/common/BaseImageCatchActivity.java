/*
 * Loads a picture whose path arrives in the launching intent, shows it in an image view placed by
 * a matrix, lets the user move it by touch, and crops out the part lying under a frame view.
 * onCreate reads the path and decodes a bitmap no larger than the screen. The first window-focus
 * change centres and fits it through the subclass hooks setCenter and fitImage. onTouch keeps
 * gesture state in currentMatrix, savedMatrix, startPoint, midPoint, touchMode and oldDist, and
 * leaves clamping to applyDrag and applyZoom. cropAndCompress turns the frame's position over the
 * transformed bitmap into ratios, scales them to the full file and hands them to BitmapUtils,
 * which compresses the result into a cache directory.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.CacheDirs;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.pocket.utils.BitmapUtils.CompressParams;
import com.garsadex.pocket.utils.BitmapUtils.PictureSize;
import com.garsadex.pocket.utils.BitmapUtils.ScaleInfo;
import com.garsadex.procuratorate.R;

import java.io.File;

/** 图片裁剪的activity
 */

public abstract class BaseImageCatchActivity extends BaseFragmentActivity implements View.OnTouchListener {

	/**
	 * Set from the "extra_image_path" extra or through setImagePath; loadBitmap and
	 * cropAndCompress both decode from it.
	 */
	private String imagePath;
	
	private ImageView imageView;
	private ImageView frameView;
	/**
	 * Becomes true after the first showBitmap, so later focus changes don't reset the user's
	 * position.
	 */
	private boolean bitmapShown;
	private Bitmap bitmap;
	private DisplayMetrics displayMetrics;
	private PictureSize imageSize;
	/**
	 * Size of the decoded bitmap; touch and crop math treat it as the untransformed image size.
	 */
	private PictureSize scaledSize;
	private boolean supportsNative;
	
	protected Matrix currentMatrix = new Matrix();
	protected Matrix savedMatrix = new Matrix();
	protected PointF startPoint = new PointF();
	protected PointF midPoint = new PointF();
	/**
	 * 0 is idle, 1 is a one-finger drag, and 2 is a pinch, entered only when a second finger lands
	 * more than 10px from the first.
	 */
	protected int touchMode = 0;
	/**
	 * Finger spacing when the pinch began; the new spacing divided by it gives the zoom factor.
	 */
	protected float oldDist = 1f;
	
	protected abstract void applyZoom(Matrix matrix, float currentScale, float scale, PointF zoomPoint, float currentTx, float currentTy, int imgWidth, int imgHeight);
	protected abstract void applyDrag(Matrix matrix, float currentTx, float dragX, float currentTy, float dragY, int imgWidth, int imgHeight, float currentScale);
	protected abstract void setCenter(Matrix matrix, int viewWidth, int viewHeight, int imgWidth, int imgHeight);
	protected abstract void fitImage(Matrix matrix, int viewWidth, int viewHeight, int imgWidth, int imgHeight) ;
	
	/**
	 * 获取主要显示中的ImageView
	 * @return
	 */
	protected abstract ImageView getMainImageView();
	/**
	 * 获取蒙板
	 * @return
	 */
	protected abstract ImageView getFrameImageView();
	/**
	 * ImageView是否铺满全屏
	 * @return
	 */
	protected boolean isFullScreen() {
		return true;
	}
	/**
	 * 获取剪切边界
	 * @return
	 */
	protected abstract int getFrameMargin();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initImage, because loadBitmap decodes from imagePath.
		readImagePath(getIntent());
		initImage();
		initNothing();
	}

	protected void readImagePath(Intent intent) {
		// A missing extra leaves imagePath null.
		imagePath = intent.getStringExtra("extra_image_path");
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	private void initImage() {
		 imageView = getMainImageView();
		 frameView = getFrameImageView();
		 initDisplayMetrics();
		 loadBitmap();
	}

	private void initNothing() {
		
	}

	private void initDisplayMetrics() {
		// The same object is refilled on later calls; getMetrics writes the screen size in pixels,
		// which bounds the decode below.
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
		}
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	private void loadBitmap() {
		imageSize = BitmapUtils.getImageSize(imagePath);
		bitmap = BitmapUtils.getSmallBitmap(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
		// If decoding fails, a toast is shown and the activity finishes, so scaledSize stays
		// unset; a garbage collection is then requested on a separate thread.
		if (bitmap == null) {
			showCenterToastById(R.string.imageloaderror);
			finish();
			new Thread() {
				public void run() {
					super.run();
					System.gc();
				};
			}.start();
			
		} else {
			scaledSize = new PictureSize(bitmap.getWidth(), bitmap.getHeight());
			supportsNative = BitmapUtils.isSupportFromNative(imagePath);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Waits for the first focus change, by which point the view has a laid-out rectangle to
		// fit against.
		if(!bitmapShown) {
			showBitmap(bitmap);
		}
	}
	
	public void showBitmap(Bitmap bitmap) {
		Rect viewRect = new Rect();
		imageView.getGlobalVisibleRect(viewRect);
		int viewWidth = viewRect.right - viewRect.left;
		int viewHeight = viewRect.bottom - viewRect.top;
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		// Order matters: the image is first centred, then scaled about the view's centre, so it
		// stays centred.
		setCenter(currentMatrix, viewWidth, viewHeight, imgWidth, imgHeight);
		fitImage(currentMatrix, viewWidth, viewHeight, imgWidth, imgHeight);
		imageView.setImageBitmap(this.bitmap);
		imageView.setOnTouchListener(this);
		imageView.setImageMatrix(currentMatrix);
		bitmapShown = true;
	}

	private float calcFingerSpacing(MotionEvent event) {
		// Distance between the first two pointers; the event must carry at least two.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}


	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The matrix the view shows becomes the base of the gesture; each MOVE restarts from
			// savedMatrix, so movement is measured from the gesture's start rather than added up
			// per event.
			currentMatrix.set(imageView.getImageMatrix());
			savedMatrix.set(currentMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) { // drag
				currentMatrix.set(savedMatrix);

				final float[] translation = getTranslation(currentMatrix);
				// Example: the finger went from (100,200) to (130,190), so dragX is 30 and dragY
				// is -10 before the subclass clamps them.
				applyDrag(currentMatrix, translation[0], event.getX() - startPoint.x, translation[1], event.getY() - startPoint.y,
						scaledSize.width, scaledSize.height, getScale(currentMatrix));

			} else if (touchMode == 2) { // pinch zoom
				float newDist = calcFingerSpacing(event);
				// Spacings of 10px or less are ignored, which keeps the factor from falling toward
				// zero. Example: oldDist 200 and newDist 300 give scale 1.5.
				if (newDist > 10f) {
					currentMatrix.set(savedMatrix);
					float scale = newDist / oldDist;
					final float[] translation = getTranslation(currentMatrix);
					applyZoom(currentMatrix, getScale(currentMatrix), scale, midPoint, translation[0], translation[1],
							scaledSize.width, scaledSize.height);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a finger other than the last ends the gesture; later moves do nothing until
			// the next ACTION_DOWN.
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = calcFingerSpacing(event);
			// Below 10px the mode stays as it was, so a drag in progress carries on.
			if (oldDist > 10f) {
				Log.d("Infor", "oldDist" + oldDist);
				savedMatrix.set(currentMatrix);
				calcMidPoint(midPoint, event);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}

		imageView.setImageMatrix(currentMatrix);
		// Returning true consumes the event, so the view keeps getting later events of the gesture
		// because the listener is set on it.
		return true;
	}

	/**
	 * Calculate the current scale of the matrix. This method trusts there being no skewing or mirroring, uses only the first element of
	 * the matrix.
	 * 
	 * @param m
	 *            the matrix to get the scale from
	 * @return the current scale of this matrix
	 */
	protected final float getScale(final Matrix m) {
		// A null matrix gives a scale of 1.
		float scale = 1.f;

		if (null != m) {
			final float[] values = new float[9];
			m.getValues(values);
			scale = values[Matrix.MSCALE_X];
		}

		return scale;
	}

	/**
	 * Extract the current translation values.
	 * 
	 * @param m
	 *            the matrix to get the translation from
	 * @return in the array: tx, ty
	 */
	protected final float[] getTranslation(final Matrix m) {
		// A null matrix gives a translation of (0, 0).
		float[] tr = { 0f, 0f };

		if (null != m) {
			final float[] values = new float[9];
			m.getValues(values);
			tr[0] = values[Matrix.MTRANS_X];
			tr[1] = values[Matrix.MTRANS_Y];
		}

		return tr;
	}

	protected final void setTranslation(final Matrix m, final float tx, final float ty) {
		// Only the two translation entries are replaced; scale and the other entries are kept.
		final float[] values = new float[9];
		m.getValues(values);
		values[Matrix.MTRANS_X] = tx;
		values[Matrix.MTRANS_Y] = ty;
		m.setValues(values);
	}
	
	protected CompResult cropAndCompress() {
		// Reads the live matrix and uses only its scale and translation entries.
		final Matrix m = imageView.getImageMatrix();
		final float[] matrix = new float[9];
		m.getValues(matrix);
		final float sx = matrix[Matrix.MSCALE_X];
		final float sy = matrix[Matrix.MSCALE_Y];
		final float tx = matrix[Matrix.MTRANS_X];
		final float ty = matrix[Matrix.MTRANS_Y];
		
		Rect imgViewRect = new Rect();
		Rect mktViewRect = new Rect();
		imageView.getGlobalVisibleRect(imgViewRect);
		frameView.getGlobalVisibleRect(mktViewRect);
		
		// Inner top-left corner of the frame, inside the margin, measured from the image view's
		// top-left.
		int imgLeft = mktViewRect.left - imgViewRect.left + getFrameMargin();
		int imgTop = mktViewRect.top - imgViewRect.top + getFrameMargin();
		
		int scaledImgWidth = (int) (sx * scaledSize.width);
		int scaledImgHeight = (int) (sy * scaledSize.height);
		
		int mktWidth = mktViewRect.right - mktViewRect.left - getFrameMargin() * 2;
		int mktHeight = mktViewRect.bottom - mktViewRect.top - getFrameMargin() * 2;
		
		// The from-ratios give the offset into the displayed bitmap; the to-ratios give the
		// frame's size, not an end edge. Example: imgLeft 60, tx -40, sx 2 and a bitmap width of
		// 540 give 1080 scaled; fromXRatio is 100/1080 ≈ 0.093, and a 960px frame gives toXRatio ≈
		// 0.889.
		float fromXRatio = (float) (int) (imgLeft - tx) / scaledImgWidth;
		float toXRatio = (float) mktWidth / scaledImgWidth;
		
		float fromYRatio = (float) (int) (imgTop - ty) / scaledImgHeight;
		float toYRatio = (float) mktHeight / scaledImgHeight;
		
		// The ratios refer to the displayed bitmap, so they hold for the full-size file too.
		ScaleInfo scaleInfo = calcScaleInfo(imagePath, fromXRatio, toXRatio, fromYRatio, toYRatio);
		
		
		File file = CacheDirs.getDiskCacheDir(MoaApplication.getInstance2(), "http_original");
		// The output directory is created if it doesn't exist.
		if(!file.exists()) {
			file.mkdirs();
		}
		CompressParams params = new CompressParams(scaleInfo);
		params.quality = 93;
		params.destDir = file.getAbsolutePath();
		// The file's rotation is passed on with the crop.
		params.imgDegree = BitmapUtils.readPictureDegree(imagePath);
		params.imgPath = imagePath;
		return BitmapUtils.smartCompress(params);
	}
	
	private ScaleInfo calcScaleInfo(String filePath, float fromXRatio, float toXRatio, float fromYRatio, float toYRatio) {
		PictureSize imageSize = BitmapUtils.getImageSize(filePath, true);
		
		// right and bottom hold the crop's width and height, not its edges. Example: a file 3000px
		// wide with the ratios above gives left 278 and right 2666.
		int left = (int) (imageSize.width * fromXRatio);
		int right = (int) (imageSize.width * toXRatio);
		int top = (int) (imageSize.height * fromYRatio);
		int bottom = (int) (imageSize.height * toYRatio);
		// A fixed 720x1280 size goes into getScaleInfo together with the crop.
		PictureSize input = new BitmapUtils.PictureSize(720, 1280);
		return BitmapUtils.getScaleInfo(left, right, top, bottom, input);
	}

}
