/*
 * Shows a titled list of text items in a dialog and reports which item the user taps. Every
 * constructor ends in the one that takes a String title and a List, which copies the items, fills
 * the title and calls addItems to inflate one row per item. When a row is tapped, the dialog is
 * closed first if autoDismiss is set, and then the listener gets the row's index and text. Only
 * the first SelectItem passed as an extra is read, and it changes only the row layout and the text
 * view id.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选项列表对话框：一个标题和若干选项，点选后回调选中的序号与文字。
 */
public class MoaSelectDialog extends Dialog {

    /** Called with the index and text of the chosen item. */
    public interface OnItemSelectListener {
        /**
         * position is the zero-based index into the item list as it was given; text is the item at
         * that index.
         */
        void onItemSelected(int position, String text);
    }

    public interface OnItemSelectedListener extends OnItemSelectListener {
    }

    public interface OnSelectListener extends OnItemSelectListener {
    }

    /** The look of the items: the item layout and the text view in it. */
    public static class SelectItem {
        /**
         * 0 means the default row layout item_moa_select_dialog is used.
         */
        public int layoutId;
        /**
         * Must be the id of a TextView inside layoutId; 0 means tv_moa_select_item.
         */
        public int textViewId;
    }

    public static class ExtraItem extends SelectItem {
    }

    public static class Option extends SelectItem {
    }

    private final Context context;
    private final List<String> items;
    /**
     * May be null; a tap then only closes the dialog, and only when autoDismiss is on.
     */
    private final OnItemSelectListener listener;
    private final LinearLayout itemContainer;
    /**
     * Read at click time, so calling setAutoDismiss after construction still affects the rows
     * already built.
     */
    private boolean autoDismiss = true;

    public MoaSelectDialog(Context context, int titleId, int[] itemIds, OnItemSelectListener listener,
                           SelectItem... extras) {
        // A title resource id of 0 gives a null title, which hides the title row and its divider.
        this(context, titleId == 0 ? null : context.getString(titleId), toStrings(context, itemIds), listener, extras);
    }

    public MoaSelectDialog(Context context, int titleId, String[] items, OnItemSelectListener listener,
                           SelectItem... extras) {
        // items must not be null here, because Arrays.asList needs an array; the List constructors
        // accept null.
        this(context, titleId == 0 ? null : context.getString(titleId), Arrays.asList(items), listener, extras);
    }

    public MoaSelectDialog(Context context, int titleId, List<String> items, OnItemSelectListener listener,
                           SelectItem... extras) {
        this(context, titleId == 0 ? null : context.getString(titleId), items, listener, extras);
    }

    /** itemsArrayId: a string-array resource. */
    public MoaSelectDialog(Context context, int titleId, int itemsArrayId, OnItemSelectListener listener,
                           SelectItem... extras) {
        // itemsArrayId must name an existing string-array resource, or getStringArray throws.
        this(context, titleId == 0 ? null : context.getString(titleId),
                Arrays.asList(context.getResources().getStringArray(itemsArrayId)), listener, extras);
    }

    public MoaSelectDialog(Context context, String title, int[] itemIds, OnItemSelectListener listener,
                           SelectItem... extras) {
        this(context, title, toStrings(context, itemIds), listener, extras);
    }

    public MoaSelectDialog(Context context, String title, String[] items, OnItemSelectListener listener,
                           SelectItem... extras) {
        this(context, title, Arrays.asList(items), listener, extras);
    }

    public MoaSelectDialog(Context context, String title, List<String> items, OnItemSelectListener listener,
                           SelectItem... extras) {
        super(context, R.style.theme_moa_base_dialog);
        this.context = context;
        // The list is copied, so later changes to the caller's list alter neither the rows nor the
        // text passed to the listener; null gives a dialog with no rows.
        this.items = items == null ? new ArrayList<String>() : new ArrayList<String>(items);
        this.listener = listener;
        setContentView(R.layout.dialog_moa_select);
        setCanceledOnTouchOutside(true);
        TextView titleView = (TextView) findViewById(R.id.tv_moa_select_title);
        titleView.setText(title);
        // TextUtils.isEmpty is true for both null and "", so either one hides the title.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // The divider takes the title's visibility, so it shows only when there is a title.
        findViewById(R.id.view_moa_select_title_divider).setVisibility(titleView.getVisibility());
        itemContainer = (LinearLayout) findViewById(R.id.ll_moa_select_items);
        // Extras after the first are ignored.
        SelectItem look = extras != null && extras.length > 0 ? extras[0] : null;
        addItems(look);
    }

    /**
     * Resolves each string resource id in order; null ids give an empty list.
     */
    private static List<String> toStrings(Context context, int[] ids) {
        List<String> list = new ArrayList<String>();
        if (ids != null) {
            for (int id : ids) {
                list.add(context.getString(id));
            }
        }
        return list;
    }

    private void addItems(SelectItem look) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each zero field of look falls back to its default on its own. For example, a look with
        // layoutId set and textViewId 0 uses its own layout but looks up tv_moa_select_item inside
        // it.
        int layoutId = look != null && look.layoutId != 0 ? look.layoutId : R.layout.item_moa_select_dialog;
        int textId = look != null && look.textViewId != 0 ? look.textViewId : R.id.tv_moa_select_item;
        for (int i = 0; i < items.size(); i++) {
            // Each row's click handler keeps its own copy of the index, so every row reports its
            // own position.
            final int index = i;
            // Passing the container as parent with attachToRoot false lets the row's layout params
            // resolve; addView attaches the row below.
            View itemView = inflater.inflate(layoutId, itemContainer, false);
            TextView textView = (TextView) itemView.findViewById(textId);
            textView.setText(items.get(i));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs.
                    if (autoDismiss) {
                        dismissDialog();
                    }
                    if (listener != null) {
                        listener.onItemSelected(index, items.get(index));
                    }
                }
            });
            // Each row fills the width and wraps its height, replacing the params taken from the
            // row layout's root.
            itemContainer.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** true (the default): choosing an item closes the dialog. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public Dialog getDialog() {
        return this;
    }

    /**
     * Does nothing while the dialog is already showing.
     */
    public void showDialog() {
        if (isShowing()) {
            return;
        }
        try {
            show();
        } catch (Exception e) {
            // The activity may be finishing; nothing to show then.
        }
    }

    /**
     * Does nothing when the dialog is not showing, so calling it twice is harmless.
     */
    public void dismissDialog() {
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (Exception e) {
            // The window is already gone.
        }
    }
}
