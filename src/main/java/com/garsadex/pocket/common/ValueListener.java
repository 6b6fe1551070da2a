package com.garsadex.pocket.common;

/**
 * 用来监听数值改变的回调
 * 
 *
 */
public interface ValueListener {

    /**
     * 用来监听数值改变
     * 
     * @param value
     *            最新的数值
     */
    void onValueChanged(int value);

}
