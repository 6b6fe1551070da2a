package com.garsadex.pocket.planwork.widget.table.controller;

import com.garsadex.pocket.planwork.widget.tree.ItemGroup;

/**
 * 控制器模型提供器
 *
 */
public abstract class TableSource  {


    /**
     * 获取表格模型
     */
    public abstract ItemGroup getModel();

    /**
     * 获取列表当前位置
     */
    public abstract int getSelectedPosition();

    /**
     * 设置列表当前位置
     */
    public abstract void setSelectedRow(int position);

}
