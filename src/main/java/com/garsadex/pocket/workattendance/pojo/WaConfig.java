/*
 * Wraps an enabled flag and converts it to and from JSON with Gson. Both directions swallow
 * errors, printing the stack trace, so callers get an empty string or null instead of an
 * exception.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;

public class WaConfig {
    public boolean enabled;

    /**
     * Returns "" for a null config or when serialization throws, so the result is never null.
     */
    public static String toJson(WaConfig waConfig) {
        String ret = "";
        try {
            ret = (waConfig == null) ? "" : new Gson().toJson(waConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null for null or empty input and for JSON that Gson cannot parse.
     */
    public static WaConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return new Gson().fromJson(json, WaConfig.class);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
