/*
 * Renders text as a QR code bitmap and can stamp a logo in its centre. createQrCodeWithLogo sizes
 * the code at 267dp, encodes it with createQrCode and passes the result to overlayLogo.
 * overlayLogo scales the logo to 38dp and draws both onto a new bitmap.
 */
package com.garsadex.pocket.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.TypedValue;

import com.google.zxing.WriterException;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.util.Hashtable;

public final class QrCodeUtils {

	public static Bitmap createQrCode(String text, final int size) throws WriterException {
		Hashtable<com.google.zxing.EncodeHintType, String> hint = new Hashtable<com.google.zxing.EncodeHintType, String>();
		// The UTF-8 hint lets ZXing encode non-ASCII text.
		hint.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
		com.google.zxing.common.BitMatrix matrix = new com.google.zxing.MultiFormatWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size, hint);
		// ZXing may return a matrix larger than requested when the content needs more room, so the
		// bitmap takes the matrix's own dimensions.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Array entries start at 0, which is fully transparent, so only set modules are painted
		// opaque black and unset ones stay transparent rather than white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 创建QrCode，长宽 267dp
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static Bitmap createQrCodeWithLogo(final Context context, String text) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 267, context.getResources()
				.getDisplayMetrics());
		Bitmap bitmap = null;
		try {
			bitmap = overlayLogo(context, createQrCode(text, size));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap overlayLogo(Context context, Bitmap qrCode) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38,
				context.getResources().getDisplayMetrics());
		Resources res = context.getResources();
		final Bitmap logo_ = BitmapUtils.decodeResource(res, R.drawable.qr_logo);

		Matrix m = new Matrix();
		// 宽高放大倍数
		float sx = (float) (size / (double) logo_.getWidth());
		float sy = (float) (size / (double) logo_.getWidth());
		m.postScale(sx, sy);// 长和宽放大缩小的比例

		Bitmap logo = Bitmap.createBitmap(logo_, 0, 0, logo_.getWidth(), logo_.getHeight(), m, true);

		// createBitmap can return the source itself when no transform is needed, so the original
		// is recycled only when a new bitmap was made.
		if (!logo.equals(logo_)) {
			logo_.recycle();
		}

		Bitmap back = Bitmap.createBitmap(qrCode.getWidth(), qrCode.getHeight(), qrCode.getConfig());
		Canvas canvas = new Canvas(back);
		canvas.drawBitmap(qrCode, 0, 0, null);
		// Integer halves centre the logo; for example, an 800 px code and a 114 px logo place it
		// at 343.
		canvas.drawBitmap(logo, (qrCode.getWidth() / 2) - (logo.getWidth() / 2), (qrCode.getHeight() / 2)
				- (logo.getHeight() / 2), null);
		return back;
	}

}
