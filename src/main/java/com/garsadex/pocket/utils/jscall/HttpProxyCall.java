/*
 * execute checks for data.url, then starts a named thread that runs fetch and passes its text, or
 * null, to onResult. fetch opens one HttpURLConnection, writes the body for POST, reads the whole
 * reply as UTF-8 and disconnects in finally; buildResult quotes the text, or gives '' for null.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * "httpProxy": the page has the app fetch a URL for it (data.url, data.method GET or POST,
 * data.body for POST); the appCallBack gets the response text, or '' on failure. The request runs
 * off the UI thread.
 */
public class HttpProxyCall extends BaseJsCall implements JsCallable {

	/**
	 * Used for both the connect and the read timeout, in milliseconds: 30 seconds each.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	public HttpProxyCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		final JSONObject data = params.optJSONObject("data");
		// With no data object or no url, the answer is given at once on the calling thread and
		// rendered as ''.
		if (data == null || data.optString("url", null) == null) {
			onResult(null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// onResult runs on this worker thread, not on the UI thread.
				onResult(fetch(data.optString("url"), data.optString("method", "GET"), data.optString("body", null)));
			}
		}, "HttpProxyCall").start();
	}

	private static String fetch(String url, String method, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			// Any method other than POST, in any letter case, is sent as GET; a POST with no body
			// writes no output.
			boolean post = "POST".equalsIgnoreCase(method);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post && body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			AppLogger.error("HttpProxyCall", "fetch " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected String buildResult(Object result) {
		return result == null ? "''" : JSONObject.quote(result.toString());
	}

	@Override
	protected String getCallbackName() {
		try {
			return params.getString("appCallBack");
		} catch (JSONException e) {
			return "";
		}
	}
}
