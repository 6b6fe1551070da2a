/*
 * One string key and its string value, both null until assigned.
 */
package com.garsadex.pocket.app.data;

public class AppKeyValue {
	public String key;
	public String value;
}
