package com.garsadex.pocket.subscribe;

import android.app.Activity;

import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.log.AppLogger;

import java.util.Map;

/**
 * Opens the subscribe behind a public account contact.
 */
public class SubscribeHelper {

    /**
     * pid is the public account's contact id; ImConfig maps each subscribe id to that contact.
     */
    public void openSubscribeByContact(Activity activity, long pid) {
        for (Map.Entry<Long, Long> entry : ImConfig.typeToServerId.entrySet()) {
            if (entry.getValue() != null && entry.getValue() == pid) {
                SubscribeIntentManager.openSubscribeDetail(activity, entry.getKey());
                return;
            }
        }
        AppLogger.warn("SubscribeHelper", "no subscribe for public account " + pid);
    }
}
