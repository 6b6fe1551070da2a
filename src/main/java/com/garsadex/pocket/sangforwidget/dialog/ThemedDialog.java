/*
 * Dialog base that applies the theme_moa_base_dialog style to every subclass and is typed as a
 * LogicListener.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.procuratorate.R;

public class ThemedDialog extends Dialog implements LogicListener {


    public ThemedDialog(Context context) {
        super(context, R.style.theme_moa_base_dialog);

    }
}
