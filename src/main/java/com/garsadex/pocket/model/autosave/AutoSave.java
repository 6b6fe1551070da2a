/*
 * Persists one screen's key/value pairs as a single string. A subclass supplies store, load and
 * readList, while serialize turns the in-memory SaveList into a JSON array of "key:value" strings.
 * readList must run before put and save, because save serializes whatever saveList readList left
 * behind.
 */
package com.garsadex.pocket.model.autosave;

import android.app.Activity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AutoSave {

    protected String key;

    protected String getKey() {
        return key;
    }

    protected SaveList saveList;

    protected AutoSave(Activity activity, String suffix) {
        // For an activity class named EditActivity and suffix "draft" the key is
        // "EditActivity_draft@1", so each screen and suffix pair gets its own slot.
        key = activity.getClass().getSimpleName() + "_" + suffix + "@1";
    }

    /**
     * Gives an empty string when there is no list; otherwise a map of {"title":"Hi"} becomes
     * ["title:Hi"], in HashMap iteration order.
     */
    protected String serialize(SaveList saveList) {
        String result = "";
        if (saveList != null && saveList.unders != null) {
            Set<Map.Entry<String, String>> set = saveList.unders.entrySet();
            List<String> list = new ArrayList<String>();
            for (Map.Entry<String, String> entry : set) {
                list.add(entry.getKey() + ":" + entry.getValue());
            }
            result = new Gson().toJson(list);
        }
        return result;
    }

    public void save() {
        String value = serialize(saveList);
        store(value);
    }

    protected abstract void store(String value);

    public static class SaveList {
        /**
         * Replaced wholesale when a stored list is parsed back.
         */
        Map<String, String> unders = new HashMap<String, String>();

        protected SaveList() {
        }

        /**
         * 添加一个键值对
         */
        public void put(String key, String value) {
            unders.put(key, value);
        }

        public String get(String key) {
            return unders != null ? unders.get(key) : null;
        }

        public int size() {
            return unders != null ? unders.size() : 0;
        }

        public void clear() {
            unders.clear();
        }
    }

    /**
     * 清除缓存
     */
    public abstract void load();

    /**
     * 读取当前activity上次自动保存的键值对
     */
    public abstract SaveList readList();

    /**
     * Every instance is cache-backed; the second argument becomes the key suffix.
     */
    public static AutoSave create(Activity activity, String l) {
        return new CacheAutoSave(activity, l);
    }

    /** Same as load: drops the saved values of this screen. */
    public void clear() {
        load();
    }

}
