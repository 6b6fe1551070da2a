/*
 * Wraps a server id as a key; two keys are equal exactly when their ids are.
 */
package com.garsadex.pocket.common.keys;

/**
 * Key of a list item by its server id.
 */
public final class SidKey {

    public final long sid;

    public SidKey(long sid) {
        this.sid = sid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SidKey && ((SidKey) o).sid == sid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does.
        return (int) (sid ^ (sid >>> 32));
    }

    @Override
    public String toString() {
        return "SidKey{" + sid + "}";
    }
}
