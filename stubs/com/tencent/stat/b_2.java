package com.tencent.stat;

import android.content.Context;

/**
 * Stands for the Tencent MTA statistics SDK v1 (com.tencent.stat), which no registry serves: the
 * configuration; b() is the app key, none in this build.
 */
public class b_2 {
	public static String b(Context context) {
		return null;
	}
}
