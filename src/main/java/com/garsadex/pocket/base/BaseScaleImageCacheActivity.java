/*
 * Plays a scale-in animation on open and a scale-out animation on finish when the launching intent
 * sets the boolean extra animType. The scale-out runs after super.finish().
 */
package com.garsadex.pocket.base;

import android.os.Bundle;

import com.garsadex.pocket.utils.ActivityUtils;

public class BaseScaleImageCacheActivity extends BaseImageCacheActivity {

	protected boolean animated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		animated = getIntent().getBooleanExtra("animType", false);
		if (animated) {
			ActivityUtils.startScaleInAnimation(this);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (animated) {
			ActivityUtils.startScaleOutAnimation(this);
		}
	}

}
