/*
 * Adapts the leg-work permission logic to other method names. setup() runs init() and returns this
 * for chaining. setListener() wraps the given callback in the parent's callback type, so each
 * onPermissionLoaded result reaches onFinished unchanged.
 */
package com.garsadex.pocket.logics.permission;

import android.content.Context;

import com.garsadex.pocket.legwork.permission.model.LegWorkPermissionResult;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.legwork.LegWorkPermissionLogic;

/**
 * {@link LegWorkPermissionLogic} under the names some logics use: setup(), setListener(),
 * and a callback with onFinished.
 */
public class PermissionLogic extends LegWorkPermissionLogic {

    public interface PermissionCallback {
        void onFinished(LegWorkPermissionResult result);
    }

    public PermissionLogic(Context context, LogicListener listener) {
        super(context, listener);
    }

    public PermissionLogic setup() {
        init();
        return this;
    }

    public PermissionLogic setListener(final PermissionCallback callback) {
        // A null callback is passed on as null instead of a wrapper, which clears the parent's
        // callback.
        setCallback(callback == null ? null : new LegWorkPermissionLogic.PermissionCallback() {
            @Override
            public void onPermissionLoaded(LegWorkPermissionResult result) {
                callback.onFinished(result);
            }
        });
        return this;
    }
}
