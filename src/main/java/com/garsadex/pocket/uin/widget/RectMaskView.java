/*
 * A mask view whose hollow is a rectangle given as fractions of the view's width and height.
 * Defaults are set first, XML can override them, and the setters change them and invalidate.
 * createPath turns the fractions into pixels. shouldRebuild reports true when any fraction differs
 * from the copy drawFrameExtras stored. fadeIn and fadeOut run alpha animations that show or hide
 * the view and forward start and end to a listener.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.garsadex.pocket.Styleables;

public class RectMaskView extends BaseMaskView {
    /**
     * Fractions, not pixels. The hollow spans from relativeLeft to relativeLeft plus relativeWidth
     * of the width, and the same way vertically. The values are not clamped, so sums above 1 reach
     * past the view's edge.
     */
    protected float relativeLeft;
    protected float relativeWidth;
    protected float relativeTop;
    protected float relativeHeight;

    /**
     * Fractions stored at the last drawFrameExtras call. They start at 0, so shouldRebuild is true
     * before the first such call whenever a fraction is nonzero, as the defaults are.
     */
    private float lastLeft;
    private float lastWidth;
    private float lastTop;
    private float lastHeight;

    
    public RectMaskView(Context context) {
        super(context);
    }

    public RectMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectMaskView(
        Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectMaskView(
        Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    
    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        // Defaults span 0.2 to 0.8 of the width and 0.04 to 0.96 of the height.
        relativeLeft = 0.2f;
        relativeWidth = 0.6f;
        relativeTop = 0.04f;
        relativeHeight = 0.92f;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            // Indices 0 to 3 map to left, width, top and height, each falling back to the value
            // set in assignDefaultXml.
            TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.RectMaskView);
            if (array != null) {
                relativeLeft = array.getFloat(0, relativeLeft);
                relativeWidth = array.getFloat(1, relativeWidth);
                relativeTop = array.getFloat(2, relativeTop);
                relativeHeight = array.getFloat(3, relativeHeight);
                array.recycle();
            }
        }
    }

    @Override
    protected Path createPath(int width, int height) {
        Path path = new Path();
        // Example: a 500 by 1000 view with the default fractions gives a rectangle from (100, 40)
        // to (400, 960).
        path.addRect(width * relativeLeft, height * relativeTop,
            width * relativeLeft + width * relativeWidth, height * relativeTop + height
                * relativeHeight, Path.Direction.CCW);
        return path;
    }

    @Override
    protected boolean shouldRebuild() {
        // Exact float comparison works here because the last values are plain copies of these
        // fields, not results of arithmetic.
        return relativeLeft != lastLeft
            || relativeWidth != lastWidth
            || relativeTop != lastTop
            || relativeHeight != lastHeight;
    }

    @Override
    protected void drawFrameExtras() {
        // Copies the current fractions, so shouldRebuild returns false until a setter or XML
        // changes one of them.
        lastLeft = relativeLeft;
        lastWidth = relativeWidth;
        lastTop = relativeTop;
        lastHeight = relativeHeight;
    }

    public void setHollowRelativeLeft(float left) {
        this.relativeLeft = left;
        // Only schedules a redraw. The new fraction now differs from the stored last value, so
        // shouldRebuild turns true.
        invalidate();
    }

    public void setHollowRelativeWidth(float width) {
        this.relativeWidth = width;
        invalidate();
    }

    public void setHollowRelativeTop(float top) {
        this.relativeTop = top;
        invalidate();
    }

    public void setHollowRelativeHeight(float height) {
        this.relativeHeight = height;
        invalidate();
    }

    /**
     * setFillAfter keeps the final alpha once the animation ends. The view is made VISIBLE when
     * the animation starts, so it may be GONE beforehand. listener must not be null, since the
     * callbacks call it without a check.
     */
    public void fadeIn(float from, float to, long duration, final MaskAnimationListener listener) {
        Animation inAnimation = new AlphaAnimation(from, to);
        inAnimation.setDuration(duration);
        inAnimation.setFillAfter(true);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
                listener.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onEnd();
            }
        });
        startAnimation(inAnimation);
    }

    public void fadeOut(float from, float to, long duration,
            final MaskAnimationListener listener) {
        // setFillBefore applies the starting alpha before the animation begins. The view is set
        // GONE only in onAnimationEnd, so it stays visible while it fades.
        Animation outAnimation = new AlphaAnimation(from, to);
        outAnimation.setDuration(duration);
        outAnimation.setFillBefore(true);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                listener.onEnd();
            }
        });
        startAnimation(outAnimation);
    }

    /**
     * Fade callbacks. The show/hide hooks default to the generic onStart / onEnd, so a listener may
     * implement either set; all methods are optional.
     */
    public static interface MaskAnimationListener {

        default void onStart() {
        }

        default void onEnd() {
        }

        default void onCancel() {
        }

        default void onRepeat() {
        }
    }
}
