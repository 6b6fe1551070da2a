/*
 * Builds a dialog in code with a title, an input field and two buttons. The title is hidden until
 * it gets non-empty text, the input shows at least three lines, and the buttons split one row.
 * Button taps go to the listeners held in fields, so the setters can be called at any time before
 * the tap. The content width is five sixths of the screen width.
 */
package com.garsadex.pocket.uin.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * Dialog asking for a line of text: a title, a multi-line input and cancel / confirm buttons.
 * The buttons do not close the dialog by themselves: the listeners decide (e.g. after
 * validating getInput). Without a cancel listener, cancel just closes it.
 */
public class InputDialog extends Dialog {

    private final TextView titleView;
    private final EditText inputView;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * Both listeners are read when the tap happens, not when the dialog is built, so setting or
     * clearing them after construction takes effect.
     */
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public InputDialog(Context context) {
        super(context, R.style.theme_moa_base_dialog);
        // The padding is 16dp on the left, top and right, and 8dp at the bottom.
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, dp(context, 8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        // The title starts GONE so that an untitled dialog has no empty gap above the input.
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inputView = new EditText(context);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        inputView.setGravity(Gravity.TOP | Gravity.LEFT);
        inputView.setMinLines(3);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = dp(context, 12);
        root.addView(inputView, inputParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.title_cancel);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.confirm);
        // Each button has width 0 and weight 1, so the two buttons share the row equally.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(context, 12);
        root.addView(buttons, buttonParams);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no else branch: without a confirm listener, tapping confirm does
                // nothing and the dialog stays open.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });

        // The multiplication happens before the integer division. For example, a 1080px wide
        // screen gives 1080 * 5 / 6 = 900px.
        setContentView(root, new ViewGroup.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels * 5 / 6,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels for the current density, dropping any fraction. For example, 16dp at
     * density 2.0 is 32px, and 12dp at density 1.5 is 18px.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the view again, so clearing the title removes its space.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // The resource is resolved to a string and passed to the CharSequence overload, so the
        // same show or hide rule applies.
        setTitle(getContext().getString(titleId));
    }

    public void setHint(int resId) {
        inputView.setHint(resId);
    }

    public void setHint(CharSequence hint) {
        inputView.setHint(hint);
    }

    /** Limits the input to length characters. */
    public void setMaxLength(int length) {
        // This replaces every filter on the field, including any a caller added through
        // getInputView.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /** The entered text (never null). */
    public String getInput() {
        // Returns an empty string when the Editable is null, so callers can check length without a
        // null test.
        return inputView.getText() == null ? "" : inputView.getText().toString();
    }

    /**
     * Hands out the live field, so hint, input type or filter changes a caller makes show in this
     * dialog.
     */
    public EditText getInputView() {
        return inputView;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
