package com.garsadex.pocket.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable part of a text in its own colour, without underline; while pressed (see
 * {@link LinkMovement}) it takes pressedColor (when not 0) and a background of pressedBgColor
 * (when not 0). Subclasses give onClick; tag carries what the click is about.
 */
public abstract class ClickableColorSpan extends ClickableSpan {

    private final int normalColor;
    private final int pressedColor;
    private final int pressedBgColor;
    private final Object tag;
    private boolean pressed;

    public ClickableColorSpan(int normalColor, int pressedColor, int pressedBgColor) {
        this(normalColor, pressedColor, pressedBgColor, null);
    }

    public ClickableColorSpan(int normalColor, int pressedColor, int pressedBgColor, Object tag) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.pressedBgColor = pressedBgColor;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed && pressedColor != 0 ? pressedColor : normalColor);
        ds.bgColor = pressed && pressedBgColor != 0 ? pressedBgColor : 0;
        ds.setUnderlineText(false);
    }
}
