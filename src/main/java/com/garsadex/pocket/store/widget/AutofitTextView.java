/*
 * A TextView that keeps an AutofitHelper in step with its own settings. Each text size, line count
 * or max-lines change goes to TextView first and is then forwarded to the helper.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字按宽度自动缩小的 TextView，缩放由 AutofitHelper 完成
 */
public class AutofitTextView extends TextView {

    private AutofitHelper helper;

    public AutofitTextView(Context context) {
        this(context, null, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The helper is assigned only after the TextView constructor returns, so overridden
        // setters called before then see null. The null checks below guard against that.
        helper = AutofitHelper.create(this, attrs, defStyle);
    }

    /** 最小字号（sp） */
    public void setMinTextSize(int size) {
        // The size is taken in sp, so 12 means 12sp whatever the screen density.
        helper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (helper != null) {
            helper.setTextSizeUnit(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        if (helper != null) {
            helper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (helper != null) {
            helper.setMaxLines(maxLines);
        }
    }

    public AutofitHelper getAutofitHelper() {
        return helper;
    }
}
