/*
 * Shows a toast with the given string resource when resultCode equals ErrorCodes.MESSAGE_ERROR,
 * and returns whether it did. The toast is posted to the UI thread, so callers on background
 * threads can use it.
 */
package com.garsadex.pocket.utils;

import android.app.Activity;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.config.ErrorCodes;

public class ActivityMessageUtils {

	public static boolean showMessageIfMatch(final Activity activity,int resultCode,final int errResId) {
		if(ErrorCodes.MESSAGE_ERROR == resultCode) {
		  activity.runOnUiThread(new Runnable(){
              @Override
              public void run() {
                new ErrorMessages().showToast(activity, activity.getString(errResId));
              }});
			return true;
		}
		return false;
	}
	
}
