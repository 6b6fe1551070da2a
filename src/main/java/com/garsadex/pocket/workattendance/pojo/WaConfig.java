package com.garsadex.pocket.workattendance.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Attendance switch that is persisted as JSON.
 */
public class WaConfig {
    public boolean enabled;

    /**
     * A null config, or a serialization failure, gives "" rather than null.
     */
    public static String toJson2(WaConfig waConfig) {
        String ret = "";
        try {
            ret = (waConfig == null) ? "" : new Gson().toJson(waConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Empty input or malformed JSON gives null, so callers cannot tell "absent" from "corrupt".
     */
    public static WaConfig fromJson3(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            return new Gson().fromJson(str, WaConfig.class);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
