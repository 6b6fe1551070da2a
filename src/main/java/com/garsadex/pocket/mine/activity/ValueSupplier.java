package com.garsadex.pocket.mine.activity;

/**
 * Supplies a value through getValue, whose type is left to the implementer.
 */
public interface ValueSupplier {
	Object getValue();
}
