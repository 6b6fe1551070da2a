/*
 * Supplies CommonDialog with a single TextView as its content: white 13sp padded text on a
 * rounded, semi-transparent black background.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Dark rounded tip with one line of text, e.g. pointing the chat user to the notepad action.
 */
public class NotepadAlertDialog extends CommonDialog {

    private TextView messageView;

    public NotepadAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int h = dp(12);
        int v = dp(8);
        messageView.setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(4));
        messageView.setBackgroundDrawable(bg);
        return messageView;
    }

    @Override
    public void setMessage(CharSequence message) {
        // messageView is only assigned inside createView and is null before that, so getView is
        // called first and its result is discarded.
        getView();
        messageView.setText(message);
    }
}
