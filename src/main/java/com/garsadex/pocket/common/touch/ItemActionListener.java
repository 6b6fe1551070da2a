/*
 * Receives row moves and dismissals from TouchHelperCallback as adapter positions.
 */
package com.garsadex.pocket.common.touch;

public interface ItemActionListener {
	boolean onItemMoved(int fromPosition, int toPosition);
	void onItemDismissed(int position);
}
