package com.garsadex.pocket.main.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.uin.common.GuidePopup;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

/**
 * Once per install, a tip above the tab bar that the tabs switch between messages, the address
 * book, apps and settings.
 */
public class TabGuide {

	private static final String KEY_SHOWN = "main_tab_guide_shown";

	public void show(final Activity activity, View anchor) {
		final PreferenceStore prefs = MoaApplication.getInstance2().getKvStore();
		if (prefs.getBoolean(KEY_SHOWN, false) || anchor == null) {
			return;
		}
		prefs.put(KEY_SHOWN, true);
		anchor.post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) return;
				GuidePopup popup = new GuidePopup(activity);
				popup.setContent(activity.getString(R.string.main_tab_guide));
				popup.showAt(true, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 64);
			}
		});
	}
}
