/*
 * Describes one selectable choice: whether it is checked, its index, a display label, a
 * description and the ItemValue it wraps.
 */
package com.garsadex.pocket.utils.ui;

import com.garsadex.pocket.workflow.custom.item.ItemValue;

public interface ChoiceItemHolder {
    /**
     * 是否已经选中
     */
    public boolean isChecked();

    /**
     * 获取选项的序号
     */
    public int getIndex();

    /**
     * 获取选项显示的名称
     */
    public String getLabel();

    /**
     * 获取选项的描述信息
     */
    public String getDescription();

    public ItemValue getItem();
}
