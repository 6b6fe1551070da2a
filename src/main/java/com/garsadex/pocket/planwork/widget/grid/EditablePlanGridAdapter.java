/*
 * Grid adapter for the editable plan that picks a cell layout for each view type and also
 * stretches rows so they fill the grid's measured height exactly. Row heights are computed once
 * the GridLayoutManager reports a height above zero. The first row starts from a dimension
 * resource, and the other rows share what is left after the dividers. Holders created before
 * layout are parked in pendingHolders and get their height the next time they are bound after
 * layout; holders created after layout are sized right away. Cell data comes from the inherited
 * items list.
 */
package com.garsadex.pocket.planwork.widget.grid;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.widget.grid.holder.BaseGridHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.DisabledTextHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.EditableShiftDayHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.EmptyHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.TitleHolder;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.procuratorate.R;

import java.util.HashSet;
import java.util.Set;

public class EditablePlanGridAdapter extends PlanGridBaseAdapter {

    /**
     * Both row heights stay null until computeRowHeights runs on a laid-out grid. Nothing in this
     * class clears them, so later resizes or item-count changes keep the first values.
     */
    private Integer firstRowHeight;
    private Integer otherRowHeight;

    /**
     * Holders whose height could not be set at creation because the grid had no height yet;
     * bindHolder removes each one once it has sized it.
     */
    private Set<BaseGridHolder> pendingHolders = new HashSet<>();

    @Override
    public void onBindViewHolder(BaseGridHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BaseGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EditablePlanGridAdapter(Context context, GridLayoutManager layoutManager, int columnCount) {
        super(context, layoutManager, columnCount);
    }

    /**
     * Both heights must be set. With a single row only firstRowHeight is filled, so this stays
     * false and the next create or bind tries again.
     */
    private boolean hasRowHeights() {
        return otherRowHeight != null && firstRowHeight != null;
    }

    private boolean isLaidOut() {
        return layoutManager.getHeight() > 0;
    }

    /**
     * Splits the grid height into a first row and equal other rows, moving the division remainder
     * into the first row so the total matches the grid. Example with first row 80, divider 1 and 6
     * rows: height 603 leaves 518 for 5 rows, which is 103 remainder 3. Since 3 is not below
     * 5/2=2, other rows become 104 and the first row 80-2=78, totalling 78+520+5=603. Height 601
     * gives remainder 1, so the first row is 81 and the others 103.
     */
    private void computeRowHeights() {
        int gridHeight = layoutManager.getHeight();
        if (gridHeight > 0) {
            int dividerHeight = getDividerHeight();
            // Integer division, so a partly filled last row is not counted.
            int rows = layoutManager.getItemCount() / getColumnCount();
            // With only the title row this is zero, so only the title row height is set and the
            // other rows are computed once they exist.
            int otherRowCount = rows - 1;
            int firstRowHeight = context.getResources().getDimensionPixelSize(R.dimen.plan_grid_editable_row0_height);
            if (otherRowCount <= 0) {
                this.firstRowHeight = firstRowHeight;
                return;
            }
            // One divider sits between each pair of rows, rows-1 in total.
            int restHeight = gridHeight - firstRowHeight - dividerHeight * (rows - 1);
            int otherRowHeight = restHeight / otherRowCount;
            int remainHeight = restHeight % otherRowCount;
            if (remainHeight != 0) {
                if (remainHeight < otherRowCount / 2) {
                    this.firstRowHeight = firstRowHeight + remainHeight;
                    this.otherRowHeight = otherRowHeight;
                } else {
                    this.firstRowHeight = firstRowHeight - (otherRowCount - remainHeight);
                    this.otherRowHeight = otherRowHeight + 1;
                }
            } else {
                this.firstRowHeight = firstRowHeight;
                this.otherRowHeight = otherRowHeight;
            }
            Log.e("test", "height = " + gridHeight);
        }
    }

    /**
     * Type 1 (header) takes the first-row height, and types 2, 3 and 4 take the other-row height.
     * Any other type keeps its layout's own height, and a height that is still null leaves the
     * view unchanged.
     */
    private void applyRowHeight(int viewType, BaseGridHolder holder) {
        switch (viewType) {
            case 1: {
                if (firstRowHeight != null) {
                    holder.itemView.getLayoutParams().height = firstRowHeight;
                }
                break;
            }
            case 2:
            case 3:
            case 4: {
                if (otherRowHeight != null) {
                    holder.itemView.getLayoutParams().height = otherRowHeight;
                }
                break;
            }
        }
    }

    /**
     * Inflates the editable layout for types 1 to 4. Types 5 and 6 and unknown types fall back to
     * the empty cell.
     */
    public BaseGridHolder createHolder(ViewGroup parent, int viewType) {
        final BaseGridHolder viewHolder;
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.item_editable_plan_grid_title, parent, false);
                viewHolder = new TitleHolder(context, view);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.item_editable_plan_grid_empty, parent, false);
                viewHolder = new EmptyHolder(context, view);
                break;
            }
            case 3: {
                View view = inflater.inflate(R.layout.item_editable_plan_grid_day, parent, false);
                viewHolder = new EditableShiftDayHolder(context, view);
                break;
            }
            case 4: {
                View view = inflater.inflate(R.layout.item_editable_plan_grid_disabled, parent, false);
                viewHolder = new DisabledTextHolder(context, view);
                // The item view is disabled only here at creation, because bindHolder never
                // changes the enabled state.
                viewHolder.itemView.setEnabled(false);
                break;
            }
            default: {
                View view = inflater.inflate(R.layout.item_editable_plan_grid_empty, parent, false);
                viewHolder = new EmptyHolder(context, view);
                break;
            }
        }

        // Before the first layout the grid height is 0, so sizing is postponed to bindHolder.
        if (isLaidOut()) {
            if (!hasRowHeights()) {
                computeRowHeights();
            }
            applyRowHeight(viewType, viewHolder);
        } else {
            pendingHolders.add(viewHolder);
        }

        viewHolder.setItemClickListener(innerItemClickListener);
        return viewHolder;
    }

    public void bindHolder(BaseGridHolder holder, int position) {
        // A parked holder is sized only if the grid is laid out by now; otherwise it stays parked
        // and the check repeats on its next bind. The view type is taken from the position, which
        // matches the holder's own type because RecyclerView binds a holder only to positions of
        // that type.
        if (pendingHolders != null && pendingHolders.contains(holder)) {
            if (isLaidOut()) {
                if (!hasRowHeights()) {
                    computeRowHeights();
                }
                applyRowHeight(getItemViewType(position), holder);
                pendingHolders.remove(holder);
            }
        }
        CellItem item = items.get(position);
        holder.bindItem(item);
    }
}
