/*
 * Starts the login screen's code timer when a delivery succeeds and an activity has been assigned;
 * errors and an unset activity are ignored.
 */
package com.garsadex.pocket.login.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.activity.LoginActivity;

/**
 * 登陆Activity关联的回调
 * <p/>
 */
public class LoginActivityCallback implements Callback {
	public LoginActivity activity = null;

	@Override
	public <T> void deliver(CallbackInfo<T> callBackInfo) {
		if (!callBackInfo.error && activity != null) {
			activity.startCodeTimer();
		}
	}
}
