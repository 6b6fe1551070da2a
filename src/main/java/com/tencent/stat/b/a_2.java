/*
 * Event that reports a caller-supplied map of properties. Its a(JSONObject) adds a "qq" field,
 * then copies every map entry in as a top-level key. d.b runs it after the common fields, so a map
 * key such as "ts" or "ky" replaces that common value.
 */
package com.tencent.stat.b;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 extends d {
	Map<String, ?> a = null;

	public a_2(Context context, int i, Map<String, ?> props) {
		super(context, i);
		this.a = props;
	}

	public e a() {
		return e.ADDITION;
	}

	public boolean a(JSONObject jsonobject) throws JSONException {
		com.tencent.stat.a.e.a(jsonobject, "qq", com.tencent.stat.b_2.j());
		// A null or empty map adds only the "qq" field.
		if (a != null && a.size() > 0) {
			Map.Entry entry;
			// The loop's update clause puts the entry fetched by its body, so each entry is
			// written once, in the map's iteration order.
			for (Iterator<?> iterator = a.entrySet().iterator(); iterator
					.hasNext(); jsonobject.put((String) entry.getKey(),
					entry.getValue()))
				entry = (Map.Entry<?, ?>) iterator.next();

		}
		return true;
	}
}
