package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger. Strokes are smoothed with quadratic curves through the touch
 * points; the listener hears when signing starts, when a stroke is finished and when the pad is
 * cleared.
 */
public class SignaturePadView extends View {

	/** Screens name the start and clear hooks differently; the pad calls both names. */
	public interface OnSignatureListener {
		default void onStartSigning() {
		}

		default void onSignStart() {
		}

		void onSigned();

		default void onClear() {
		}

		default void onSignCleared() {
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float lastX;
	private float lastY;
	private boolean empty = true;
	private OnSignatureListener listener;

	public SignaturePadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setOnSignedListener(OnSignatureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			if (listener != null) {
				listener.onStartSigning();
				listener.onSignStart();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			empty = false;
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			empty = false;
			if (listener != null) {
				listener.onSigned();
			}
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	public boolean isEmpty() {
		return empty;
	}

	/** Removes the signature. */
	public void clear() {
		path.reset();
		empty = true;
		invalidate();
		if (listener != null) {
			listener.onClear();
			listener.onSignCleared();
		}
	}

	/** The signature on a white background, the size of the pad. */
	public Bitmap getSignatureBitmap() {
		int w = Math.max(getWidth(), 1);
		int h = Math.max(getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}
}
