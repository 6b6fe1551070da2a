/*
 * An activity over BaseImageCacheActivity whose onCreate only calls the parent; it adds no layout
 * or behaviour of its own.
 */
package com.garsadex.pocket.uin.common;

import android.os.Bundle;

import com.garsadex.pocket.base.BaseImageCacheActivity;

public class InviteUserNormalActivity extends BaseImageCacheActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
