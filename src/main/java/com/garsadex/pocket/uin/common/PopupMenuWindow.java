/*
 * setOnMenuItemClickListener wraps the caller's listener in a StringListPopup.ItemSelectListener,
 * which passes on the position and text of the tapped item unchanged.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;

/**
 * 标题栏的弹出菜单：StringListPopup，点选时回调 OnMenuItemClickListener。
 */
public class PopupMenuWindow extends StringListPopup {

    public interface OnMenuItemClickListener {
        void onItemSelected(int position, String item);
    }

    public PopupMenuWindow(Context context, String[] items) {
        super(context, items);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        // A null listener clears the callback instead of being wrapped, so later taps only dismiss
        // the popup.
        setItemSelectListener(listener == null ? null : new ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                listener.onItemSelected(position, item);
            }
        });
    }
}
