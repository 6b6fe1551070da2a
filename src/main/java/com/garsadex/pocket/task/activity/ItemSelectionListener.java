package com.garsadex.pocket.task.activity;

/**
 * Receives the position of the item that was clicked.
 */
public interface ItemSelectionListener {
	
	/**
	 * 当item被点击
	 * @param position item位置
	 */
	public void onItemSelected(int position);
}
