/*
 * Entry point for links from other apps: a data URI, if present, goes to UriJumpHandler, and then
 * the verify screen is started. Any exception or error along the way is logged, and this activity
 * finishes.
 */
package com.garsadex.pocket.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.UriJumpHandler;

public class JumpFromAnotherActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Intent intent = getIntent();
			if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
				Uri uri = intent.getData();
				UriJumpHandler handler = new UriJumpHandler();
				handler.handleUri(uri);
			}

			startActivity(new Intent(JumpFromAnotherActivity.this, VerifyActivity.class));
		} catch (Exception | Error e) {
			AppLogger.logException("exception", e);
			finish();
		}
	}
}
