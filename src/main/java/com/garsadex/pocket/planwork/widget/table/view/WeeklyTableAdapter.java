/*
 * Week-view adapter. It maps model items to view types, inflates one holder per type and sets each
 * holder's width and height, and bindHolder fills the data before the base class applies its
 * enabled and clickable state. Widths come from splitting the layout manager's width into one
 * fixed column and seven equal columns. They are computed when the first holder is created and
 * then cached. Heights come from two dimension resources, one for row 0 and one for all other
 * rows.
 */
package com.garsadex.pocket.planwork.widget.table.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.widget.table.layout.TableLayoutManager;
import com.garsadex.pocket.planwork.widget.holder.BaseHolder;
import com.garsadex.pocket.planwork.widget.holder.NameHolder;
import com.garsadex.pocket.planwork.widget.holder.PairHolder;
import com.garsadex.pocket.planwork.widget.holder.PlanItemHolder;
import com.garsadex.pocket.planwork.widget.holder.ShapePlanHolder;
import com.garsadex.pocket.planwork.widget.holder.TextHolder;
import com.garsadex.pocket.planwork.widget.item.MemberItem;
import com.garsadex.pocket.planwork.widget.item.PairItem;
import com.garsadex.pocket.planwork.widget.table.cell.item.PlanItem;
import com.garsadex.pocket.planwork.widget.item.SimpleItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.planwork.widget.tree.ItemGroup;
import com.garsadex.procuratorate.R;

public class WeeklyTableAdapter extends BaseTableAdapter {

    private boolean linked;
    /**
     * Width of the constant-text and name cells. This column absorbs the remainder of the
     * seven-way split.
     */
    private Integer fixedWidth;
    private Integer planWidth;
    private Integer columnWidth;
    private int reservedWidth;

    private int headerHeight;
    private int rowHeight;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    public WeeklyTableAdapter(Context context, TableLayoutManager layoutManager, ItemGroup model, boolean linked) {
        super(context, layoutManager, model);
        this.linked = linked;

        // Eight matches the fixed column plus the seven equal ones, with one divider each.
        this.reservedWidth = 8 * layoutManager.getDividerSize();
        Resources res = context.getResources();
        this.headerHeight = res.getDimensionPixelSize(R.dimen.plan_table_row0_height);
        this.rowHeight = res.getDimensionPixelSize(R.dimen.plan_table_normal_row_height);
    }

    private boolean hasAllWidths() {
        return fixedWidth != null && columnWidth != null && planWidth != null;
    }

    /**
     * The fixed column starts at 14% of the view width minus 1, and what remains after the
     * reserved dividers is split into seven. A remainder of 3 or less is added to the fixed
     * column. A larger remainder adds 1 to each of the seven columns and takes 7 - mod from the
     * fixed column. Either way, fixedWidth + 7 * columnWidth equals the view width minus
     * reservedWidth.
     */
    private void computeWidths() {
        //原宽度
        int preFixedWidth = (int) (getViewWidth() * 0.14f)  - 1;
        //预留剩余宽度
        int remainWidth = getViewWidth() - reservedWidth - preFixedWidth;
        //余数
        int mod = remainWidth % 7;

        // Example: a width of 1080 and a divider of 2 give reserved 16, preFixed 150 and remain
        // 914. 914 % 7 = 4, so fixedWidth = 147 and columnWidth = 131, and 147 + 7 * 131 = 1064 =
        // 1080 - 16.
        if(mod != 0) {
            if(mod <= 3) {
                //补偿到合计项列
                fixedWidth = preFixedWidth + mod;
                //均分到每一列
                columnWidth = remainWidth / 7;
            } else {
                fixedWidth = preFixedWidth - (7 - mod);
                columnWidth = remainWidth / 7 + 1;
            }
        } else {
            fixedWidth = preFixedWidth;
            columnWidth = remainWidth / 7;
        }

        if(linked) {
            // Linked plan cells are one divider wider because the linked decoration gives them no
            // right gap. This keeps them aligned with the row-0 date cells above, which do have
            // one.
            planWidth = columnWidth + getItemWidth();
        } else {
            planWidth = columnWidth;
        }
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {

        BaseHolder holder = null;

        switch (viewType) {
            case 1: // 固定文本列
                holder = new TextHolder(context, inflater.inflate(R.layout.item_plan_table_constant, parent, false));
                break;
            case 2: // 日期列
                holder = new PairHolder(context, inflater.inflate(R.layout.item_plan_table_weekly_date, parent, false));
                break;
            case 3: // 名字列
                holder = new NameHolder(context, inflater.inflate(R.layout.item_plan_table_name, parent, false));
                break;
            case 4: // 计划项
                if (linked) {
                    holder = new PlanItemHolder(context, inflater.inflate(R.layout.item_plan_table_linked_plan, parent, false));
                } else {
                    holder = new ShapePlanHolder(context, inflater.inflate(R.layout.item_plan_table_plan, parent, false));
                }
                break;
            default:
                holder = new ShapePlanHolder(context, inflater.inflate(R.layout.item_plan_table_plan, parent, false));
        }

        // The widths must exist before applyItemWidth unboxes them. Once all three are set, they
        // are not computed again.
        if(!hasAllWidths()) {
            //计算宽度
            computeWidths();
        }

        //布局宽度设置
        applyItemWidth(viewType, holder);
        //布局高度设置
        applyItemHeight(viewType, holder);

        //事件代理
        holder.setItemClickListener(innerItemClickListener);

        return holder;
    }

    private void applyItemWidth(int viewType, BaseHolder holder) {
        switch (viewType) {
            case 1: // 固定文本列
            case 3: // 名字列
                holder.itemView.getLayoutParams().width = fixedWidth;
                break;
            case 2: // 日期列
                holder.itemView.getLayoutParams().width = columnWidth;
                break;
            case 4: // 计划项
                holder.itemView.getLayoutParams().width = planWidth;
                break;
            default:
                holder.itemView.getLayoutParams().width = columnWidth;
        }
    }

    private void applyItemHeight(int viewType, BaseHolder holder) {
        switch (viewType) {
            case 1: //第0行固定文本项
            case 2: //第0行日期
                holder.itemView.getLayoutParams().height = headerHeight;
                break;
            default:
                holder.itemView.getLayoutParams().height = rowHeight;
        }
    }

    @Override
    public void bindHolder(BaseHolder holder, int i) {
        // With no model nothing is bound; otherwise the data goes in before the base class applies
        // its enabled and clickable state.
        if(model != null) {
            holder.bind(model.getItemAt(i));
            super.bindHolder(holder, i);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike the month view there is no AddItem2 case. The first matching check wins, an item
        // of no listed class stays 0 and gets the default shape plan holder, and a null item takes
        // the superclass's type.
        int type = 0;
        if(model != null) {
            TypedItem item = model.getItemAt(position);
            if(item != null) {
                //存在有效数据项
                if(item instanceof MemberItem) {
                    type = 1;
                } else if(item instanceof PairItem) {
                    type = 2;
                } else if(item instanceof SimpleItem) {
                    type = 3;
                } else if(item instanceof PlanItem) {
                    type = 4;
                }
            } else {
                type = super.getItemViewType(position);
            }
        }

        return type;
    }
}
