/*
 * A one-button MoaAlertDialog whose positive button text comes from the tip_dialog_know string
 * resource.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;

/**
 * 提示框：一段说明和一个"知道了"按钮。
 */
public class TipDialog extends MoaAlertDialog {

    public TipDialog(Context context) {
        super(context, ButtonStyle.ONE);
        setPositiveText(context.getString(com.garsadex.procuratorate.R.string.tip_dialog_know));
    }
}
