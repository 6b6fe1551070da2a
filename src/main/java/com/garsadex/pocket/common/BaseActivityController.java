/*
 * Drives an activity's setup from the constructor in a fixed order: intent handling, data loading,
 * a post-init hook, then views, listeners and data. View and window lookups are delegated to the
 * wrapped activity.
 */
package com.garsadex.pocket.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;

public abstract class BaseActivityController implements ViewProvider, WindowHost {

    protected Activity activity;
    /**
     * Any step may set this to true, and initialize then skips every later step.
     */
    protected boolean finished = false;

    public BaseActivityController(Activity activity) {
        this.activity = activity;
        // Runs during super construction, so subclass field initializers have not run yet when the
        // setup steps are called.
        initialize();
    }

    public void initialize() {
        handleIntent(activity.getIntent());
        if (!finished) {
            loadData();
        }

        if (!finished) {
            onPostInit();
        }

        if (!finished) {
            setupViews(activity);
        }

        if (!finished) {
            setupListeners(activity);
        }

        if (!finished) {
            setupData(activity);
        }
    }

    public void handleIntent(Intent intent) {
    }

    public void onPostInit() {
    }

    public abstract void loadData();

    public abstract void setupViews(Activity activity);

    public abstract void setupListeners(Activity activity);

    public abstract void setupData(Activity activity);

    @Override
    public View getView2(int id) {
        return activity.findViewById(id);
    }

    @Override
    public Window getWindow2() {
        return this.activity.getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return this.activity.getWindowManager();
    }
}
