/*
 * Holds one string; the constructor's format argument is stored as text.
 */
package com.garsadex.pocket.expenses.request;

public class StringParam {
	public String text;

	public StringParam(String format) {
		this.text = format;
	}
}
