/*
 * An ImageButton whose every constructor reads a tint from the RoundedButton styleable and sets it
 * as the tint list of a StateListDrawable.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.garsadex.pocket.Styleables;

/**
 * 圆角Button
 */
public class RoundedButton extends ImageButton {

    public RoundedButton(Context context){
        super(context);
        applyAttributes(null);
    }

    public RoundedButton(Context context, AttributeSet attrs){
        super(context, attrs);
        applyAttributes(attrs);
    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }


    private void applyAttributes(AttributeSet attrs){
        Context context = getContext();
        // attrs is null when called from the one-argument constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.RoundedButton);

        if(ta != null){
           // Attribute 0 is tried as a color state list first; when that yields null it is read as
           // a single color, default 0xFFFFFF, and wrapped in a one-color list.
           ColorStateList tintList = ta.getColorStateList(0);
            if(tintList == null){
                int tint = ta.getColor(0, 0xFFFFFF);
                tintList = ColorStateList.valueOf(tint);
            }

            StateListDrawable drawable = new StateListDrawable();

            drawable.setTintList(tintList);

            // The array is recycled only after both reads.
            ta.recycle();
        }
    }

}
