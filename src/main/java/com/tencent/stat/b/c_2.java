/*
 * Error event that captures a Throwable's printed stack trace at construction, after trimming it
 * to 100 frames, and stores it with an int passed by the caller. a(JSONObject) writes the trace
 * under "er" and that int under "ea".
 */
package com.tencent.stat.b;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 extends d {
	private int g;
	/**
	 * Frame limit; field initializers run before the constructor body, so it is 100 when the
	 * constructor reads it.
	 */
	private int h = 100;
	private String a;

	public c_2(Context context, int i, int j, Throwable throwable) {
		super(context, i);
		// throwable must not be null, as it is dereferenced here.
		StackTraceElement safe[] = throwable.getStackTrace();
		// keep at most h frames of the stack trace
		if (safe != null && safe.length > h) {
			StackTraceElement trimmed[] = new StackTraceElement[h];
			for (int k = 0; k < h; k++)
				trimmed[k] = safe[k];

			// This changes the caller's Throwable too, not just the text kept here. Causes printed
			// by printStackTrace keep their own frames, which are not trimmed.
			throwable.setStackTrace(trimmed);
		}
		StringWriter stringwriter = new StringWriter();
		PrintWriter printwriter = new PrintWriter(stringwriter);
		throwable.printStackTrace(printwriter);
		// The trace text is fixed now, so later changes to the Throwable do not affect what is
		// written.
		a = stringwriter.toString();
		g = j;
		printwriter.close();
	}

	public e a() {
		return e.ERROR;
	}

	public boolean a(JSONObject jsonobject) throws JSONException {
		jsonobject.put("er", a);
		jsonobject.put("ea", g);
		return true;
	}
}
