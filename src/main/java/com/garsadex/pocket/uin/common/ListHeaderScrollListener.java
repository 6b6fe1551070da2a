/*
 * Tracks a plain ListView's header: past headerIndex it is pinned, otherwise the header's own top
 * decides between expanded and hidden.
 */
package com.garsadex.pocket.uin.common;

public class ListHeaderScrollListener extends HeaderScrollHelper {

	private int scrollState;

	@Override
	public void onScrollChanged(int yOffset) {

		if (headerView != null && headerWatcher != null) {
			// scrollState remembers the last callback so each fires once per change, for example
			// only once while scrolling stays past headerIndex.
			if (yOffset > headerIndex && scrollState != 3) {
				scrollState = 3;
				headerWatcher.onHeaderPinned();
			} else if (yOffset <= headerIndex) {
				int top = headerView.getTop();
				if (top >= 0 && scrollState != 1) {
					scrollState = 1;
					headerWatcher.onHeaderExpanded();
				} else if (top < 0 && scrollState != 2) {
					scrollState = 2;
					headerWatcher.onHeaderHidden();
				}
			}
		}
	}

	@Override
	protected int getHeaderCount() {
		return listView.getHeaderViewsCount();
	}
}
