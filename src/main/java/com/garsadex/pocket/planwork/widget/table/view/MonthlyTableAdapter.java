/*
 * Month-view adapter. getItemViewType maps each model item's class to a type, createHolder
 * inflates a matching holder and sets its width, and bindHolder fills the holder from the model
 * before the base class applies its enabled and clickable state. The plan-cell layout depends on
 * the linked flag. In linked mode all plan cells share one width, computed when the first holder
 * is created.
 */
package com.garsadex.pocket.planwork.widget.table.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.widget.table.layout.TableLayoutManager;
import com.garsadex.pocket.planwork.widget.holder.BaseHolder;
import com.garsadex.pocket.planwork.widget.holder.DualTextHolder;
import com.garsadex.pocket.planwork.widget.holder.NameHolder;
import com.garsadex.pocket.planwork.widget.holder.PlanItemHolder;
import com.garsadex.pocket.planwork.widget.holder.ShapePlanHolder;
import com.garsadex.pocket.planwork.widget.holder.StartHolder;
import com.garsadex.pocket.planwork.widget.holder.TextHolder;
import com.garsadex.pocket.planwork.widget.item.AddItem2;
import com.garsadex.pocket.planwork.widget.item.DualTextItem;
import com.garsadex.pocket.planwork.widget.item.MemberItem;
import com.garsadex.pocket.planwork.widget.table.cell.item.PlanItem;
import com.garsadex.pocket.planwork.widget.item.SimpleItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.planwork.widget.tree.ItemGroup;
import com.garsadex.procuratorate.R;

public class MonthlyTableAdapter extends BaseTableAdapter {

    private boolean linked;
    /**
     * Null until computeItemWidth runs; it is used only in linked mode.
     */
    private Integer itemWidth;

    public MonthlyTableAdapter(Context context, TableLayoutManager layoutManager, ItemGroup model, boolean linked) {
        super(context, layoutManager, model);
        this.linked = linked;
    }

    private boolean hasItemWidth() {
        return itemWidth != null;
    }

    private void computeItemWidth() {
        int itemMinWidth = context.getResources().getDimensionPixelSize(R.dimen.plan_table_monthly_normal_item_width);
        // Example: a 100 px dimension and a 2 px divider give 102 px. The extra divider lets the
        // cell cover the right gap that the linked decoration leaves out.
        itemWidth = itemMinWidth + getItemWidth();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {

        BaseHolder holder = null;

        // Types match getItemViewType. Type 0, from a null model or an item of no listed class,
        // falls through to the default shape plan holder.
        switch (viewType) {
            case 1: // 固定文本列
                holder = new TextHolder(context, inflater.inflate(R.layout.item_plan_table_constant, parent, false));
                break;
            case 2: // 日期列
                holder = new DualTextHolder(context, inflater.inflate(R.layout.item_plan_table_montyly_date, parent, false));
                break;
            case 3: // 名字列
                holder = new NameHolder(context, inflater.inflate(R.layout.item_plan_table_name, parent, false));
                break;
            case 4: // 计划项

                if(linked) {
                    holder = new PlanItemHolder(context, inflater.inflate(R.layout.item_plan_table_linked_plan, parent, false));
                } else {
                    holder = new ShapePlanHolder(context, inflater.inflate(R.layout.item_plan_table_plan, parent, false));
                }
                break;
            case 5: // 无计划项
                holder = new StartHolder(context, inflater.inflate(R.layout.item_plan_table_no_plan, parent, false));
                break;
            default:
                holder = new ShapePlanHolder(context, inflater.inflate(R.layout.item_plan_table_plan, parent, false));
        }

        // The value depends only on a resource and the divider size, so it is computed once. It
        // must exist before applyItemWidth unboxes it for a linked plan cell.
        if(linked && !hasItemWidth()) {
            //计算单元格宽度
            computeItemWidth();
        }

        //布局宽度设定
        applyItemWidth(viewType, holder);

        //监听器
        holder.setItemClickListener(innerItemClickListener);
        return holder;
    }

    /**
     * Only linked plan cells and no-plan cells get a width here, and no-plan cells fill the
     * parent. Every other type keeps the width from its layout XML.
     */
    private void applyItemWidth(int viewType, BaseHolder holder) {
        switch (viewType) {
            case 1: // 固定文本列
                break;
            case 2: // 日期列
                break;
            case 3: // 名字列
                break;
            case 4: // 计划项
                if(linked) {
                    holder.itemView.getLayoutParams().width = itemWidth;
                }
                break;
            case 5: // 无计划项
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
        }
    }

    @Override
    public void bindHolder(BaseHolder holder, int position) {
        // With no model nothing is bound, not even the base enabled and clickable state. Data goes
        // in first so that state is applied on top of it.
        if(model != null) {
            holder.bind(model.getItemAt(position));
            super.bindHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if(model != null) {
            // The first matching check wins. A non-null item of no listed class stays 0, a null
            // item takes the superclass's type, and a null model gives 0.
            TypedItem item = model.getItemAt(position);
            if(item != null) {
                if(item instanceof MemberItem) {
                    type = 1;
                } else if(item instanceof DualTextItem) {
                    type = 2;
                } else if(item instanceof SimpleItem) {
                    type = 3;
                } else if(item instanceof PlanItem) {
                    type = 4;
                } else if(item instanceof AddItem2) {
                    type = 5;
                }
            } else {
                type = super.getItemViewType(position);
            }
        }

        return type;
    }
}
