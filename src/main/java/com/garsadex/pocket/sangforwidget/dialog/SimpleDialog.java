/*
 * A MoaAlertDialog set up with a single button through ButtonStyle.ONE.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;

/**
 * 单按钮提示框：标题、消息和一个确定按钮。
 */
public class SimpleDialog extends MoaAlertDialog {

    public SimpleDialog(Context context) {
        super(context, ButtonStyle.ONE);
    }
}
