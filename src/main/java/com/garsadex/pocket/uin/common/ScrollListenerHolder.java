/*
 * Contract for objects that accept a scroll listener and expose an extra one.
 */
package com.garsadex.pocket.uin.common;

import android.widget.AbsListView;

/**
 * 设置滚动监听，并提供额外的滚动监听。
 */
public interface ScrollListenerHolder {
	public void setTheScrollListener(AbsListView.OnScrollListener listener);

	public AbsListView.OnScrollListener getExtraOnScrollListener();
}
