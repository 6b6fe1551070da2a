/*
 * Wraps a MoaSelectDialog built from the item list and an optional title, and forwards each pick
 * from it to the OnItemSelectListener set by setOnItemSelectListener. selectedIndex is separate
 * from the dialog. It changes only through setSelection, which then calls the overridable
 * onSelectionChanged hook, and picking an item in the dialog does not update it.
 */
package com.garsadex.pocket.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Window;

import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;

import java.util.List;

/**
 * 单选辅助工具类
 * 默认选择 -1，通过{@link #setOnItemSelectListener}设置回调，此为单选
 */
public class SingleSelectHelper {

    /**
     * -1 means nothing is selected; setSelection changes it.
     */
    private int selectedIndex = -1;
    private OnItemSelectListener listener;
    private List<String> items;
    private MoaSelectDialog dialog;

    /**
     * Created as a field initializer, so it already exists when the constructors hand it to
     * MoaSelectDialog. It calls listener without a null check, so setOnItemSelectListener must run
     * before the user picks an item.
     */
    private MoaSelectDialog.OnItemSelectListener itemListener = new MoaSelectDialog.OnItemSelectListener() {
        @Override
        public void onItemSelected(int postition, String itemTitle) {
            listener.onItemSelected(postition, itemTitle);
        }
    };

    @SuppressLint("InflateParams")
    public SingleSelectHelper(Activity context, List<String> items) {
        this.items = items;
        // A null title is passed when none is given.
        dialog = new MoaSelectDialog(context, null, items, itemListener);
    }


    public SingleSelectHelper(Activity context, List<String> items, String title) {
        this.items = items;
        dialog = new MoaSelectDialog(context, title, items, itemListener);
    }

    public void onSelectionChanged(int index) {
    }

    public void onCancelableChanged(boolean cancelable) {
    }

    public void onIndexChanged(int index) {
    }

    /** Marks the item at index as the current choice (-1 for none). */
    public void setSelection(int index) {
        selectedIndex = index;
        onSelectionChanged(index);
    }

    public int getSelection() {
        return selectedIndex;
    }

    public void show() {
        dialog.showDialog();
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(int index, String item);
    }
}
