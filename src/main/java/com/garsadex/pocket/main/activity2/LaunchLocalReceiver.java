package com.garsadex.pocket.main.activity2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.cleanup.CacheCleaner;
import com.garsadex.pocket.main.fragment.AddressbookFragment;

/**
 * Local broadcasts for the main screen: a changed favourite list reloads the address book tab,
 * a cache-clear request after a sync clears the caches.
 */
class LaunchLocalReceiver extends BroadcastReceiver {
    private final LaunchActivity activity;

    LaunchLocalReceiver(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || activity.isFinishing()) {
            return;
        }
        String action = intent.getAction();
        if (BroadcastActions.COLLECTION_CHANGE_RECEIVER.equals(action)) {
            Object fragment = activity.getPagerAdapter().getFragment(1);
            if (fragment instanceof AddressbookFragment) {
                ((AddressbookFragment) fragment).reloadAsync();
            }
        } else if (BroadcastActions.DELETE_APP_CACHE.equals(action)) {
            new CacheCleaner().clean();
        }
    }
}
