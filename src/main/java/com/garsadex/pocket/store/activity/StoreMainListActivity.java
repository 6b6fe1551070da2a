/*
 * Store list screen adding nothing beyond its base list activity.
 */
package com.garsadex.pocket.store.activity;

public class StoreMainListActivity extends BaseStoreListActivity {


	@Override
	public void onResume2() {
		super.onResume2();
	}
}
