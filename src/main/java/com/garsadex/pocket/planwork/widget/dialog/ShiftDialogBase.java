/*
 * Wraps one ShiftEditDialog, created per instance, that touches outside the window do not cancel.
 * It forwards showing, dismissing, the confirm listener and the shift groups to that dialog, so
 * subclasses only set the title and the initial groups.
 */
package com.garsadex.pocket.planwork.widget.dialog;

import android.content.Context;

import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;

import java.util.List;

/**
 * 班次对话框
 */
public abstract class ShiftDialogBase {

    public ShiftDialogBase(Context context) {
        this.context = context;
        dialog = new ShiftEditDialog(context);
        dialog.setCanceledOnTouchOutside(false);
    }

    protected Context context;

    protected ShiftEditDialog dialog;

    public void show() {
        dialog.show();
    }

    public void setConfirmListener(ShiftEditDialog.OnConfirmListener listener) {
        dialog.setConfirmListener(listener);
    }

    public List<PwShiftGroupVo> getShiftGroups() {
        return dialog.getShiftGroups();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
