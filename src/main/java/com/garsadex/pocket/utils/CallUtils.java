package com.garsadex.pocket.utils;

import android.content.Context;

/**
 * Calling a phone number after the user confirms.
 */
public class CallUtils {

    private CallUtils() {
    }

    /** Asks with the title whether to call the number, and dials when confirmed. */
    public static void showCallDialog(Context context, String title, String phone) {
        IntentUtils.confirmDialPhoneWithTitle(context, title, phone);
    }
}
