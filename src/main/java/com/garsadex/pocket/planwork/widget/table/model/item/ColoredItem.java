package com.garsadex.pocket.planwork.widget.table.model.item;

import com.garsadex.pocket.planwork.widget.table.cell.item.PlanItem;

/**
 * 以颜色区分的班次格, 视图类型即其颜色 (ARGB).
 */
public abstract class ColoredItem implements PlanItem {
}
