package com.garsadex.pocket.utils;

import android.app.Activity;
import android.widget.EditText;

/**
 * Soft keyboard for an activity's form: shown for an input, hidden for the whole window.
 */
public class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        KeyboardUtils2.hideKeyboard(activity);
    }

    /** Focuses the input and shows the keyboard for it. */
    public static void showKeyboard(Activity activity, EditText edit) {
        KeyboardUtils2.showKeyboard(activity, edit);
    }
}
