/*
 * Shows an alert with a title, message, detail text and one or two buttons, hiding any text view
 * whose text is empty. Each button runs its listener and then closes the dialog unless manual
 * dismiss is set. setCanDismiss(false) turns off cancelling and blocks the back key. showDialog
 * and dismissDialog check isShowing and swallow exceptions from show and dismiss. Builder stores
 * the texts, listeners and cancelable flag, and create makes a dialog from them and keeps it, so
 * show, dismiss and later listener setters act on that same dialog.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 通用提示框：标题、消息、副消息，一个或两个按钮（确定/取消）。
 */
public class MoaAlertDialog extends Dialog {

    /** ONE: a single confirm button; TWO: confirm and cancel. */
    public enum ButtonStyle {
        ONE, TWO
    }

    public enum AlertButtonStyle {
        ONE, TWO
    }

    public enum AlertButtonMode {
        ONE, TWO
    }

    private final Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView subMessageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private View buttonDivider;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * When false, onKeyDown swallows the back key and cancelling is turned off. The buttons still
     * close the dialog unless manualDismiss is set.
     */
    private boolean canDismiss = true;
    private boolean manualDismiss;

    public MoaAlertDialog(Context context) {
        this(context, false);
    }

    /**
     * Each enum constructor maps ONE to a single button and anything else, null included, to two
     * buttons. The plain constructor also gives two.
     */
    public MoaAlertDialog(Context context, ButtonStyle style) {
        this(context, style == ButtonStyle.ONE);
    }

    public MoaAlertDialog(Context context, AlertButtonStyle style) {
        this(context, style == AlertButtonStyle.ONE);
    }

    public MoaAlertDialog(Context context, AlertButtonMode mode) {
        this(context, mode == AlertButtonMode.ONE);
    }

