package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * T is not used by this class itself.
 */
public abstract class BaseLinearLayout<T> extends LinearLayout {
    protected LayoutInflater inflater;

    public BaseLinearLayout(Context context) {
        super(context);

        init();
    }

    /**
     * Instantiates a new base linear layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Instantiates a new base linear layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Every constructor calls this; subclasses overriding it run before their own field
     * initializers.
     */
    protected void init() {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
        // Being focusable in touch mode lets the layout take focus from child views.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

}
