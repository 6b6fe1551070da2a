/*
 * Click listener that closes its dialog and opens CoStructActivity from the given EditCompany,
 * with "serverid" 1 and "manager_change" 1. Both fields must be set before any click.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;

class OpenCoStructListener implements View.OnClickListener {

	MoaAlertDialog dialog;
	EditCompany activity;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Intent intent = new Intent(activity, CoStructActivity.class);
		intent.putExtra("serverid", 1L);
		intent.putExtra("manager_change", 1);
		activity.startActivity(intent);
	}

}
