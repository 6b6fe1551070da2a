/*
 * Landscape search screen that inherits all of SearchMainActivity's behaviour unchanged.
 */
package com.garsadex.pocket.search.activity;

public class SearchMainLandSpaceActivity extends SearchMainActivity {
}
