/*
 * Pairs a value with a flag, true by default, saying whether it may be returned.
 */
package com.garsadex.moacache.model;

public class CacheResult<T> {
    /**
     * 是否可以作为结果返回
     */
    public boolean valid = true;
    public T value;

    public CacheResult() {
    }

    public CacheResult(boolean isValid) {
        valid = isValid;
    }
}
