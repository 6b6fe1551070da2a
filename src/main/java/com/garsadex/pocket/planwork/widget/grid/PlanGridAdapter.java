/*
 * Read-only plan grid adapter that maps each of the six view types from PlanGridBaseAdapter to its
 * own layout and holder, showing unknown types as empty cells. Unlike the editable adapter, it
 * leaves row heights to the layouts, so nothing waits for the grid to be measured. Every holder
 * gets the inherited click listener. Binding hands the item at the position to the holder, which
 * casts it to the item class its view type was chosen from.
 */
package com.garsadex.pocket.planwork.widget.grid;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.widget.grid.holder.BaseGridHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.EmptyHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.GrayTitleHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.LinkedDisabledHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.LinkedShiftDayHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.ShiftDayHolder;
import com.garsadex.pocket.planwork.widget.grid.holder.TitleHolder;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.procuratorate.R;

public class PlanGridAdapter extends PlanGridBaseAdapter {

    @Override
    public void onBindViewHolder(BaseGridHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BaseGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PlanGridAdapter(Context context, GridLayoutManager layoutManager, int columnCount) {
        super(context, layoutManager, columnCount);
    }

    /**
     * Type numbers must match getItemViewType: 1 header, 2 empty, 3 day, 4 disabled, 5 gray title,
     * 6 linked day. Type 0, returned for an unrecognised item class, lands in the default branch
     * and gets an empty cell whose bindItem ignores the item.
     */
    public BaseGridHolder createHolder(ViewGroup parent, int viewType) {
        final BaseGridHolder viewHolder;
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.item_plan_grid_title, parent, false);
                viewHolder = new TitleHolder(context, view);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.item_plan_grid_empty, parent, false);
                viewHolder = new EmptyHolder(context, view);
                break;
            }
            case 3: {
                View view = inflater.inflate(R.layout.item_plan_grid_day, parent, false);
                viewHolder = new ShiftDayHolder(context, view);
                break;
            }
            case 4: {
                View view = inflater.inflate(R.layout.item_plan_grid_linked_disabled, parent, false);
                viewHolder = new LinkedDisabledHolder(context, view);
                break;
            }
            case 5: {
                View view = inflater.inflate(R.layout.item_plan_grid_gray_title, parent, false);
                viewHolder = new GrayTitleHolder(context, view);
                break;
            }
            case 6: {
                View view = inflater.inflate(R.layout.item_plan_grid_linked_day, parent, false);
                viewHolder = new LinkedShiftDayHolder(context, view);
                break;
            }
            default: {
                View view = inflater.inflate(R.layout.item_plan_grid_empty, parent, false);
                viewHolder = new EmptyHolder(context, view);
                break;
            }
        }

        // The listener is set once per new holder and rebinding does not replace it, so the same
        // listener serves a holder through all its reuses.
        viewHolder.setItemClickListener(innerItemClickListener);
        return viewHolder;
    }

    /**
     * Looks up the item by adapter position; RecyclerView passes positions below getItemCount.
     */
    public void bindHolder(BaseGridHolder holder, int position) {
        CellItem item = items.get(position);
        holder.bindItem(item);
    }
}
