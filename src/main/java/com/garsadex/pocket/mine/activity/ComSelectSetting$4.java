package com.garsadex.pocket.mine.activity;

import android.view.View;

import com.garsadex.pocket.uin.common.MoaCustomDialog;

/**
 * Closes the given dialog; dialog has to be set before the click happens.
 */
class ComSelectSetting$4 implements View.OnClickListener {
    MoaCustomDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
