/*
 * Backs AutoSave with the application's key/value store, keeping one string entry per screen key.
 * store writes that entry, load deletes it, and readList parses it back into a fresh SaveList.
 */
package com.garsadex.pocket.model.autosave;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheAutoSave extends AutoSave {

    PreferenceStore cache;

    protected CacheAutoSave(Activity activity, String suffix) {
        super(activity, suffix);
        cache = MoaApplication.getInstance2().getKvStore();
    }

    @Override
    protected void store(String value) {
        String key = getKey();
        cache.putString(key, value);
    }

    @Override
    public void load() {
        if (saveList != null) {
            saveList.clear();
        }
        cache.remove(key);
    }

    @Override
    public SaveList readList() {
        // Each call replaces the previous list, so values put before it are lost.
        saveList = new SaveList();
        String targetValue = cache.getString(key);
        if (targetValue == null) {
            return saveList;
        }
        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> list = new Gson().fromJson(targetValue, type);
            if (list != null) {
                Map<String, String> sList = new HashMap<String, String>();
                saveList.unders = sList;
                // Each entry splits at its first colon, so "note:a:b" gives key "note" and value
                // "a:b"; entries with no colon are dropped.
                int index;
                for (String s : list) {
                    index = s.indexOf(":");
                    if (index != -1) {
                        sList.put(s.substring(0, index), s.substring(index + 1));
                    }
                }
            } else {
                saveList.unders = new HashMap<String, String>();
            }
        } catch (Exception e) {
            // Text that does not parse as a list of strings yields an empty map instead of an
            // error.
            saveList.unders = new HashMap<String, String>();
        }
        return saveList;
    }

}
