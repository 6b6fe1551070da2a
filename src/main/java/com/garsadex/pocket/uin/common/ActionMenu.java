/*
 * Exposes the StringListPopup selection callback as ActionMenuListener, passing the position and
 * text straight through; setOnItemClickListener(null) clears the callback.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;

/**
 * 标题栏的操作菜单：StringListPopup，点选时回调 ActionMenuListener。
 */
public class ActionMenu extends StringListPopup {

    public interface ActionMenuListener {
        void onItemClick(int position, String item);
    }

    public ActionMenu(Context context, int arrayId) {
        super(context, arrayId);
    }

    public ActionMenu(Context context, String[] items) {
        super(context, items);
    }

    public void setOnItemClickListener(final ActionMenuListener listener) {
        // Each call builds a fresh wrapper around the given listener and replaces the previous
        // callback.
        setItemSelectListener(listener == null ? null : new ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                listener.onItemClick(position, item);
            }
        });
    }
}
