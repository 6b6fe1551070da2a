/*
 * Shared base for the plan grid adapters. It holds the context, inflater, layout manager, column
 * count, divider size and cell list, and turns each cell's class into a view type that subclasses
 * map to layouts in onCreateViewHolder. The divider size is read once, in pixels, at construction.
 * setItems replaces the whole cell list and refreshes every cell.
 */
package com.garsadex.pocket.planwork.widget.grid;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;

import com.garsadex.pocket.common.adapter.ClickableAdapter;
import com.garsadex.pocket.planwork.widget.grid.holder.BaseGridHolder;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DayItem;
import com.garsadex.pocket.planwork.widget.grid.item.DisabledItem;
import com.garsadex.pocket.planwork.widget.grid.item.EmptyCellItem;
import com.garsadex.pocket.planwork.widget.grid.item.GrayTitleItem;
import com.garsadex.pocket.planwork.widget.grid.item.HeaderCellItem;
import com.garsadex.pocket.planwork.widget.grid.item.LinkedDayItem;
import com.garsadex.procuratorate.R;

import java.util.List;

public abstract class PlanGridBaseAdapter extends ClickableAdapter<BaseGridHolder> {
    protected Context context;
    /** 布局资源加载器 */
    protected LayoutInflater inflater;
    /** 网格列数 */
    private int columnCount;
    /** 网格布局管理对象 */
    protected GridLayoutManager layoutManager;
    /** 分割线的尺寸 */
    private int dividerHeight;
    /** 网格数据 */
    protected List<CellItem> items;

    public PlanGridBaseAdapter(Context context, GridLayoutManager layoutManager, int columnCount) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.columnCount = columnCount;
        this.inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        this.dividerHeight = resources.getDimensionPixelSize(R.dimen.public_height_line);
    }

    /**
     * 获取分割线的尺寸
     */
    public int getDividerHeight() {
        return dividerHeight;
    }

    /**
     * 获取网格的列数
     */
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getItemCount() {
        // Returns zero before setItems is called or after it is given null, so the grid shows
        // nothing instead of failing.
        return items != null ? items.size() : 0;
    }

    /**
     * 为网格设置数据
     */
    public void setItems(List<CellItem> items) {
        // The caller's list is stored as is. A full refresh is requested because no finer-grained
        // change is known.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 获取网格某一项的数据
     */
    public CellItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins. LinkedDayItem is tested before DayItem, so
        // an item that is both gets 6, not 3. Any other class returns 0, which both subclasses
        // treat as an empty cell.
        CellItem item = items.get(position);
        if (item instanceof HeaderCellItem) {
            return 1;
        } else if (item instanceof EmptyCellItem) {
            return 2;
        } else if (item instanceof LinkedDayItem) {
            return 6;
        } else if (item instanceof DayItem) {
            return 3;
        } else if (item instanceof DisabledItem) {
            return 4;
        } else if (item instanceof GrayTitleItem) {
            return 5;
        }
        return 0;
    }
}
