/*
 * Abstract activity that adds nothing to the statistics base activity it extends.
 */
package com.garsadex.pocket.uin.common;

import com.garsadex.pocket.base.BaseUmengStatisActivity;

public abstract class RefreshAbsActivity extends BaseUmengStatisActivity {

}
