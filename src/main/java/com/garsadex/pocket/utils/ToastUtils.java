/*
 * Shows a short toast from text or a string resource id, doing nothing for a null context.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        if (context != null) {
            // Built on the application context instead of the given one.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
