/*
 * Finishes the activity in its holder when a view is clicked.
 */
package com.garsadex.pocket.uin.common;

import android.view.View;

class ActivityFinishListener implements View.OnClickListener {
	ActivityHolder holder;

	@Override
	public void onClick(View v) {
		holder.activity.finish();
	}

}
