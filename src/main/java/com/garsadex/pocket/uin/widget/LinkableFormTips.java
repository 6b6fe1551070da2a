/*
 * A FormTips that makes part of its tip text a clickable span. The start and length come from the
 * LinkableFormTips styleable or from a linkText call. A click on the span reaches onItemAction
 * through NoLineClickSpan, and onItemAction forwards it to the OnLinkClickListener.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.procuratorate.R;

public class LinkableFormTips extends FormTips implements ItemActionListener{

	private int linkStart;
	
	private int linkLength;
	
	private OnLinkClickListener linkListener;
	
	public LinkableFormTips(Context context) {
		super(context);
	}

	public LinkableFormTips(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkableFormTips(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinkableFormTips(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs, Styleables.Styleable.LinkableFormTips);
			if (t != null) {
				// Styleable indexes 0 and 1 are start and length. Both keep their field values, 0
				// unless already set, when absent.
				linkStart = t.getInt(0, linkStart);
				linkLength = t.getInt(1, linkLength);
				t.recycle();
			}
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// A length of 0 means no link, so plain tips remain untouched.
		if (linkLength > 0)
			linkText(linkStart, linkLength);
	}
	
	@Override
	public void setTips(String tips) {
		super.setTips(tips);
	}
	
	@Override
	public void setTips(int resId) {
		super.setTips(resId);
	}
	
	/**
	 * Works on the text already shown, so call it after setTips. Calling setTips again replaces
	 * the spanned text and removes the link.
	 */
	public void linkText(int start, int length) {
		String text = tipsView.getText().toString();
		
		final int lenAll = text.length();
		if (lenAll == 0)
			return;
		if (start < 0)
			start = 0;
		if (start >= lenAll)
			start = lenAll - 1;
		// Clamping keeps the span inside the text. For text of 6 chars, start 4 and length 5 gives
		// 4 + 5 >= 6, so length becomes 1 and the span runs from 4 to 6.
		if (start + length >= lenAll)
			length = lenAll - start - 1;
		
		SpannableString spanText = new SpannableString(text);
		// The span covers length + 1 characters. For text "abcdef" with start 2 and length 3, it
		// covers "cdef", indexes 2 to 6.
		NoLineClickSpan clickSpan = new NoLineClickSpan(this, text.substring(start, start + length + 1), null, context.getResources().getColor(R.color.public_link_text_color));
		spanText.setSpan(clickSpan, start, start + length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsView.setText(spanText);
		// LinkMovementMethod is needed for the TextView to dispatch touches to the click span.
		tipsView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public  void setDrawState(TextPaint p) {
		
	}
	
	@Override
	public void onItemAction(View view, String name, Object value) {
		if (linkListener != null)
			linkListener.onLinkClick();
	}
	
	public void setOnLinkClickListener(OnLinkClickListener l) {
		linkListener = l;
	}
	
	public static interface OnLinkClickListener {
		
		public void onLinkClick();
	}
}
