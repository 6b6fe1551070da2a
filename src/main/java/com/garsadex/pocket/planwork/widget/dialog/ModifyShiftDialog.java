/*
 * Opens the shared shift edit dialog with the modify title. Unlike the create variant it loads no
 * default groups, so the caller passes the existing ones in through setShiftGroups.
 */
package com.garsadex.pocket.planwork.widget.dialog;

import android.content.Context;

import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 更改班次的弹出窗口
 */
public class ModifyShiftDialog extends ShiftDialogBase {

    public ModifyShiftDialog(Context context) {
        super(context);
        this.dialog.setTitleText(context.getString(R.string.planwork_shift_form_title_modify));
    }
    
    public void setShiftGroups(List<PwShiftGroupVo> shiftGroups) {
        this.dialog.setShiftGroups(shiftGroups);
    }
}
