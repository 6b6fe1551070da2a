/*
 * Vertical form of LineDotLine that overrides the three point computations. Both segments and the
 * dot sit on the horizontal centre of the padded area, with line one above the dot and line two
 * below it.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>
 * 垂直的虚线控件
 * </p>
 */
public class VerticleLineDotLine extends LineDotLine{
    
    public VerticleLineDotLine(Context context) {
        super(context);
    }
    
    public VerticleLineDotLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public VerticleLineDotLine(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    
    public VerticleLineDotLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected float[] computeLineOnePoints(int h, int w, int skipHeight) {
        // Centre x, e.g. paddingLeft 4, w 20 and paddingRight 4 give (4+20-4)/2 = 10; each array
        // holds start x, y and end x, y.
        int mw = (getPaddingLeft()+w-getPaddingRight())/2;
        float[] point = new float[]{
            mw, getPaddingTop(), mw, getPaddingTop()+h-1
        };
        return point;
    }
    
    @Override
    protected float[] computeLineTwoPoints(int y, int cornerHeight, int w, int h) {
        int mw = (getPaddingLeft()+w-getPaddingRight())/2;
        float[] point = new float[]{
            mw, getPaddingTop()+y+1, mw, h-getPaddingBottom()
        };
        return point;
    }
    
    @Override
    protected float[] computeDotPoints(int y, int cornerHeight, int w, int h) {
        // Integer division truncates the centre before it becomes a float.
        float[] point = new float[]{
                (getPaddingLeft()+w-getPaddingRight())/2, getPaddingTop()+y+cornerHeight
        };
        return point;
    }

    /** 圆点上方的线段 */
    public void setTopLineVisible(boolean visible) {
        setLineOneVisible(visible);
        // invalidate forces a redraw so the visibility change shows.
        invalidate();
    }

    /** 圆点下方的线段 */
    public void setBottomLineVisible(boolean visible) {
        setLineTwoVisible(visible);
        invalidate();
    }
}
