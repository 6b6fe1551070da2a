/*
 * Keyboard subclass whose layout has one key whose label switches between a "finish" and an
 * "equal" string, depending on whether a calculation has finished. CalculateKeyListener passes
 * each pressed key code on to a KeyboardController. inflateKeyboard assigns finishKey, so the
 * relabelling methods only work after it has run.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.procuratorate.R;

public class CalculateKeyborad extends Keyboard {

	// 完成/=键
	private Key finishKey;

	/**
	 * Holds the state last set through setCalculationFinished. showFinishText and showEqualText
	 * change the label directly without updating this flag.
	 */
	private boolean calculationFinished = false;

	/**
	 * Passes every key code on unchanged to the controller. With a null controller, key presses do
	 * nothing.
	 */
	public static class CalculateKeyListener implements OnKeyListener {
		private KeyboardController controller;

		public CalculateKeyListener(KeyboardController controller) {
			this.controller = controller;
		}

		@Override
		public void onKey(final int primaryCode) {
			if (controller != null) {
				controller.onKeyPressed(primaryCode);
			}
		}
	}

	public CalculateKeyborad(Context context) {
		super(context);
	}

	public CalculateKeyborad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalculateKeyborad(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CalculateKeyborad(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	// 当完成计算时显示完成的文字
	public void setCalculationFinished(boolean finished) {
		// The flag is stored before the label changes, so isCalculationFinished always matches the
		// state last requested.
		this.calculationFinished = finished;
		if (finished) {
			showFinishText();
		} else {
			showEqualText();
		}
	}

	public boolean isCalculationFinished() {
		return this.calculationFinished;
	}

	public void showFinishText() {
		// Throws a NullPointerException if called before inflateKeyboard has assigned finishKey.
		finishKey.setText(R.string.calculate_key_finish);
	}

	public void showEqualText() {
		finishKey.setText(R.string.calculate_key_equal);
	}

	@Override
	protected void initLayout(View view) {
		super.initLayout(view);
	}

	@Override
	protected View inflateKeyboard() {

		View view = inflate(context, R.layout.view_calculate_keyboard, null);
		// The cast assumes the layout's key_finish_or_equal view is a Key. The reference is kept
		// so the label can be switched later.
		finishKey = (Key) view.findViewById(R.id.key_finish_or_equal);

		return view;
	}

}
