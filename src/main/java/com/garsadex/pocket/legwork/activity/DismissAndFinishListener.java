/*
 * Click handler that dismisses its dialog and then finishes the fragment's host activity; both
 * fields must be set before any click.
 */
package com.garsadex.pocket.legwork.activity;

import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;

class DismissAndFinishListener implements View.OnClickListener {
    MoaAlertDialog dialog;
    SignInLegwrkLocationFragment fragment;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.getActivity().finish();
    }
}
