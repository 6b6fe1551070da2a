package com.garsadex.pocket.common.touch;

/**
 * 条目被拖动选中或放下时的回调
 */
public interface ItemStateListener {
	//被选中时候调用
	void onItemSelected();
	//放下的时候调用
	void onItemCleared();
}
