/*
 * Opens the shared shift edit dialog with the create title, and resets its time layout to the
 * layout's default shift groups.
 */
package com.garsadex.pocket.planwork.widget.dialog;

import android.content.Context;

import com.garsadex.procuratorate.R;

/**
 * 创建班次的弹出框
 */
public class CreateShiftDialog extends ShiftDialogBase {

    public CreateShiftDialog(Context context) {
        super(context);
        this.context = context;
        this.dialog.setTitleText(this.context.getString(R.string.planwork_shift_form_title_create));
        this.dialog.refreshShiftLayout();
    }
}
