/*
 * Wheel adapter over an array. The item count is the array length, and each item shows its
 * toString, with a null element shown as empty text.
 */
package com.garsadex.pocket.sangforwidget.datetime.wheel.adapter;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.datetime.wheel.adapters.BaseWheelAdapter;

/**
 * 数组滚轮适配器：每一项显示其 toString()。
 */
public class WheelAdapter<T> extends BaseWheelAdapter {

    private final T[] items;

    public WheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Returns null out of range, which BaseWheelAdapter.getText turns into empty text.
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        return item != null ? item.toString() : "";
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
