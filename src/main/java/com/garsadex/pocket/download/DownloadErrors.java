/*
 * Static reportError entry points take a download error code, with or without a message.
 */
package com.garsadex.pocket.download;

public class DownloadErrors {
	
	public static void reportError(final int code, final String msg){
	}
	
	public static void reportError(final int code){
	}
}
