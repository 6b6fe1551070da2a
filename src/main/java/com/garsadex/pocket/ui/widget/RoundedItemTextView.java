/*
 * TextView that, outside the layout editor, reapplies its current compound drawables once during
 * construction.
 */
package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 实线圆角的textview列表子项
 *
 */
public class RoundedItemTextView extends TextView {
    public RoundedItemTextView(Context context) {
        super(context);
        initDrawables();
    }

    public RoundedItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public RoundedItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {

        if (!isInEditMode()) {
            int lineWidth = getContext().getResources().getDimensionPixelSize(R.dimen.icon_32);
            int lineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.icon_32);

            // getCompoundDrawables returns left, top, right and bottom in that order.
            // setCompoundDrawables keeps each drawable's existing bounds rather than resetting
            // them to the intrinsic size.
            Drawable[] drawables = getCompoundDrawables();

            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
