package com.garsadex.pocket.bitmapfun;

import android.graphics.Bitmap;

/**
 * Loads thumbnails of local pictures off the UI thread and keeps them in memory.
 */
public interface ImageLoader {

    /** Asked before the work starts; true drops the request. */
    interface CancelChecker {
        boolean isCancelled();
    }

    /** The thumbnail when already in memory, else null. */
    Bitmap getCachedBitmap(ImageItem item);

    /**
     * The thumbnail at once when in memory; otherwise null, and the listener later gets
     * onResult(bitmap, item) or onError(item) on the UI thread.
     */
    Bitmap loadBitmap(ImageItem item, CancelChecker checker, ImageLoadListener listener);

    /** Stops pending work and frees the kept thumbnails. */
    void release();
}
