/*
 * Empty activity base that adds nothing to BaseFragmentActivity's behavior.
 */
package com.garsadex.pocket.app.activity;

import com.garsadex.pocket.base.BaseFragmentActivity;

public class AppBaseActivity extends BaseFragmentActivity {
}
