/*
 * An abstract activity over BaseImageCacheActivity that adds only an inner BroadcastReceiver
 * class, whose onReceive does nothing, and an onResume that only calls the parent.
 */
package com.garsadex.pocket.uin.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.base.BaseImageCacheActivity;

public abstract class ImNumChangeHandleActivity extends BaseImageCacheActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class ImNumChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
