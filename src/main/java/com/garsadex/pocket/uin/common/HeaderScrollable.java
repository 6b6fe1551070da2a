package com.garsadex.pocket.uin.common;

import android.view.View;

/**
 * 对外对象可以实现滚动头视图的接口
 */
public interface HeaderScrollable {

	/**
	 * 设置头视图滚动状态监听器
	 * 
	 * @param headerWatcher
	 */
	public void setHeaderWatcher(HeaderStateListener headerWatcher);

	/**
	 * 滚动回调
	 */
	public void onScrollChanged(int deltaY);
	
	/**
	 * 视图绑定回调
	 */
	public void onHeaderBound(View headerView, int headerCount);
}
