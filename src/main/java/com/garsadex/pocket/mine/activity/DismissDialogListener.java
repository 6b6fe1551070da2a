/*
 * Click listener that only dismisses the dialog held in its field, which must be set before any
 * click arrives.
 */
package com.garsadex.pocket.mine.activity;

import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;

class DismissDialogListener implements View.OnClickListener {

	MoaAlertDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
