package com.garsadex.pocket.common.interfaces;

/**
 * Result of a detail screen's load (the main object plus its first page), as the spec list loaders
 * return it.
 */
public interface DetailLoadResult {
}
