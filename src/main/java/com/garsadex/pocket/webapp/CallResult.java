/*
 * Holds the outcome of a bridge call or an app event and turns it into the JSON object passed to
 * the page's KoudaiJSBridge._handleMessageFromApp. An invoke message, with msgType empty or
 * invoke, carries __callback_id, while any other type carries __eventname instead. Error fields
 * appear only on failure, and params may be embedded as nested JSON.
 */
package com.garsadex.pocket.webapp;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用后的返回
 */
public class CallResult {
    public boolean success;
    public int errCode;
    public String msg;

    public String callbackId;
    /**
     * Values set in this code are invoke and event; it decides whether callbackId or eventName is
     * written.
     */
    public String msgType;
    public String eventName;
    public String params;

    /**
     * When true, params goes out as a nested object or array if it parses as one, otherwise as a
     * plain string.
     */
    public boolean paramsAsJson = true;

    /** false while more results of the same call will follow (progress); the page keeps the callback. */
    public boolean isEnd = true;

    @Override
    public String toString() {
        return "HandleMessageFromAppParam{" +
                "success=" + success +
                ", errCode=" + errCode +
                ", msg='" + msg + '\'' +
                ", __callback_id='" + callbackId + '\'' +
                ", __msg_type='" + msgType + '\'' +
                ", __eventname='" + eventName + '\'' +
                ", __params='" + params + '\'' +
                '}';
    }

    public String toJsonString() {
        // Stays empty if building the object throws a JSONException.
        String json = "";
        JSONObject jo = new JSONObject();
        try {
            jo.put("success", success);
            jo.put("__msg_type", msgType);
            jo.put("__is_end", isEnd);
            // errCode and msg are written only on failure, so a successful result carries neither.
            if (!success) {
                jo.put("errCode", errCode);
                jo.put("msg", msg);
            }
            // A null msgType writes __callback_id; event writes __eventname, for example sys:init.
            if (TextUtils.isEmpty(msgType) || msgType.equals("invoke")) {
                jo.put("__callback_id", callbackId);
            } else {
                jo.put("__eventname", eventName);
            }


            // Null or empty params omit __params; otherwise {"a":1} becomes an object, [1,2] an
            // array, and ok the string ok.
            if (!TextUtils.isEmpty(params)) {
                if (paramsAsJson) {
                    try {
                        jo.put("__params", new JSONObject(params));
                    } catch (JSONException ejo) {
                        try {
                            jo.put("__params", new JSONArray(params));
                        } catch (JSONException ea) {
                            jo.put("__params", params);
                        }
                    }
                } else {
                    jo.put("__params", params);
                }
            }
            json = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
