/*
 * Shows a layout and opens a new CreateShiftDialog on each click, through a public handler taking
 * a View, the signature an XML onClick attribute binds to.
 */
package com.garsadex.pockettest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.planwork.widget.dialog.CreateShiftDialog;
import com.garsadex.procuratorate.R;

public class TestShiftModifyDialogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_shift_modify_dialog);
	}

	public void onClick(View v) {
		// A fresh dialog is built on every click, so nothing carries over between clicks.
		CreateShiftDialog dialog = new CreateShiftDialog(this);
		dialog.show();
	}
}
