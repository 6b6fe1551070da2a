/*
 * Wires a PocketRecyclerView into a table. setUp installs a TableLayoutManager, a divider
 * decoration chosen by the linked flag and an adapter built by the subclass, and registers this
 * controller as that adapter's click listener. setModel then takes the ItemGroup from a
 * TableSource, computes its column widths and hands both to the layout manager and the adapter.
 * setUp must run before setModel, updateRange or setLinked, because those calls use the adapter it
 * creates. A model must be set before a click reaches a registered listener.
 */
package com.garsadex.pocket.planwork.widget.table.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.planwork.widget.table.layout.SelectedCell;
import com.garsadex.pocket.planwork.widget.table.layout.TableLayoutManager;
import com.garsadex.pocket.planwork.widget.table.view.BaseTableAdapter;
import com.garsadex.pocket.planwork.widget.table.view.ColumnWidthCalculator;
import com.garsadex.pocket.planwork.widget.table.view.LinkedDividerDecoration;
import com.garsadex.pocket.planwork.widget.table.view.TableDividerDecoration;
import com.garsadex.pocket.planwork.widget.holder.BaseHolder;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.planwork.widget.tree.ItemGroup;
import com.garsadex.pocket.uin.widget.PocketRecyclerView;

/**
 * 表格控制类
 */
public abstract class TableController implements AdapterView.OnItemClickListener {

    protected Context context;
    protected PocketRecyclerView recyclerView;
    protected ItemGroup model;
    /**
     * Set once in the constructor, this flag picks the decoration in setUp and the plan-cell
     * holders in createAdapter; setLinked leaves it unchanged.
     */
    private boolean linked;

    //框架
    protected TableLayoutManager layoutManager;
    protected BaseTableAdapter<? extends BaseHolder> adapter;

    //外界监听器
    private OnItemSelectListener itemSelectListener;



    public TableController(Context context, PocketRecyclerView rv, boolean linked) {
        this.layoutManager = new TableLayoutManager(context);
        this.context = context;
        this.recyclerView = rv;
        this.linked = linked;
    }

    /**
     * 设定布局管理器
     */
    public void setUp() {
        //布局管理器
        recyclerView.setLayoutManager(layoutManager);

        //分隔条
        RecyclerView.ItemDecoration decoration = this.linked ?
                new LinkedDividerDecoration(context, layoutManager) :
                new TableDividerDecoration(context, layoutManager);
        recyclerView.addItemDecoration(decoration);

        //适配器
        adapter = createAdapter(this.linked);
        // createAdapter runs before any setModel, so it normally receives a null model, and the
        // adapter reports zero items until setModel supplies one.
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    /**
     * 滚动到指定行
     */
    public void scrollToRow(int row) {
        //滚动到指定行
        layoutManager.scrollToRow(row);
    }

    /**
     * 设置选中监听器
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * 根据选中项设置计划表格模型
     * @return 模型
     */
    public ItemGroup setModel(TableSource source) {
        //模型
        this.model = source.getModel();
        //宽度计算
        ColumnWidthCalculator columnWidthCalculator = new ColumnWidthCalculator(this.model);

        //布局设定
        layoutManager.resetColumns(columnWidthCalculator.getWidths(), source.getSelectedPosition());

        //适配器
        adapter.setModel(model);
        // The columns are reset before adapter.setModel notifies, so the relayout requested by
        // that notification already sees the new widths. The same model is returned to the caller.
        return model;
    }

    /**
     * 刷新列表
     */
    public void refresh() {

        // This only guards against refresh before setUp. With a null or empty model the calculator
        // returns null widths, and those are passed to the layout manager as they are.
        if(adapter != null) {
            //重新计算列宽
            ColumnWidthCalculator columnWidthCalculator = new ColumnWidthCalculator(this.model);
            layoutManager.setColumnWidths(columnWidthCalculator.getWidths());

            adapter.notifyDataSetChanged();
        }
    }

    public void updateRange(int left, int right) {
        //刷新状态
        adapter.setRange(left, right);
    }

    /**
     * Only toggles whether cells accept clicks, then rebinds them. The decoration and holder types
     * chosen from the constructor's flag stay as they are.
     */
    public void setLinked(boolean enabled) {
        adapter.setEnabledState(enabled);
        adapter.notifyDataSetChanged();
    }

    /**
     * i is the adapter position. With no listener nothing is looked up. Otherwise row and column
     * come from the layout manager's cell for i, each falling back to -1 when there is no cell,
     * and the item comes from the model.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        int row = -1;
        int column = -1;

        if(itemSelectListener != null) {
            SelectedCell cell = layoutManager.getCell(i);
            row = cell != null ? cell.row : -1;
            column = cell != null ? cell.column : -1;

            TypedItem item = model.getItemAt(i);
            //通知以表明监听
            itemSelectListener.onItemSelected(i, row, column, item);
        }
    }

    /**
     * Called once from setUp, with the constructor's linked flag.
     */
    protected abstract BaseTableAdapter<? extends BaseHolder> createAdapter(boolean linked);
}
