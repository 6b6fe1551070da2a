/*
 * Dismisses the held AppDialog on any click; the field must be set beforehand.
 */
package com.garsadex.pocket.main.fragment;

import android.view.View;

import com.garsadex.pocket.app.dialog.AppDialog;

class DismissClickListener implements View.OnClickListener {
    AppDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
