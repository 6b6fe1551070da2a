package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Form whose left and right parts share the width in a fixed ratio (2:5), whatever their content.
 */
public abstract class FixedRatioForm extends Form {

    private static final int LEFT_WEIGHT = 2;
    private static final int RIGHT_WEIGHT = 5;

    public FixedRatioForm(Context context) {
        super(context);
    }

    public FixedRatioForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedRatioForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void xmlTakeEffects() {
        // The ratio is set first, so the base class and subclasses may still change it.
        setLeftWidthAndWeight(0, LEFT_WEIGHT);
        setRightWidthAndWeight(0, RIGHT_WEIGHT);
        super.xmlTakeEffects();
    }
}
