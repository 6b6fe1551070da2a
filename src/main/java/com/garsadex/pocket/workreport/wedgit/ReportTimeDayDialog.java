/*
 * A Dialog subclass whose only constructor passes the context on to Dialog; it adds no views or
 * behavior of its own.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.app.Dialog;
import android.content.Context;

/**
 * 选择汇报日期的对话框.
 */
public class ReportTimeDayDialog extends Dialog {

    public ReportTimeDayDialog(Context context) {
        super(context);
    }
}
