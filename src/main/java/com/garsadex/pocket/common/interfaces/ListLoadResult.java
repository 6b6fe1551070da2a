package com.garsadex.pocket.common.interfaces;

/**
 * Result of one page load of a list, as the list loaders return it.
 */
public interface ListLoadResult {
}
