/*
 * Aliases for ConfirmDialog's static overloads. Each method forwards its arguments unchanged to
 * one ConfirmDialog call, so defaults and behaviour live there.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;

/**
 * The dialogs of {@link ConfirmDialog} under the names some screens use.
 */
public class AlertDialogs {

    private AlertDialogs() {
    }

    /** One-button notice. */
    public static void showAlert(Context context, int messageRes, int buttonRes, View.OnClickListener listener,
            boolean cancelable) {
        ConfirmDialog.show(context, messageRes, buttonRes, listener, cancelable);
    }

    /**
     * Opens a titled option list. The listener gets the chosen position and its name.
     */
    public static void showSelectDialog(Context context, String title, String[] items,
            MoaSelectDialog.OnItemSelectListener listener) {
        ConfirmDialog.show(context, title, items, listener);
    }

    /** Two buttons: confirmText runs the listener, cancel closes. */
    public static void showConfirmDialog(Context context, String message, String confirmText, View.OnClickListener listener) {
        // A null negative text makes ConfirmDialog fall back to the cancel string resource.
        ConfirmDialog.show(context, message, confirmText, null, listener);
    }

    public static void showChoiceDialog(Context context, String message, String positive, String negative,
            View.OnClickListener listener) {
        // Either button text may be null, in which case the confirm or cancel string resource is
        // used.
        ConfirmDialog.show(context, message, positive, negative, listener);
    }
}
