package com.tencent.stat.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the Tencent MTA statistics SDK v1 (com.tencent.stat), which no registry serves: puts
 * a value only when it is not empty.
 */
public class e {
	public static void a(JSONObject json, String key, String value) throws JSONException {
		if (value != null && value.length() > 0) {
			json.put(key, value);
		}
	}
}
