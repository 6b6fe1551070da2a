/*
 * Subclass of SearchActivity whose onCreate only defers to the parent.
 */
package com.garsadex.pocket.roster.activity;

import android.os.Bundle;

public class SearchLandActivity extends SearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
}
