/*
 * Pads an overlay view down so its content starts below the list's header container, plus an
 * optional extra offset.
 */
package com.garsadex.pocket.logics.list;

import android.content.Context;

import com.garsadex.pocket.logics.list.padding.PaddingAdjuster;
import com.garsadex.pocket.logics.listui.view.holder.ListViewBinder;

/**
 * list padding 调整
 * 
 * 
 */
public class HeaderPaddingAdjuster implements PaddingAdjuster {
    private Context context;
    /**
     * Extra pixels added below the header bottom; 0 until setOffset is called.
     */
    private int offset;

    public HeaderPaddingAdjuster(Context context) {
        this.context = context;
    }

    public HeaderPaddingAdjuster setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public void adjust(ListViewBinder holder) {
        // Adds the refresh view's top, the list's top and the header container's bottom. With tops
        // 0 and 10 and headers ending at 120 this gives 130, and an offset of 8 makes the top
        // padding 138.
        int padding = holder.refreshView.getTop() + 0 + holder.listView.getTop()
                + holder.listView.getHeaderContainer().getBottom();
        holder.overlayView.setPadding(0, padding + offset, 0, 0);
    }
}
