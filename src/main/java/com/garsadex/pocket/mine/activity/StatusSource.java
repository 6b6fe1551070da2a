/*
 * Reports whether something is available, together with an integer index.
 */
package com.garsadex.pocket.mine.activity;

public interface StatusSource {
	boolean isAvailable();

	int getIndex();
}
