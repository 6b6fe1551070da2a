package com.garsadex.pocket.expenses.request;

/**
 * Holds one package-visible boolean, set through the only constructor.
 */
public class BoolParam {
	boolean enabled;

	public BoolParam(boolean enabled) {
		this.enabled = enabled;
	}
}
