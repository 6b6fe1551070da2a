/*
 * Supplies empty hooks for state restore, resume, pause, refresh and load-more, so subclasses
 * override only the ones they need.
 */
package com.garsadex.pocket.subscribe.func.cda;

import android.os.Bundle;

/**
 * Activity 生命周期回调的空实现
 */
public class NewlyActivityCallbacks {

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onResumed() {
    }

    protected void onPaused() {
    }

    public void onRefresh() {

    }

    public void onLoadMore() {

    }
}
