/*
 * Declares one no-argument refresh operation for implementers to provide.
 */
package com.garsadex.pocket.mine.activity;

public interface Refreshable {
	void refresh();
}
