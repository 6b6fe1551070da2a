/*
 * A list of typed items with an optional header label at position 0. When a header is set,
 * positions map to items shifted by one.
 */
package com.garsadex.pocket.planwork.widget.shift.model;

import com.garsadex.pocket.planwork.widget.item.LabelItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签项列表
 */
public class ShiftItemList {

    /** 标签项列表 */
    public List<TypedItem> items = new ArrayList<TypedItem>();

    public LabelItem header;

    public int getCount() {
        // The header counts as one row. Example: a header and three items give 4.
        return (header != null ? 1 : 0) + (items != null ? items.size() : 0);
    }

    /**
     * Returns null for a position past the end instead of throwing. Example with a header:
     * position 0 is the header, position 3 maps to items index 2, and position 4 gives null.
     */
    public TypedItem getItem(int position) {
        TypedItem target = null;
        if (position == 0 && header != null) {
            target = header;
        } else {
            // 有表头时，列表下标需减去表头占用的位置
            if (header != null) {
                position--;
            }
            if (position >= items.size()) {
                target = null;
            } else {
                target = items.get(position);
            }
        }
        return target;
    }

    public void addItem(TypedItem item) {
        items.add(item);
    }

    public void setHeader(LabelItem item) {
        this.header = item;
    }

    /**
     * Here the position indexes items alone, without counting the header, unlike getItem.
     */
    public void setItem(int position, TypedItem item) {
        items.set(position, item);
    }

}
