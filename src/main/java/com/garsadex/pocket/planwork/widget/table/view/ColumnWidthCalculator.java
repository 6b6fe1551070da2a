/*
 * Turns an ItemGroup into one entry per column. The header's getCount() comes first when there is
 * a header, followed by each child's getCount() in list order.
 */
package com.garsadex.pocket.planwork.widget.table.view;

import com.garsadex.pocket.planwork.widget.tree.ItemGroup;

/**
 * 表格列宽计算器，用来获取某一列的宽度
 *
 */
public class ColumnWidthCalculator {


    private ItemGroup model;

    public ColumnWidthCalculator(ItemGroup model) {
        this.model = model;
    }

    public int[] getWidths() {

        int[] widths = null;

        // A null model, or one with no header and no or empty children, gives null rather than an
        // empty array. Example: a header counting 1 and children counting 3 and 4 give [1, 3, 4].
        if(model == null || (model.header == null && (model.children == null || model.children.isEmpty()))) {
            return widths;
        }

        //计算列数
        int columnCount = 0;
        if(model.header != null) {
            ++columnCount;
        }
        if(model.children != null) {
            columnCount += model.children.size();
        }

        //实例化列宽数组
        widths = new int[columnCount];
        //基准列开始位置
        int base = 0;
        if(model.header != null) {
            base = 1;
            widths[base - 1] = model.header.getCount();
        }

        //填充子列表数组
        if(model.children != null) {
            for(int i = 0; i < model.children.size(); i++) {
                widths[i + base] = model.children.get(i).getCount();
            }
        }

        return widths;
    }
}
