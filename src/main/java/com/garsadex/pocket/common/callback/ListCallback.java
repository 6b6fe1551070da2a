package com.garsadex.pocket.common.callback;

/**
 * DataCallback for loads giving a list (Result.list).
 */
public interface ListCallback extends DataCallback {
}
