package com.garsadex.pocket.sangforwidget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * VerifyToast made for a long message; prepare() sets its default place before it is shown.
 */
public class GarsadexToast extends VerifyToast {

    private GarsadexToast(Context context, CharSequence text) {
        super(context, text, Toast.LENGTH_LONG);
    }

    public static GarsadexToast makeText(Context context, int resId) {
        return new GarsadexToast(context, context.getString(resId));
    }

    public static GarsadexToast makeText(Context context, CharSequence text) {
        return new GarsadexToast(context, text);
    }

    /** Puts the toast back to its default place: centred. */
    public GarsadexToast prepare() {
        setGravityAndOffset(android.view.Gravity.CENTER, 0, 0);
        return this;
    }
}
