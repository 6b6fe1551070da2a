/*
 * Cell type for a grey title cell carrying only its text.
 */
package com.garsadex.pocket.planwork.widget.grid.item;

/**
 * 灰色的标题格 (如周末的星期名).
 */
public interface GrayTitleItem extends CellItem {

    default String getText() {
        return null;
    }
}
