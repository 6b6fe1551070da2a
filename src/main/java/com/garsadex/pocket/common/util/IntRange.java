/*
 * A half-open int range [start, end) with public, mutable bounds; its ordering looks at start
 * only.
 */
package com.garsadex.pocket.common.util;

public class IntRange implements Comparable {
    // [ 
    public int start;
    // )
    public int end;

    public IntRange(int _start, int _end) {
        this.start = _start;
        this.end = _end;
    }

    public void setRange(int _start, int _end) {
        this.start = _start;
        this.end = _end;
    }

    public boolean equalsRange(int _start, int _end) {
        return this.start == _start && this.end == _end;
    }

    public boolean contains(int pos) {
        // The end is excluded: [2, 5) contains 4 but not 5.
        if (pos >= this.start && pos < this.end) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(Object another) {
        return compareToRange((IntRange) another);
    }

    public int compareToRange(IntRange another) {
        // Equal starts give 0 whatever the ends, and a null argument gives -1. For example, [2, 5)
        // against [2, 9) gives 0, and [3, 4) against [2, 9) gives 1.
        if (another != null && this.start >= another.start) {
            return this.start > another.start ? 1 : 0;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        return "[" + this.start + ", " + this.end + ")";
    }
}
