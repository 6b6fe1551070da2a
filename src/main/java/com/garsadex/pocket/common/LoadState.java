package com.garsadex.pocket.common;

/**
 * Screen state: first load, empty result, or normal display.
 */
public enum LoadState {
	LOADING_DATA, // 首次加载数据状态
	NO_DATA, // 没有数据状态
	NORMAL //正常展示数据状态
}
