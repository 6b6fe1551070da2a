/*
 * Loads a leg-work permission result for the current user through an AsyncLogic and hands it to a
 * registered callback. init must run before loadPermission, because it fills the user id that the
 * background task reads. The callback is read only when the result arrives, so it can be set after
 * the load has started.
 */
package com.garsadex.pocket.logics.legwork;

import android.content.Context;

import com.garsadex.pocket.ApplicationUtils;

import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.permission.load.LegWorkPermissionLoader;
import com.garsadex.pocket.legwork.permission.model.LegWorkPermissionResult;
import com.garsadex.pocket.logics.AsyncLogic;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

/**
 * 外勤权限 interactor loader
 * 
 * 
 */
public class LegWorkPermissionLogic extends BaseLogic {
    /**
     * Receives the result from the AsyncLogic result callback.
     */
    public interface PermissionCallback {
        void onPermissionLoaded(LegWorkPermissionResult result);
    }

    private AsyncLogic<LegWorkPermission.PermissionType, Void, LegWorkPermissionResult> loader;

    /**
     * Stays null until init runs; loadPermission passes whatever value it holds straight to the
     * loader.
     */
    private Long userId;

    private PermissionCallback callback;

    public LegWorkPermissionLogic(Context context, LogicListener listener) {
        super(context, listener);
        loader = new AsyncLogic<LegWorkPermission.PermissionType, Void, LegWorkPermissionResult>(context, listener);
    }

    @Override
    public BaseLogic configure() {
        return init();
    }

    public LegWorkPermissionLogic init() {
        super.configure();
        userId = ApplicationUtils.getServerId(); // the permissions looked up are the current user's
        return this;
    }

    public LegWorkPermissionLogic setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The type is the single task argument and is read back as params[0] in the background. The
     * logic data is null, and parallel goes to TaskParams unchanged. Returns this so calls can be
     * chained.
     */
    public LegWorkPermissionLogic loadPermission(LegWorkPermission.PermissionType type, boolean parallel) {
        loader.execute(new AsyncLogic.TaskParams(null, new AsyncLogic.BackgroundTask<LegWorkPermission.PermissionType, LegWorkPermissionResult>() {
            @Override
            public LegWorkPermissionResult doInBackground(Object logicData, LegWorkPermission.PermissionType... params) {
                return LegWorkPermissionLoader.loadPermission(userId, params[0]);
            }
        }, new AsyncLogic.ResultCallback<LegWorkPermissionResult>() {
            @Override
            public void onResult(Object logicData, LegWorkPermissionResult result) {
                // With no callback set, the loaded result is dropped.
                if(callback != null) {
                    callback.onPermissionLoaded(result);
                }
            }
        }, false, parallel), type);
        return this;
    }
}
