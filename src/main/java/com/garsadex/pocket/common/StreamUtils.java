/*
 * Null check for byte-array streams that logs a warning under the class's simple name before
 * returning true.
 */
package com.garsadex.pocket.common;

import com.garsadex.pocket.log.AppLogger;

import java.io.ByteArrayInputStream;

public class StreamUtils {
	private static String TAG=StreamUtils.class.getSimpleName();
	public static boolean isStreamNull(ByteArrayInputStream is){
		if(is==null){
			AppLogger.warn(TAG, "ByteArrayInputStream is null");
			return true;
		}
		return false;
	}
}
