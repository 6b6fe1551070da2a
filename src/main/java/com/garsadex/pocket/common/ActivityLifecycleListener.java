package com.garsadex.pocket.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Part of a screen that follows the screen's life: made while the screen starts, it reads the
 * intent, sets up its views and title and creates its data (initFromIntent, initViews,
 * refreshTitle, onCreate, onStart), then gets the screen's onStart, onResume, onPause, onStop and
 * onDestroy. Subclasses override the steps they need.
 */
public abstract class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    protected final Activity activity;

    public ActivityLifecycleListener(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        initFromIntent(activity.getIntent());
        initViews();
        refreshTitle();
        onCreate(activity);
        onStart(activity);
    }

    /** Reads the screen's current intent again and refreshes the title. */
    public void reload() {
        initFromIntent(activity.getIntent());
        refreshTitle();
    }

    public void initFromIntent(Intent intent) {
    }

    public void initViews() {
    }

    public void refreshTitle() {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    // ---- the screen's events, passed on for this listener's screen only ----

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
        if (a == activity) {
            onStart(a);
        }
    }

    @Override
    public void onActivityResumed(Activity a) {
        if (a == activity) {
            onResume(a);
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a == activity) {
            onPause(a);
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
        if (a == activity) {
            onStop(a);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) {
            a.getApplication().unregisterActivityLifecycleCallbacks(this);
            onDestroy(a);
        }
    }
}
