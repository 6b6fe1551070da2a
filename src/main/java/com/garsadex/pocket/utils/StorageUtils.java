/*
 * Reports whether external storage is mounted for reading and writing: only MEDIA_MOUNTED counts,
 * so read-only, missing or empty states give false.
 */
package com.garsadex.pocket.utils;

import android.os.Environment;
import android.text.TextUtils;

public class StorageUtils {

	public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return !TextUtils.isEmpty(state) ? state.equals(Environment.MEDIA_MOUNTED) : false;
	}
	
}
