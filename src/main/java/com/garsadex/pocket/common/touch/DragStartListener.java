/*
 * Callback for starting a drag of the row held by the given ViewHolder.
 */
package com.garsadex.pocket.common.touch;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener extends com.garsadex.pocket.common.DragSupport.DragStartListener {
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
