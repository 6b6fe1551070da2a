/*
 * Keeps a list of strings as a single JSON array string under one key of a private
 * SharedPreferences file. load parses it back in stored order, and save overwrites it whole. No
 * merging or trimming happens here, so callers pass the full list in the order they want kept.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji the user sent lately, kept in the app's preferences (newest first).
 */
public class RecentEmojiStore {

    private static final String PREFS = "recent_emoji";
    private static final String KEY = "histories";

    private RecentEmojiStore() {
    }

    public static List<String> load(Context context) {
        List<String> result = new ArrayList<String>();
        // Until the first save the key is absent, so json is null and an empty list comes back.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        if (json != null) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    result.add(arr.getString(i));
                }
            } catch (JSONException e) {
                // a damaged list starts empty
            }
        }
        return result;
    }

    public static void save(Context context, List<String> histories) {
        JSONArray arr = new JSONArray();
        // A null list saves an empty array, which clears the stored history.
        if (histories != null) {
            for (String s : histories) {
                arr.put(s);
            }
        }
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        e.putString(KEY, arr.toString());
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a load right after it already sees this list.
        e.apply();
    }
}
