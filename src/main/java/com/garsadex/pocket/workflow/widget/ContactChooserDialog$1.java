package com.garsadex.pocket.workflow.widget;

import android.view.View;

/**
 * Click handler that closes its dialog.
 */
class ContactChooserDialog$1 implements View.OnClickListener {
    ContactChooserDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
