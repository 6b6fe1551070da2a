package com.garsadex.pocket.ui.widget;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;

import java.util.List;

/**
 * A dialog listing texts (e.g. phone numbers); a tap closes it and tells the listener which one.
 */
public class ListDialog extends MoaSelectDialog {

    public interface OnItemSelectListener {
        void onItemSelected(int position, String text);
    }

    /** Passes the list's taps on to the listener set later. */
    private static class Forwarder implements MoaSelectDialog.OnItemSelectListener {
        ListDialog.OnItemSelectListener target;

        @Override
        public void onItemSelected(int position, String text) {
            if (target != null) {
                target.onItemSelected(position, text);
            }
        }
    }

    private final Forwarder forwarder;

    public ListDialog(Context context, List<String> items) {
        this(context, items, new Forwarder());
    }

    private ListDialog(Context context, List<String> items, Forwarder forwarder) {
        super(context, (String) null, items, forwarder);
        this.forwarder = forwarder;
    }

    public void setOnItemSelectListener(ListDialog.OnItemSelectListener listener) {
        forwarder.target = listener;
    }
}
