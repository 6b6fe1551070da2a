/*
 * Base of a second set of events. The constructor gathers common values from the context, lets an
 * optional y object override three of them, and picks an index from the event type. b(JSONObject)
 * writes these, then the subclass fields from a(JSONObject), and g() returns the result as a
 * string. The static j is shared by every instance and loaded lazily in the constructor.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.am;
import com.tencent.wxop.stat.b.l;
import com.tencent.wxop.stat.b.r;
import com.tencent.wxop.stat.v;
import com.tencent.wxop.stat.y;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class d {
	protected static String j = null;
	protected String b = null;
	protected int f;
	protected int d;
	protected com.tencent.wxop.stat.b.c_2 e_3 = null;
	protected long c;
	protected String g = null;
	protected String h_3 = null;
	protected String i = null;
	protected boolean k = false;

	protected Context l_2;
	private y a = null;

	/**
	 * b() is called here, before any subclass constructor body has run, so a subclass's b() must
	 * not rely on its own fields.
	 */
	d(Context context, int i, y customInfo) {
		this.l_2 = context;
		long now = System.currentTimeMillis() / 1000;
		this.c = now;
		this.d = i;
		this.h_3 = v.b(context);
		this.i = l.j(context);
		this.b = v.a(context);
		// Each override is taken only when l.c accepts the y value; otherwise the value read from
		// the context stays.
		if (customInfo != null) {
			this.a = customInfo;
			if (l.c(customInfo.c())) {
				this.b = customInfo.c();
			}
			if (l.c(customInfo.d())) {
				this.h_3 = customInfo.d();
			}
			if (l.c(customInfo.b())) {
				this.i = customInfo.b();
			}
			this.k = customInfo.e();
		}
		this.g = v.d(context);
		this.e_3 = am.a(context).b(context);
		// Network detector events store the negated value of their own type code instead of the
		// value from l.q.
		if (b() != e.NETWORK_DETECTOR)
			this.f = l.q(context);
		else
			this.f = (-e.NETWORK_DETECTOR.a());

		// j is reloaded only when h.b(j) is false, and set to "0" if l.c rejects the newly read
		// value.
		if ((!com.tencent.a.a.a.a.h.b(j))
				&& (!l.c(j = v.e(context))))
			j = "0";
	}

	public abstract boolean a(JSONObject jsonobject)
			throws JSONException;

	public abstract e b();

	public final long c() {
		return this.c;
	}

	public final y d() {
		return this.a;
	}

	public final Context e() {
		return this.l_2;
	}

	public final boolean f() {
		return this.k;
	}

	public final String g() {
		JSONObject json = null;
		String str = "";
		// b catches everything itself, so this catch only covers building the object or toString;
		// on such a failure the empty string is returned.
		try {
			json = new JSONObject();
			b(json);

			str = json.toString();
		} catch (Throwable ignored) {
		}
		return str;
	}

	/**
	 * Fields put before any exception stay in json and the result is false; otherwise a(json)
	 * alone decides the result.
	 */
	private boolean b(JSONObject json) {
		int i = 1;
		boolean result = false;
		try {
			r.a(json, "ky", this.b);
			json.put("et", b().a());
			// The user fields are skipped when no c_2 object was obtained.
			if (this.e_3 != null) {
				json.put("ui", this.e_3.a());
				r.a(json, "mc", this.e_3.b());
				int userType = this.e_3.d();
				json.put("ut", userType);
				// "ia" is written as 1 only when the user type is 0 and l.t returns 1.
				if ((userType == 0) && (l.t(this.l_2) == i))
					json.put("ia", i);
			}
			r.a(json, "cui", this.g);
			// Session environment events omit "av" and "ch".
			if (b() != e.SESSION_ENV) {
				r.a(json, "av", this.i);
				r.a(json, "ch", this.h_3);
			}
			// "impt" is 1 when y set the flag through e(); otherwise it is absent.
			if (this.k)
				json.put("impt", i);
			r.a(json, "mid", j);
			json.put("idx", this.f);
			json.put("si", this.d);
			json.put("ts", this.c);
			json.put("dts", l.a(this.l_2, false));
			result = a(json);
		} catch (Throwable ignored) {
		}
		return result;
	}
}
