/*
 * Gives llLeft the leftover space in place of vPlaceHolder once the base Form has applied its XML
 * settings: llLeft gets weight 1 and vPlaceHolder weight 0.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class RightAdaptedForm extends Form {

    public RightAdaptedForm(Context context) {
        super(context);
    }

    public RightAdaptedForm(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RightAdaptedForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public RightAdaptedForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // Both views must have LinearLayout params or none; missing ones are created, with zero
        // width and wrap-content height for llLeft.
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams)llLeft.getLayoutParams();
        if (lParam == null) {
            lParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        lParam.weight = 1;
        llLeft.setLayoutParams(lParam);

        lParam = (LinearLayout.LayoutParams)vPlaceHolder.getLayoutParams();
        if (lParam == null) {
            // A newly made placeholder param is 0 by 0, so with weight 0 the placeholder takes no
            // room.
            lParam = new LinearLayout.LayoutParams(0, 0);
        }

        lParam.weight = 0;
        vPlaceHolder.setLayoutParams(lParam);
    }

}
