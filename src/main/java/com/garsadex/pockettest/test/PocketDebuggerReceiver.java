/*
 * Dumps the device logcat to a file on external storage when it receives the fetch-log broadcast,
 * with dumps throttled through a shared 30-second Throttle.
 */
package com.garsadex.pockettest.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.utils.ShellUtils;
import com.garsadex.pocket.utils.Throttle;

import java.util.concurrent.Callable;

public class PocketDebuggerReceiver extends BroadcastReceiver {

	/**
	 * Static, so the 30000 ms window holds across all receiver instances in the process.
	 */
	private static Throttle fetchExecutor = new Throttle(30000L);

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// Other actions are ignored; an intent with no action throws here and lands in the
			// catch below.
			if (action.equals("com.garsadex.pocketdebugger.ACTION_FETCH_LOG")) {
				// 节流执行抓取日志
				fetchExecutor.execute(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// The dump uses root when ShellUtils reports it as available; the exit
						// code is checked but nothing follows from it.
						if (ShellUtils.execCommand(
								"logcat -v time -d > /sdcard/garsadex/log/logcat.txt",
								ShellUtils.isRootAvailable()).exitCode == 0) {
						}
						return null;
					}
				}, null);
			}
		} catch (Exception | Error e) {
			// Exceptions and Errors are both caught, so onReceive never throws out of the
			// broadcast.
			e.printStackTrace();
		}
	}

}
