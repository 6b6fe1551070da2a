/*
 * Common base for the table adapters. It reports the model's size as the item count and, after a
 * subclass binds the data, sets each holder's enabled state from the column range and the layout
 * manager's row state. It also sets each holder's clickable state from a single global switch.
 * setRange and setModel trigger full rebinds; subclasses create the holders and call bindHolder.
 */
package com.garsadex.pocket.planwork.widget.table.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.garsadex.pocket.common.adapter.ClickableAdapter;
import com.garsadex.pocket.common.util.IntRange;
import com.garsadex.pocket.planwork.widget.table.layout.SelectedCell;
import com.garsadex.pocket.planwork.widget.table.layout.TableLayoutManager;
import com.garsadex.pocket.planwork.widget.holder.BaseHolder;
import com.garsadex.pocket.planwork.widget.tree.ItemGroup;

public abstract class BaseTableAdapter<VH extends BaseHolder> extends ClickableAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ItemGroup model;

    private IntRange range;
    private TableLayoutManager layoutManager;
    //是否禁用所有
    private boolean enabled = true;
    /**
     * Scratch cell that findCell refills on every bind, so no cell object is allocated per
     * position.
     */
    private SelectedCell selectedCell = new SelectedCell();

    public BaseTableAdapter(Context context, TableLayoutManager layoutManager, ItemGroup model) {

        this.context = context;
        this.layoutManager = layoutManager;
        inflater = LayoutInflater.from(context);

        this.model = model;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((VH) holder, i);
    }

    /**
     * A holder is disabled only when a range is set, the position maps to a cell whose column is
     * above 0 and inside the range, and the layout manager reports that cell's row as not enabled;
     * every other path enables it. Example: with a range containing column 3, the cell at row 4,
     * column 3 is disabled when row 4 is not enabled, while column 0 of the same row stays
     * enabled.
     */
    public void bindHolder(VH holder, int i) {
        if(range != null && layoutManager.findCell(i, selectedCell)) {
            //范围不为空，并且为合法选择
            if(selectedCell != null && selectedCell.column > 0) {
                //禁用范围的判断
                //选中数据列
                if(range.contains(selectedCell.column)) {
                    if(!layoutManager.isRowEnabled(selectedCell.row)) {
                        //如果行不在范围内，则禁用该项
                        holder.setItemEnabled(false);
                    } else {
                        //在范围内，则设置成启用
                        holder.setItemEnabled(true);
                    }
                } else {
                    holder.setItemEnabled(true);
                }
            } else {
                holder.setItemEnabled(true);
            }
        } else {
            holder.setItemEnabled(true);
        }

        //设置内部可不可点击
        holder.setItemClickable(enabled);
    }

    public void setModel(ItemGroup model) {
        this.model = model;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return model != null ? model.getSize() : 0;
    }

    /**
     * A call with left greater than right leaves the range as it is and skips the rebind. Bounds
     * equal to the current range also skip it, so repeated calls with the same values cost
     * nothing.
     */
    public void setRange(int left, int right) {

        //标识范围是否有改变
        boolean modified = false;
        if(left <= right) {
            if(range == null) {
                //范围为空
                range = new IntRange(left, right);
                modified = true;
            } else {
                //非空
                if(range.equalsRange(left, right)) {
                    //是否相同
                    modified = false;
                } else {
                    range.setRange(left, right);
                    modified = true;
                }
            }
        }

        //通知UI刷新
        if(modified) {
            notifyDataSetChanged();
        }
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    public int getViewWidth(){
        return layoutManager.getWidth();
    }

    /**
     * Returns the layout manager's divider size; subclasses add it to plan-cell widths in linked
     * mode.
     */
    public int getItemWidth() {
        return layoutManager.getDividerSize();
    }
}
