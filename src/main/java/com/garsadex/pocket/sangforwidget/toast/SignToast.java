package com.garsadex.pocket.sangforwidget.toast;

import android.content.Context;

/**
 * Shows a short centred hint about signing.
 */
public class SignToast {

    private SignToast() {
    }

    public static void showResource(Context context, int resId) {
        VerifyToast.makeText(context, resId).show();
    }
}
