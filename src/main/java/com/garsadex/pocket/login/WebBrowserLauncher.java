/*
 * Launches the in-app browser screen for a URL, which travels to it as the string extra named
 * extra_url.
 */
package com.garsadex.pocket.login;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.ui.common.WebBrowserActivity;

public class WebBrowserLauncher {

	public static void open(Activity activity, String url) {
		Intent intent = new Intent(activity, WebBrowserActivity.class);
		intent.putExtra("extra_url", url);
		activity.startActivity(intent);
	}

}
