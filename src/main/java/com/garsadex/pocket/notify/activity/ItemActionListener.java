package com.garsadex.pocket.notify.activity;

import android.view.View;

/**
 * 该界面中各个item被操作以后的回调。
 * 
 */
public interface ItemActionListener {
	/**
	 * @param view
	 *            被操作的view
	 * @param action
	 *            什么样的操作
	 * @param option
	 *            根据不同的操作，带入不同的参数
	 */
	public void onItemAction(View view, String action, Object option);
}
