package com.garsadex.pocket.workflow.widget;

import android.view.View;

/**
 * Click handler that opens the contact chooser.
 */
class ContactChooserDialog$2 implements View.OnClickListener {
    ContactChooserDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.openChooser();
    }
}
