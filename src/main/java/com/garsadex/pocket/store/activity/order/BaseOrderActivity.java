/*
 * Abstract activity type with no members; all its behaviour comes from its parent.
 */
package com.garsadex.pocket.store.activity.order;

import com.garsadex.pocket.base.BaseUmengStatisActivity;

public abstract class BaseOrderActivity extends BaseUmengStatisActivity {
}
