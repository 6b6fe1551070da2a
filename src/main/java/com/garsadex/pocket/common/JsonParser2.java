/*
 * Reads a byte stream into a string and parses JSON with a new Gson each call, reporting failure
 * through a callback.
 */
package com.garsadex.pocket.common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class JsonParser2 {
	public static String readStream(ByteArrayInputStream is) throws IOException {
        // For this stream type, available() is the count of remaining bytes.
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        return new String(buffer);
    }
	
	public static <T> T fromJson(String src, Class<T> cls, Callback cb) {
		T t = null;
		try {
			t = new Gson().fromJson(src, cls);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			if (cb != null)
				CallbackUtils.handleError(cb);
		}
		// A null result from Gson, for example on empty input, also reports an error.
		if (t == null && cb != null)
			CallbackUtils.handleError(cb);
		return t;
	}
}
