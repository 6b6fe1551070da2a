/*
 * Mutable container holding a typed value plus payload, flags, a counter and timestamps.
 */
package com.garsadex.pocket.common;

public class Holder<T> {
    public T content;

    public Object payload;
    public T extra;

    public boolean dirty;

    public boolean pinned;

    public int count;

    public long timestamp;

    public long expiresAt;
}
