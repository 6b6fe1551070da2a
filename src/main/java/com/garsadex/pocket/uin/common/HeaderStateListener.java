package com.garsadex.pocket.uin.common;

/**
 * 定义滚动头的状态监听器
 */
public interface HeaderStateListener {
	
	/**
	 * 回调头视图完全展开.当前状态不变
	 */
	public void onHeaderExpanded();
	
	/**
	 * 头视图滚动到头部,并置顶
	 */
	public void onHeaderPinned();
	
	/**
	 * 头视图被隐藏
	 */
	public void onHeaderHidden();

}
