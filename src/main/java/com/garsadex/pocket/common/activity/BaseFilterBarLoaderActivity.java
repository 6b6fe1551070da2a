/*
 * Empty subclass that inherits all of BaseFilterBarListActivity's filter bar behaviour unchanged.
 */
package com.garsadex.pocket.common.activity;

public class BaseFilterBarLoaderActivity extends BaseFilterBarListActivity {
	


}
