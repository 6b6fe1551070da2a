/*
 * Static calls that each build and show one new dialog, keeping no state between calls. The
 * two-button overloads funnel into showConfirm and the one-button ones into showOneButton, and
 * both substitute string resources for null button texts. The overload that takes a content view
 * builds its own dialog and substitutes nothing. Option lists use MoaSelectDialog, and text input
 * uses a part-based DefaultDialogBuilder whose confirm button hands the typed text to a callback.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.DefaultDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.InputPart;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.procuratorate.R;

/**
 * Static short forms of the app's dialogs: a two-button confirmation, a one-button notice, a list of
 * options and a one-line input.
 */
public class ConfirmDialog {

    /** Gets the text entered when the confirm button of {@link #showInput} is clicked; the callback dismisses. */
    public interface InputCallback {
        void onInput(BaseDialogBuilder dialogBuilder, String text);
    }

    private ConfirmDialog() {
    }

    // ---- two buttons: message, confirm runs listener, cancel closes ----

    public static void showConfirm(Context context, String title, String message, String positive,
            String negative, View.OnClickListener listener, View.OnClickListener negativeListener) {
        MoaAlertDialog dialog = new MoaAlertDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // Null button texts fall back to the confirm and cancel strings, for example (null, "No")
        // shows the confirm text and "No".
        dialog.setPositiveText(positive != null ? positive : context.getString(R.string.confirm));
        dialog.setNegativeText(negative != null ? negative : context.getString(R.string.cancel));
        dialog.setPositiveListener(listener);
        dialog.setNegativeListener(negativeListener);
        dialog.showDialog();
    }

    /**
     * Uses the default button texts and no cancel listener. messageRes must be a string resource
     * id.
     */
    public static void show(Context context, int messageRes, View.OnClickListener listener) {
        showConfirm(context, null, context.getString(messageRes), null, null, listener, null);
    }

    public static void show(Context context, String message, String positive, String negative,
            View.OnClickListener listener) {
        showConfirm(context, null, message, positive, negative, listener, null);
    }

    /** Confirmation with a view of the caller's below the title; the buttons and their listeners are (negative, positive). */
    public static void show(Context context, String title, View content, String negative, String positive,
            View.OnClickListener negativeListener, View.OnClickListener listener) {
        MoaAlertDialog dialog = new MoaAlertDialog(context);
        dialog.setTitle(title);
        // The message text is cleared, but its view stays and serves as the anchor where content
        // is inserted.
        dialog.setMessage(null);
        View messageView = dialog.getMessageView();
        // The message view's parent must be a ViewGroup, or this cast throws ClassCastException.
        ViewGroup parent = (ViewGroup) messageView.getParent();
        // A view can have only one parent, so content is detached from any earlier parent first.
        // Without this, addView would throw IllegalStateException.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // Inserting at the message index plus one puts content right after it, for example a
        // message at index 1 puts content at 2.
        parent.addView(content, parent.indexOfChild(messageView) + 1);
        // Unlike showConfirm, null button texts are passed straight to the dialog with no
        // fallback.
        dialog.setPositiveText(positive);
        dialog.setNegativeText(negative);
        dialog.setNegativeListener(negativeListener);
        dialog.setPositiveListener(listener);
        dialog.showDialog();
    }

    // ---- one button ----

    public static void showOneButton(Context context, String message, String button, View.OnClickListener listener,
            boolean cancelable) {
        // ButtonStyle.ONE shows a single button, so only the positive text and listener apply.
        MoaAlertDialog dialog = new MoaAlertDialog(context, MoaAlertDialog.ButtonStyle.ONE);
        dialog.setMessage(message);
        dialog.setPositiveText(button != null ? button : context.getString(R.string.ok));
        dialog.setPositiveListener(listener);
        dialog.setCancelable(cancelable);
        dialog.showDialog();
    }

    /**
     * Always cancelable. A null button text falls back to the ok string.
     */
    public static void show(Context context, String message, String button, View.OnClickListener listener) {
        showOneButton(context, message, button, listener, true);
    }

    /**
     * Both ids must be string resources. They are resolved before showOneButton, so its null
     * fallback never applies here.
     */
    public static void show(Context context, int messageRes, int buttonRes, View.OnClickListener listener,
            boolean cancelable) {
        showOneButton(context, context.getString(messageRes), context.getString(buttonRes), listener, cancelable);
    }

    // ---- option lists ----

    public static void show(Context context, String title, String[] items, MoaSelectDialog.OnItemSelectListener listener) {
        new MoaSelectDialog(context, title, items, listener).showDialog();
    }

    /** The long-press menu of a text: one "copy" option. */
    public static void show(Context context, final String text) {
        // With a single item, any selection copies the text that was captured when the menu was
        // opened.
        String[] items = { context.getString(R.string.copy) };
        show(context, context.getString(R.string.operation), items, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String itemName) {
                ClipboardUtils.copy(text);
            }
        });
    }

    // ---- input ----

    public static void showInput(Context context, String title, String value, String hint, final InputCallback callback) {
        final InputPart input = new InputPart(context);
        final DefaultDialogBuilder builder = new DefaultDialogBuilder(context, false).withParts(input);
        builder.finish();
        builder.getTitlePart().setTitle(title);
        input.setValue(value);
        input.setHint(hint);
        builder.getButtonPart().setLeftText(R.string.cancel);
        // Only the left button dismisses on its own. The right button has no dismiss setting, so
        // the dialog stays open until the callback closes it through the builder.
        builder.getButtonPart().setLeftDismissEnabled(true);
        builder.getButtonPart().setRightText(R.string.confirm);
        builder.getButtonPart().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read at click time, so the callback gets what the user typed rather
                // than the initial value.
                callback.onInput(builder, input.getValue());
            }
        });
        builder.show();
    }
}
