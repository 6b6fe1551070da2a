/*
 * Floating dialog whose show hides the title and content views while their text is empty and shows
 * them otherwise, so blank parts take no space, before the base dialog displays.
 */
package com.garsadex.pocket.uin.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.SimpleFloatingDialog;

public class ContentInfoDialog extends SimpleFloatingDialog {
	private TextView contentView;

	@Override
	public void show() {
		if (TextUtils.isEmpty(titleView.getText())) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(contentView.getText())) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
		}

		super.show();
	}

}
