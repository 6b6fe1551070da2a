package com.garsadex.pocket.sangforwidget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * VerifyToast made from any context, e.g. a receiver's; applyStyle() sets the long duration and
 * the centred place.
 */
public class VerifyContextToast extends VerifyToast {

    private VerifyContextToast(Context context, CharSequence text) {
        super(context, text, Toast.LENGTH_SHORT);
    }

    public static VerifyContextToast create(Context context, int resId) {
        return new VerifyContextToast(context, context.getString(resId));
    }

    public static VerifyContextToast create(Context context, CharSequence text) {
        return new VerifyContextToast(context, text);
    }

    public VerifyContextToast applyStyle() {
        setDuration(Toast.LENGTH_LONG);
        setGravityAndOffset(android.view.Gravity.CENTER, 0, 0);
        return this;
    }
}
