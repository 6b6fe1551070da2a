package com.garsadex.pocket.common;

/**
 * Callback that is told when loading starts and is asked to set a screen's text.
 */
public interface LoadListener {

	// 开始加载数据时回调
	void onLoadStart();
	
	/**
	 * 设置界面中的文本
	 */
	void setTitle2(String text);
}
