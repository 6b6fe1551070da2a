/*
 * A clickable text span that paints its text in one fixed color with no underline. When tapped, it
 * hands the clicked view and its stored ClickAction to an optional listener, so one listener can
 * tell resend links from delete links.
 */
package com.garsadex.pocket.ui.common;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextViewClickColorSpan extends ClickableSpan {
    public enum ClickAction {
        NONE,
        RESEND,
        DELETE
    }

    ;

    public interface OnSpanClickListener {
        void onSpanClick(View v, ClickAction action);
    }

    private OnSpanClickListener clickListener;
    private ClickAction action;
    private int color;

    public TextViewClickColorSpan(String colorString, ClickAction action, OnSpanClickListener clickListener) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, such as an
        // unknown color name.
        color = Color.parseColor(colorString);
        this.clickListener = clickListener;
        this.action = action;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onSpanClick(widget, action);
        }
    }
}
