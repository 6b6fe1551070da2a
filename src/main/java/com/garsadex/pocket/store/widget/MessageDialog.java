/*
 * Shows a dialog whose body is the dlg_store_message layout; BaseDialog hands that inflated body
 * to bindContent, which keeps the message TextView so that setMessage can fill it later.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.procuratorate.R;

/**
 * 标题、一段文字和一个按钮的提示框
 */
public class MessageDialog extends BaseDialog {

    private TextView messageView;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.dlg_store_message;
    }

    @Override
    protected void bindContent(View contentView) {
        messageView = (TextView) contentView.findViewById(R.id.tv_message);
    }

    /**
     * Writes through the view that bindContent stored, so before bindContent has run messageView
     * is still null.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
