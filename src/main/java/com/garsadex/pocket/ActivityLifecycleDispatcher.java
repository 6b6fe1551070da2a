/*
 * Fans each activity lifecycle event out to a static list of listeners, so one instance registered
 * with the Application can serve many listeners. registerCallback appends to the shared list, and
 * each override walks that list in registration order, passing the same arguments through
 * unchanged.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared by every instance of the dispatcher; nothing here removes entries, and a callback
     * registered twice is called twice per event.
     */
    private static List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<Application.ActivityLifecycleCallbacks>();

    /**
     * Null callbacks are dropped, so the loops below never call a method on null.
     */
    public static void registerCallback(Application.ActivityLifecycleCallbacks callback) {
        if(callback != null){
            callbacks.add(callback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Listeners run in the order they were added; an exception thrown by one stops the loop,
        // so later listeners miss that event.
        for(Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for(Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for(Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for(Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for(Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for(Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for(Application.ActivityLifecycleCallbacks c : callbacks) {
            c.onActivityDestroyed(activity);
        }
    }
}
