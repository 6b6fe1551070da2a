/*
 * Holds one lazily built image fetcher per manager instance. It keeps the application context
 * rather than the one passed in, so the loader does not hold on to a short-lived screen.
 */
package com.garsadex.pocket;

import android.content.Context;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;

/**
 * The application's shared thumbnail loader, made on first use.
 */
public class AppImageManager {

    private final Context context;
    private ImageWorker imageWorker;

    public AppImageManager(Context context) {
        // Falls back to the given context only when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that concurrent first calls build only one ImageWorker2; only its
     * imageFetcher is kept, and later calls return that same object.
     */
    public synchronized ImageWorker getImageWorker() {
        if (imageWorker == null) {
            imageWorker = new ImageWorker2(context).imageFetcher;
        }
        return imageWorker;
    }
}
