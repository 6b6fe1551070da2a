package com.garsadex.pocket.common.callback;

/**
 * A Callback the list screens create for their loads (deliver gets the outcome).
 */
public interface CommonCallback extends Callback {
}
