/*
 * Clips a container view's drawing to a rounded rectangle the size of its measured bounds, with
 * the corner radius read from XML attributes. initCorners must run before clipToRoundRect, because
 * the radius comes from the helper it creates. clipToRoundRect saves the canvas, and its returned
 * count goes to restoreClip after drawing. The Path and RectF are reused across calls.
 */
package com.garsadex.pocket.logics.roundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.uin.widget.RoundedCornerHelper;

/**
 * 圆角矩形裁剪
 * 
 * 
 */
public class RoundedRectHelper extends BaseLogic {
    private ViewGroup container;
    private RoundedCornerHelper corners;
    private Path clipPath;
    private RectF clipBounds;

    @Override
    public BaseLogic configure() {
        return init();
    }

    public RoundedRectHelper(Context context, LogicListener listener, ViewGroup container) {
        super(context, listener);
        this.container = container;
    }

    public RoundedRectHelper init() {
        super.configure();
        return this;
    }

    public void initCorners(AttributeSet attrs) {
        corners = new RoundedCornerHelper(context);
        corners.readAttributes(attrs);
        // Canvas.clipPath is not hardware-accelerated on older platform versions, so the container
        // renders in software.
        container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public int clipToRoundRect(Canvas canvas) {
        if(clipPath == null) {
            clipPath = new Path();
        }
        clipPath.reset();
        // The measured size is used, so a 200 by 100 container with radius 16 is clipped to a 200
        // by 100 shape at the canvas origin with 16-pixel corners.
        final int width = container.getMeasuredWidth(), height = container.getMeasuredHeight();
        final float radius = corners.cornerRadius;
        if(clipBounds == null) {
            clipBounds = new RectF();
        }
        clipBounds.set(0, 0, width, height);
        clipPath.addRoundRect(clipBounds, radius, radius, Path.Direction.CW);
        // Saving before clipping lets restoreToCount with this count remove the clip.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        return save;
    }

    public void restoreClip(Canvas canvas, int count) {
        canvas.restoreToCount(count);
    }
}
