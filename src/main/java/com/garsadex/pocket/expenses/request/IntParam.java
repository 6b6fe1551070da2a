/*
 * Holds a single int code, set through the constructor.
 */
package com.garsadex.pocket.expenses.request;

public class IntParam {
	public int code;

	public IntParam(int code) {
		this.code = code;
	}
}
