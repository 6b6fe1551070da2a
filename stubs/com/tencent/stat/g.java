package com.tencent.stat;

import android.content.Context;
import android.provider.Settings;

import com.tencent.stat.a.h;

/**
 * Stands for the Tencent MTA statistics SDK v1 (com.tencent.stat), which no registry serves: the
 * store of the device's user record, here the device's Android id and no MAC address.
 */
public class g {
	private static g instance;

	public static synchronized g a(Context context) {
		if (instance == null) {
			instance = new g();
		}
		return instance;
	}

	public h b(Context context) {
		return new h(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), null);
	}
}
