package com.garsadex.pocket.logics.list.padding;

import com.garsadex.pocket.logics.listui.view.holder.ListViewBinder;

/**
 * Sets the padding of a list's views once they are laid out (e.g. below a floating header).
 */
public interface PaddingAdjuster {
    void adjust(ListViewBinder holder);
}
