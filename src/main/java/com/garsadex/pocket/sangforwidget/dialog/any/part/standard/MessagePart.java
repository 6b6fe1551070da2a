/*
 * Message body of a dialog: createView inflates the message layout and keeps its TextView, and the
 * setText overloads write into it. The three callbacks do nothing. getMessageView and getTextView
 * return the same TextView, which is null until createView has run.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;
import com.garsadex.procuratorate.R;

public class MessagePart extends AbstractDialogPart {
    private TextView messageView;

    public MessagePart(Context ctx) {
        super(ctx);
    }

    @Override
    public void onAttach(AppDialog dialog) {

    }

    @Override
    public void onShow(AppDialog dialog) {

    }

    @Override
    public void onHide(AppDialog dialog) {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_msg_of_msg_double_dialog, container, false);
        messageView = (TextView) view.findViewById(R.id.tv_msg_of_msg_double_dialog);
        return view;
    }

    /**
     * Every setText needs createView first; before that messageView is null and the call throws.
     */
    public void setText(CharSequence msg) {
        messageView.setText(msg);
    }

    /**
     * Makes the same call as the CharSequence overload; Java picks it at compile time when the
     * argument's static type is a SpannableStringBuilder.
     */
    public void setText(SpannableStringBuilder view) {
        messageView.setText(view);
    }

    public void setText(int resId) {
        messageView.setText(resId);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getTextView() {
        return messageView;
    }
}
