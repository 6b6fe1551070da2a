/*
 * Reads the file named by data.path, checks that its bytes decode as a picture, and passes their
 * Base64 text to onResult. A missing data or path, an unreadable file or non-picture bytes all
 * reach onResult as null.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.garsadex.pocket.utils.FileUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * "getImgBase64": the page asks for a local picture (data.path) as Base64 text; the appCallBack
 * gets it, or '' when the file cannot be read.
 */
public class GetImgBase64Call extends BaseJsCall implements JsCallable {

	public GetImgBase64Call(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		JSONObject data = params.optJSONObject("data");
		String path = data == null ? null : data.optString("path", null);
		byte[] bytes = path == null ? null : FileUtils2.readBytes(new File(path));
		// Bytes that do not decode as a picture are dropped, so the page gets Base64 only for
		// pictures.
		if (bytes != null && !isPicture(bytes)) {
			bytes = null;
		}
		// NO_WRAP gives the Base64 text as one line with no line breaks.
		onResult(bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP));
	}

	private static boolean isPicture(byte[] bytes) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header size and allocates no bitmap; a width and
		// height above 0 mean BitmapFactory recognised the format.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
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
