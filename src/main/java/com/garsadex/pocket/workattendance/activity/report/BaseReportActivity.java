/*
 * Empty base class for the report screens; it adds nothing to BaseImageCacheActivity.
 */
package com.garsadex.pocket.workattendance.activity.report;

import com.garsadex.pocket.base.BaseImageCacheActivity;

public class BaseReportActivity extends BaseImageCacheActivity {

}
