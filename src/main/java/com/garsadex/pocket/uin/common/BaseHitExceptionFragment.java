package com.garsadex.pocket.uin.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

/**
 * Fragment base that guards against the crash a fragment hits when the system restores it after
 * its host died: a restored fragment whose arguments can not be read, or whose saved state can not
 * be restored, is logged and dropped instead of taking the screen down. Subclasses read their
 * arguments in onCreate as usual; isUsable tells them whether the fragment is attached and usable.
 */
public abstract class BaseHitExceptionFragment extends Fragment {

    private static final String TAG = "BaseHitExceptionFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "restore failed: " + Log.getStackTraceString(e));
            super.onCreate(null);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        try {
            super.onViewStateRestored(savedInstanceState);
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "view state restore failed: " + Log.getStackTraceString(e));
        }
    }

    /** Whether the fragment is attached to a live activity, so its views and resources may be used. */
    public boolean isUsable() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }
}
