/*
 * Implements the leave-day dialog's click callback with an empty handler, so choosing an option
 * has no effect.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import com.garsadex.pocket.workflow.widget.LeaveDayLimitDialog;

class LeaveDayClickListener implements LeaveDayLimitDialog.OnLeaveDayClickListener {

	@Override
	public void onClick(LeaveDayLimitDialog.LeaveDayOption item) {
	}

}
