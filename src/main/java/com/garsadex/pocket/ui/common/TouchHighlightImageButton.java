/*
 * An image button that draws the theme's selectableItemBackground highlight over its own content
 * instead of as a background. initHighlight loads the drawable and clears the background and
 * padding. onSizeChanged sizes the highlight to the whole view, drawableStateChanged copies press
 * and focus state into it, and onDraw paints it after the image.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class TouchHighlightImageButton extends ImageButton {
    private Drawable highlightDrawable;
    private Rect bounds = new Rect();

    public TouchHighlightImageButton(Context context) {
        super(context);

        initHighlight();
    }

    public TouchHighlightImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initHighlight();
    }

    public TouchHighlightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initHighlight();
    }

    public void initHighlight() {
        // The background is cleared so that only the overlay gives touch feedback; zero padding
        // gives the image the same area the highlight covers.
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);

        TypedArray typed_array = getContext().obtainStyledAttributes(new int[]{
                android.R.attr.selectableItemBackground});
        highlightDrawable = typed_array.getDrawable(0);
        // The callback lets the drawable's own animations, such as a ripple, invalidate this
        // button.
        highlightDrawable.setCallback(this);
        typed_array.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without copying the state, the highlight would stay in its idle look; invalidate forces
        // a redraw with the new state.
        if (highlightDrawable.isStateful()) {
            highlightDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The highlight is drawn after super so it sits on top of the image.
        super.onDraw(canvas);

        highlightDrawable.setBounds(bounds);
        highlightDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The bounds span the full view from the origin and are reused by onDraw on every frame.
        bounds.set(0, 0, w, h);
    }
}
