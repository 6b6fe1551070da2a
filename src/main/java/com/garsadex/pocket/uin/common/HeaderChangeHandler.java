package com.garsadex.pocket.uin.common;

import android.view.View;

/**
 * Told when a header view is added to or removed from a watched list.
 */
public interface HeaderChangeHandler {
    /** index is the header's position, -1 when it was added at the end. */
    void onHeaderAdded(View header, int index);

    void onHeaderRemoved(View header);
}
