/*
 * Lists items with check boxes. A box is checked when its item is in checkedItems and enabled when
 * enabledItems is null or contains the item. The dialog keeps the caller's list and collections by
 * reference. Clicking a box either hands the state to the ItemCheckListener or, when there is no
 * listener, adds the item to checkedItems or removes it. The close button runs OnCloseClick when
 * one is set and otherwise dismisses the dialog. Subclasses override getItemTitle and
 * getItemSubtitle to give the text of each row.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.Collection;
import java.util.List;

/**
 * 已选项对话框：列出各项，勾选框表示是否仍选中。取消勾选时交给监听者处理；
 * 没有监听者时直接从已选集合里加减。Subclasses give each item's title and subtitle.
 */
public class SelectMultiDialog<T> extends Dialog {

    /** Told a check box changed. */
    public interface ItemCheckListener {
        /**
         * Receives the clicked box, the row position, the adapter, the item list and the checked
         * collection; the collection is not updated before the call.
         */
        void onItemChecked(View view, int position, BaseAdapter adapter, Collection items, Collection checkedItems);
    }

    public interface OnItemCheckListener extends ItemCheckListener {
    }

    public interface OnCheckChangeListener extends ItemCheckListener {
    }

    public interface OnCloseClick {
        void onClick(View v);
    }

    /**
     * Held by reference: changes the caller makes appear once the adapter is notified.
     */
    private final List<T> items;
    /**
     * When null, every box starts unchecked, and a click with no listener changes nothing that is
     * stored.
     */
    private final Collection<T> checkedItems;
    /**
     * null means every box is enabled.
     */
    private Collection<T> enabledItems;
    private final TextView titleView;
    private final ItemAdapter adapter;
    /**
     * When set, it replaces the built-in add and remove on checkedItems.
     */
    private ItemCheckListener checkListener;
    private OnCloseClick closeClick;

    public SelectMultiDialog(Context context, List<T> items, Collection<T> checkedItems) {
        super(context, R.style.theme_moa_base_dialog);
        this.items = items;
        this.checkedItems = checkedItems;
        setContentView(R.layout.dialog_select_multi);
        titleView = (TextView) findViewById(R.id.tv_select_multi_title);
        findViewById(R.id.iv_select_multi_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a close callback is set, the dialog is not dismissed here; the callback
                // must dismiss it if that is wanted.
                if (closeClick != null) {
                    closeClick.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        adapter = new ItemAdapter();
        ((ListView) findViewById(R.id.lv_select_multi)).setAdapter(adapter);
    }

    /** The item's title; the view is the title view, which the subclass may hide. */
    public String getItemTitle(Object item, View view) {
        // The default text is String.valueOf, so a null item shows as "null".
        return String.valueOf(item);
    }

    /** The item's second line; null shows none. */
    public String getItemSubtitle(Object item, View view) {
        // A null return sets empty text on the subtitle view; the view's visibility is not
        // changed.
        return null;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Only these items can be unchecked; null: every item can. */
    public void setEnabledItems(Collection<T> enabledItems) {
        this.enabledItems = enabledItems;
        // Redraws the rows so that enabled states follow the new collection at once.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemCheckListener(ItemCheckListener listener) {
        this.checkListener = listener;
    }

    public void setOnCloseClick(OnCloseClick closeClick) {
        this.closeClick = closeClick;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so below every field is reset: text, checked, enabled and click
                // handler. This keeps a row from showing state left by its earlier item.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_multi, parent, false);
            }
            final T item = items.get(position);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_multi);
            TextView title = (TextView) convertView.findViewById(R.id.tv_select_multi_item_title);
            TextView subtitle = (TextView) convertView.findViewById(R.id.tv_select_multi_item_subtitle);
            title.setText(getItemTitle(item, title));
            String sub = getItemSubtitle(item, subtitle);
            subtitle.setText(sub);
            // Membership uses the collection's contains, so the item type's equals decides which
            // rows show as checked.
            checkBox.setChecked(checkedItems != null && checkedItems.contains(item));
            checkBox.setEnabled(enabledItems == null || enabledItems.contains(item));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        // The listener must update checkedItems itself and notify the adapter if
                        // it wants the rows redrawn.
                        checkListener.onItemChecked(v, position, ItemAdapter.this, items, checkedItems);
                    } else if (checkedItems != null) {
                        // The box has already toggled when onClick runs, so isChecked gives the
                        // new state.
                        if (((CheckBox) v).isChecked()) {
                            checkedItems.add(item);
                        } else {
                            checkedItems.remove(item);
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
