/*
 * Click handler that dismisses the ContentInfoDialog it holds.
 */
package com.garsadex.pocket.uin.common;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	ContentInfoDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
