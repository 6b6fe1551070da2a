/*
 * Builds a centred vertical page entirely in code: a picture, a hint line, a content line that
 * stays hidden until asked for, and one full-width button. The constructor creates and adds the
 * four children in that fixed order. Every setter then writes straight to one of those children,
 * so the setters can be called in any order once the view exists. Only the content line's
 * visibility changes after construction.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "no permission / not set up yet" page: a picture, a hint line, an optional content line and
 * one action button. Callers name the same setters in several forms, all kept here.
 */
public class PublicUnModifyPermissionView extends LinearLayout {
	private ImageView imageView;
	private TextView hintText;
	private TextView contentText;
	private Button button;

	public PublicUnModifyPermissionView(Context context) {
		super(context);
		initViews(context);
	}

	public PublicUnModifyPermissionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dp(24);
		// The sides and bottom share 24dp of padding, while the top gets 60dp, which pushes the
		// whole group down from the top edge.
		setPadding(pad, dp(60), pad, pad);

		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		hintText = new TextView(context);
		hintText.setGravity(Gravity.CENTER);
		hintText.setTextColor(Color.parseColor("#333333"));
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(16);
		addView(hintText, lp);

		contentText = new TextView(context);
		contentText.setGravity(Gravity.CENTER);
		contentText.setTextColor(Color.parseColor("#999999"));
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The line starts GONE so that an empty content line takes no space. setType,
		// setContentVisibility or setContent can show it again.
		contentText.setVisibility(GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(8);
		addView(contentText, lp);

		button = new Button(context);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The button spans the full width, and a 32dp top margin separates it from the text above.
		lp.topMargin = dp(32);
		addView(button, lp);
	}

	/**
	 * Converts dp to pixels at the current density and truncates the result. For example, 24dp at
	 * density 1.5 gives 36px, and 1dp at density 0.75 gives 0px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public Button getBtn() {
		return button;
	}

	public void setBtnListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	/** Type 0 shows the hint only; any other type also shows the content line. */
	public void setType(int type) {
		// Any non-zero type shows the line even if no content text has been set. The line is then
		// empty but still takes its 8dp top margin.
		contentText.setVisibility(type == 0 ? GONE : VISIBLE);
	}

	public void setContentVisibility(int visibility) {
		contentText.setVisibility(visibility);
	}

	// picture
	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	// hint line
	public void setHintText(String text) {
		hintText.setText(text);
	}

	public void setHintText(int resId) {
		hintText.setText(resId);
	}

	// content line
	public void setContent(String text) {
		// Setting content always shows the line, which overrides an earlier setType(0) or a GONE
		// visibility.
		contentText.setText(text);
		contentText.setVisibility(VISIBLE);
	}

	// button
	public void setButtonText(String text) {
		button.setText(text);
	}

	public void setButtonText(int resId) {
		button.setText(resId);
	}
}
