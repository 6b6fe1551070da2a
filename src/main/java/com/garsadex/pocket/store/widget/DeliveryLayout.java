/*
 * Adds no state or behaviour of its own. It supplies view_delivery_layout through getLayout, and
 * the constructors only forward to DiyWidget.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

public class DeliveryLayout extends DiyWidget {

    public DeliveryLayout(Context context) {
        super(context);
    }

    public DeliveryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeliveryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeliveryLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_delivery_layout;
    }
}
