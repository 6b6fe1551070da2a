/*
 * Base of the events in this package. The constructor stamps the context, a key from b_2.b, the
 * creation time in seconds, a session index and an h object. b(JSONObject) writes those common
 * fields, then calls the subclass's a(JSONObject) for its own fields, and d() wraps the result
 * into a JSON string. The event type that subclasses return from a() is written as "et".
 */
package com.tencent.stat.b;

import android.content.Context;
import android.util.Log;

import com.tencent.stat.a.h;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class d
{
    protected String b;
    protected Context f;
    protected h e_3 = null;
    protected long c;
    
    d(Context context, int sessionIndex) {
		this.f = context;
		this.b = com.tencent.stat.b_2.b(context);
		// Seconds since the epoch, written as "ts".
		this.c = ((System.currentTimeMillis()) / 1000);
		this.d = sessionIndex;
		this.e_3 = com.tencent.stat.g.a(context).b(context);
	}
    
    protected int d;

    public abstract boolean a(JSONObject jsonobject)
            throws JSONException;

    public abstract e a();

    public Context c() {
		return f;
	}

	public long b() {
		return this.c;
	}

    /**
     * Returns the subclass's result, or false when a JSONException is thrown; fields put before
     * the failure stay in jsonobject.
     */
    public boolean b(JSONObject jsonobject) {
        boolean result = false;
        try {
            com.tencent.stat.a.e.a(jsonobject, "ky", this.b);
            jsonobject.put("et", a().a());
            jsonobject.put("ui", this.e_3.a());
            com.tencent.stat.a.e.a(jsonobject, "mc", this.e_3.b());
            jsonobject.put("si", this.d);
            jsonobject.put("ts", this.c);
            result = a(jsonobject);
            return result;
        } catch (JSONException e) {
            Log.e("Event", "Failed to encode", e);
            return result;
        }
    }

    /**
     * The string is returned even when b reports false, so it may hold only some of the fields.
     */
    public String d() {
        JSONObject jsonobject = new JSONObject();
        b(jsonobject);
        return jsonobject.toString();
    }
}
