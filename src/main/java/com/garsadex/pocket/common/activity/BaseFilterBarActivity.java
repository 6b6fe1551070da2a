/*
 * Activity layer over BaseImageCacheActivity that adds nothing yet; its onCreate only calls the
 * parent.
 */
package com.garsadex.pocket.common.activity;

import android.os.Bundle;

import com.garsadex.pocket.base.BaseImageCacheActivity;

public class BaseFilterBarActivity extends BaseImageCacheActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
