/*
 * Posts each delivered info to this Handler's queue, so handleInfo runs later on the Handler's
 * looper thread.
 */
package com.garsadex.pocket.common.callback;

import android.os.Handler;

public abstract class HandlerCallback extends Handler implements Callback {

	@Override
	public <T> void deliver(final CallbackInfo<T> info) {
		post(new Runnable() {
			@Override
			public void run() {
				handleInfo(info);
			}
		});
	}
	
	public abstract void handleInfo(CallbackInfo<?> info);
}