    private MoaAlertDialog(Context context, boolean singleButton) {
        super(context, R.style.theme_moa_base_dialog);
        this.context = context;
        setContentView(R.layout.dialog_moa_alert);
        titleView = (TextView) findViewById(R.id.tv_moa_alert_title);
        messageView = (TextView) findViewById(R.id.tv_moa_alert_message);
        subMessageView = (TextView) findViewById(R.id.tv_moa_alert_sub_message);
        positiveButton = (TextView) findViewById(R.id.tv_moa_alert_positive);
        negativeButton = (TextView) findViewById(R.id.tv_moa_alert_negative);
        buttonDivider = findViewById(R.id.view_moa_alert_button_divider);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes, so it can still read the dialog's
                // views. With manualDismiss set, the dialog stays open until the listener closes
                // it.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                if (!manualDismiss) {
                    dismissDialog();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                if (!manualDismiss) {
                    dismissDialog();
                }
            }
        });
        // With one button, the negative button and the divider are hidden, leaving only the
        // positive button.
        setSingleButton(singleButton);
    }

    private void setSingleButton(boolean single) {
        negativeButton.setVisibility(single ? View.GONE : View.VISIBLE);
        buttonDivider.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    /**
     * Null or empty text sets the view to GONE so its space collapses. Non-empty text shows it
     * again.
     */
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    // ---- texts ----

    public MoaAlertDialog setTitle(String title) {
        setText(titleView, title);
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and goes through the String setter, so the same
        // show-or-hide rule applies.
        setTitle(context.getString(titleId));
    }

    public MoaAlertDialog setMessage(String message) {
        setText(messageView, message);
        return this;
    }

    public MoaAlertDialog setDetailText(String text) {
        setText(subMessageView, text);
        return this;
    }

    public TextView getMessageView() {
        return messageView;
    }

    // ---- buttons ----

    public MoaAlertDialog setPositiveText(String text) {
        // Unlike the text views, the buttons stay visible whatever their text.
        positiveButton.setText(text);
        return this;
    }

    public MoaAlertDialog setNegativeText(String text) {
        negativeButton.setText(text);
        return this;
    }

    public MoaAlertDialog setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public MoaAlertDialog setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    // ---- behaviour ----

    public MoaAlertDialog setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
        // Also sets Dialog's cancelable flag, so an outside touch does not close the dialog
        // either.
        setCancelable(canDismiss);
        return this;
    }

    /** Buttons leave the dialog open; the listeners close it themselves. */
    public MoaAlertDialog setManualDismiss(boolean manualDismiss) {
        this.manualDismiss = manualDismiss;
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here when canDismiss is false, before Dialog's own handling
        // sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canDismiss) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showDialog() {
        // A second call while showing does nothing. The catch keeps a failing show from reaching
        // the caller.
        if (isShowing()) {
            return;
        }
        try {
            show();
        } catch (Exception e) {
            // The activity may be finishing; nothing to show then.
        }
    }

    public void dismissDialog() {
        // Calls dismiss only while showing, so a button click after the dialog was closed another
        // way does nothing.
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (Exception e) {
            // The window is already gone.
        }
    }

    /**
     * Collects texts and listeners, then makes the dialog on create()/build(); show() makes it if
     * needed and shows it, dismiss() closes the dialog made.
     */
    public static class Builder {
        protected final Context context;
        private final boolean single;
        private String title;
        private String message;
        private String subMessage;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        /**
         * Starts true. create passes it to Dialog.setCancelable, not to setCanDismiss, so the back
         * key follows Dialog's own cancelable handling.
         */
        private boolean cancelable = true;
        /**
         * The dialog made by the last create. show makes one only when none exists yet.
         */
        private MoaAlertDialog dialog;

        public Builder(Context context) {
            this(context, false);
        }

        public Builder(Context context, ButtonStyle style) {
            this(context, style == ButtonStyle.ONE);
        }

        public Builder(Context context, AlertButtonStyle style) {
            this(context, style == AlertButtonStyle.ONE);
        }

        protected Builder(Context context, boolean single) {
            this.context = context;
            this.single = single;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSubMessage(String subMessage) {
            this.subMessage = subMessage;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            if (dialog != null) { // a dialog already created follows (callers set listeners after create)
                dialog.setPositiveListener(listener);
            }
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            if (dialog != null) { // a dialog already created follows (callers set listeners after create)
                dialog.setNegativeListener(listener);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MoaAlertDialog create() {
            MoaAlertDialog d = new MoaAlertDialog(context, single);
            // Null texts hide the title, message and detail views. Button texts are applied only
            // when set, so otherwise the layout's own labels stay.
            d.setTitle(title);
            d.setMessage(message);
            d.setDetailText(subMessage);
            if (positiveText != null) {
                d.setPositiveText(positiveText);
            }
            if (negativeText != null) {
                d.setNegativeText(negativeText);
            }
            // Listeners are passed even when null, and the buttons then just close the dialog.
            d.setPositiveListener(positiveListener);
            d.setNegativeListener(negativeListener);
            d.setCancelable(cancelable);
            // The builder keeps this dialog. Later text and cancelable setters apply only to the
            // next create, while the listener setters also update this dialog.
            dialog = d;
            return d;
        }

        public MoaAlertDialog getDialog() {
            return dialog;
        }

        public MoaAlertDialog show() {
            if (dialog == null) {
                // Creates the dialog on first use and reuses it afterwards.
                create();
            }
            dialog.showDialog();
            return dialog;
        }

        public void dismiss() {
            // Does nothing when no dialog has been created.
            if (dialog != null) {
                dialog.dismissDialog();
            }
        }
    }

    public static class AlertDialogBuilder extends Builder {

        public AlertDialogBuilder(Context context) {
            super(context, false);
        }

        public AlertDialogBuilder(Context context, ButtonStyle style) {
            super(context, style == ButtonStyle.ONE);
        }

        /** cancelOff: the back key cannot close the dialog. */
        public AlertDialogBuilder(Context context, ButtonStyle style, boolean cancelOff) {
            super(context, style == ButtonStyle.ONE);
            // cancelOff true makes the built dialog non-cancelable; the other constructors leave
            // it cancelable.
            setCancelable(!cancelOff);
        }
    }

    public static class AlertBuilder extends Builder {

        public AlertBuilder(Context context) {
            super(context, false);
        }

        public AlertBuilder(Context context, AlertButtonMode mode) {
            super(context, mode == AlertButtonMode.ONE);
        }
    }
}
