/*
 * Abstract base for cloud screens that adds nothing to BaseImageCacheActivity.
 */
package com.garsadex.pocket.cloud.activity.base;

import com.garsadex.pocket.base.BaseImageCacheActivity;

public abstract class CloudBaseActivity extends BaseImageCacheActivity {
}
