/*
 * Wraps one shared Gson for converting objects to JSON text and back. It also turns an org.json
 * object into plain maps through toMap, toList and toValue, which call each other for nested
 * objects and arrays.
 */
package com.garsadex.pocket.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gson 与 org.json 的静态转换工具。
 */
public class JsonUtils {

    /**
     * A single Gson serves every call; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static JsonElement toJsonTree(Object src) {
        return GSON.toJsonTree(src);
    }

    /**
     * Throws JsonSyntaxException when the text is not valid JSON for the class.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * Nested objects become Maps, arrays become ArrayLists and JSONObject.NULL becomes null;
     * strings, numbers and booleans are kept as they are.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value passes through toValue, so an array of objects becomes a list of maps.
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        // An empty array gives an empty list, while toMap of null gives null.
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL is a marker object, not Java null; mapping it keeps org.json types out
        // of the result.
        return value == JSONObject.NULL ? null : value;
    }
}
