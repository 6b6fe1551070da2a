/*
 * A plain horizontal LinearLayout subclass that adds no behaviour of its own and passes each
 * constructor straight to the matching LinearLayout constructor.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ToolBar extends LinearLayout {

    public ToolBar(Context context) {
        super(context);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument LinearLayout constructor only exists from API 11, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
