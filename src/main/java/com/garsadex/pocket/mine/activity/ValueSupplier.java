package com.garsadex.pocket.mine.activity;

/**
 * Supplies a value through getItems, whose type is left to the implementer.
 */
public interface ValueSupplier {
	Object getItems();
}
