/*
 * Static helpers that open the soft keyboard for a view and close it for a dialog's window. Both
 * get the InputMethodManager from the given context and return early on null input.
 */
package com.garsadex.pocket.sangforwidget.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * 对话框与输入框的软键盘显示/隐藏。
 */
public class DialogHelper {

    /** Focuses the view and opens the soft keyboard for it. */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view takes focus before the keyboard is asked for, so the keyboard is opened for
        // this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks this as an implicit request, not one the user forced.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Closes the soft keyboard opened for the dialog's window. */
    public static void hideSoftInput(Context context, Dialog dialog) {
        if (context == null || dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The focused view is preferred; the decor view belongs to the same window, so its token
        // still lets the keyboard be hidden when nothing has focus.
        View view = window.getCurrentFocus();
        if (view == null) {
            view = window.getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
