/*
 * A FrameLayout whose children are drawn clipped to rounded corners by a RoundedRectHelper. Each
 * constructor calls setupRounding, which builds the helper with this layout as both view and
 * LogicListener and reads corner settings from attrs, null in the one-argument form. dispatchDraw
 * wraps the children's drawing between the helper's clip and restore.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.rounded.RoundedRectHelper;

@SuppressWarnings("deprecation")
public class RoundedRectFrameLayout extends FrameLayout implements LogicListener{

    private Context context;
    private RoundedRectHelper roundRectHelper;

    public RoundedRectFrameLayout(Context context) {
        super(context);
        setupRounding(context,null);
    }

    public RoundedRectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRounding(context,attrs);
    }

    public RoundedRectFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setupRounding(context,attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedRectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupRounding(context,attrs);
    }
    
    
    private void setupRounding(Context context,AttributeSet attrs){
        this.context = context;
        // The helper returned by init is the one kept and given the corner attributes.
        roundRectHelper = new RoundedRectHelper(context,this,this).init();
        roundRectHelper.initCorners(attrs);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The value from clipToRoundRect goes unchanged to restoreClip after the children draw;
        // only child drawing is wrapped, so the layout's background is not clipped here.
        int sc = roundRectHelper.clipToRoundRect(canvas);
        super.dispatchDraw(canvas);
        roundRectHelper.restoreClip(canvas, sc);
    }
}
