/*
 * Exposes one app-wide package name string as a non-final static field.
 */
package com.garsadex.pocket.common;

public class AppConstants {
	
	public static String PACKAGE_NAME = "com.garsadex.procuratorate";
}
