package com.garsadex.pocket.uin.common.visibility;

import android.view.View;

/**
 * 监听控件的可见性
 *
 */
public interface ItemVisibilityListener {
    /**
     * 可见
     * @param view
     */
    public void onItemShow(View view);

    /**
     * 不可见
     * @param view
     */
    public void onItemHide(View view);
}
