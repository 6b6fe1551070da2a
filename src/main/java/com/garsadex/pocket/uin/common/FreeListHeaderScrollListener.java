/*
 * Reports header state changes for a FreeListView, counting headers with getHeaderViewsCountFake
 * and measuring the header's top inside the list's header container.
 */
package com.garsadex.pocket.uin.common;

import android.widget.ListView;

/**
 * 定制化的FreeListView的Scroll事件实现，可以区分真假头视图，避免重复的回调，只处理真头的回调
 */
public class FreeListHeaderScrollListener extends HeaderScrollHelper {

	private int scrollState;
	private FreeListView listView2;

	@Override
	protected int getHeaderCount() {
		return listView2.getHeaderViewsCountFake();
	};

	@Override
	public void attachTo(ListView listView, ScrollListenerHolder scrollListenerHolder) {
		super.attachTo(listView, scrollListenerHolder);
		// Because of this cast, attachTo accepts only a FreeListView; any other ListView throws
		// ClassCastException.
		listView2 = (FreeListView) listView;
	}

	@Override
	public void onScrollChanged(int yOffset) {
		if (!(listView2 instanceof FreeListView)) {
			return;
		}
		if (headerView != null && headerWatcher != null) {
			// scrollState is 3 when pinned, 1 when expanded and 2 when hidden; each callback fires
			// once per change, not on every scroll.
			if (yOffset > headerIndex && scrollState != 3) {
				scrollState = 3;
				headerWatcher.onHeaderPinned();
			} else if (yOffset <= headerIndex) {
				// Adds the container's top because the header sits inside it.
				int top = headerView.getTop() + listView2.getHeaderContainer().getTop();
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

}
