package com.garsadex.pocket.exit;

import com.garsadex.pocket.cache.MemoryCache;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;

/**
 * Clean-up when the main screen goes: the in-memory caches and the contact chooser's pending
 * selections and callbacks, which must not outlive the screens that set them.
 */
public class ExitCleaner {

    public void clean() {
        MemoryCache.clear();
        ChooserParamHolder.clearAll();
    }
}
