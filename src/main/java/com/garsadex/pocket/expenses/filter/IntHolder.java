/*
 * Wraps one mutable int, set by the constructor and writable afterwards through the public field.
 */
package com.garsadex.pocket.expenses.filter;

public class IntHolder {
	public int value;

	public IntHolder(int value) {
		this.value = value;
	}

}
