package com.garsadex.pocket.common;

import android.support.v7.widget.RecyclerView;

/**
 * The drag-to-reorder interfaces of common.touch under the names some lists use: the adapter is an
 * ItemActionListener for TouchHelperCallback, and the host starts drags as a DragStartListener.
 */
public final class DragSupport {

    private DragSupport() {
    }

    public interface ItemActionListener extends com.garsadex.pocket.common.touch.ItemActionListener {
    }

    /** Implemented by every common.touch.DragStartListener. */
    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
