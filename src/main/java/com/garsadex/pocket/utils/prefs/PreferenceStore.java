/*
 * Reads and writes settings through one SharedPreferences instance chosen at construction and
 * always opened from the application context. The typed getters return their default both when the
 * key is missing and when it holds a value of another type. put(key, Object) picks the editor
 * method from the value's runtime type, while each typed putter writes one type only. Every write
 * opens a fresh editor and ends with apply, so a read right after it already sees the new value.
 */
package com.garsadex.pocket.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps key/value settings in SharedPreferences: the app's default preferences file, or the named file
 * given to the constructor. Writes are applied at once in memory and saved in the background.
 */
public class PreferenceStore implements com.garsadex.pocket.utils.store.KvStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public PreferenceStore(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The value as text whatever type it was stored as; null when absent. */
    public String get(String key) {
        // getAll sees values of every type, so an Integer 5 comes back as "5" and a Boolean true
        // as "true"; a missing key gives null.
        Object value = prefs.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** Stores the value under its own type (Boolean, Integer, Long, Float), anything else as text; null removes. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key rather than storing anything under it.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, e.g. a Double 1.5, is stored as the string "1.5", so afterwards only
            // getString or get can read it back.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            // SharedPreferences throws ClassCastException when the key holds another type, e.g. a
            // string written by put; that case returns defValue just like a missing key.
            return prefs.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        try {
            // An Integer is required here: a key written with putLong makes getInt return
            // defValue.
            return prefs.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        try {
            return prefs.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        try {
            return prefs.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
