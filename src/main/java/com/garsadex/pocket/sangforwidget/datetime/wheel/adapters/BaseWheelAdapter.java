package com.garsadex.pocket.sangforwidget.datetime.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;

/**
 * 滚轮的数据源：项数与每项文字，以及文字的大小和颜色。
 */
public abstract class BaseWheelAdapter {

    private static final int DEFAULT_TEXT_SIZE_SP = 18;
    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    protected Context context;
    private int textSize;
    private int textColor = DEFAULT_TEXT_COLOR;

    protected BaseWheelAdapter(Context context) {
        this.context = context;
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    /** The text of the item at index, null when index is out of range. */
    protected abstract CharSequence getItemText(int index);

    public abstract int getItemCount();

    /** Text of the item for drawing; an out-of-range index gives an empty text. */
    public CharSequence getText(int index) {
        CharSequence text = getItemText(index);
        return text == null ? "" : text;
    }

    /** Text size in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
