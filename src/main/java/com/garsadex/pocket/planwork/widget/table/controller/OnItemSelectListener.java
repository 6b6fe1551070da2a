package com.garsadex.pocket.planwork.widget.table.controller;

import com.garsadex.pocket.planwork.widget.item.TypedItem;

/**
 * 选中监听器
 *
 */
public interface OnItemSelectListener {

    /**
     * 当某项控件被点击时，会触发该回调
     * @param position 点击的子控件位置
     * @param row 选中的行
     * @param column 选中的列
     * @param item 选中的数据
     */
    void onItemSelected(int position, int row, int column, TypedItem item);
}
