/*
 * Maps a type string to an activity. Only "location" is known; it opens TestLocationActivity, with
 * an optional Parcelable attached under "entity". A null or unknown type starts nothing.
 */
package com.garsadex.pockettest.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garsadex.pockettest.activity.TestLocationActivity;

public class ActivityLauncher {

	public static void launch(Context context, String type, Parcelable extra) {
		if (type != null) {
			Intent intent = null;
			if (type.equals("location")) {
				intent = new Intent(context, TestLocationActivity.class);
			}
			
			if (intent != null) {
				if (extra != null)
					intent.putExtra("entity", extra);
				
				context.startActivity(intent);
			}
		}
	}
}
