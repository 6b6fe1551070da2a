package com.garsadex.pocket.login.activity;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

/**
 * The login values kept in the app's key-value store (ids of the domain and the person, the
 * company name), with the legacy keys read in the types older versions wrote them.
 */
public final class LoginPrefs {

    private LoginPrefs() {
    }

    private static PreferenceStore store() {
        return MoaApplication.getInstance2().getKvStore();
    }

    public static long getLong(String key) {
        return store().getLong(key);
    }

    public static void putLong(String key, long value) {
        store().putLong(key, value);
    }

    /** A value stored as a float by older versions; 0 when absent or not a number. */
    public static float getFloat(String key) {
        String value = store().get(key);
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String getString(String key) {
        return store().getString(key);
    }

    public static void remove(String key) {
        store().remove(key);
    }
}
