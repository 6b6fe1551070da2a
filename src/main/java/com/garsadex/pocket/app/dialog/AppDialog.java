/*
 * SingleButtonDialog subtype built with null passed to the parent constructor.
 */
package com.garsadex.pocket.app.dialog;

import com.garsadex.pocket.sangforwidget.dialog.SingleButtonDialog;

public class AppDialog extends SingleButtonDialog {
	protected AppDialog() {
		super(null);
	}
}
