/*
 * Gives a screen thumbnails of local pictures: a request first checks the memory cache, and on a
 * miss queues a decode on the pool, caches the result and hands it to the listener on the UI
 * thread. Pool threads and callers share one LruCache, keyed by the item's path hash or, lacking
 * one, its path. Once release shuts the pool down, calls return only a cached bitmap or null.
 */
package com.garsadex.pocket.bitmapfun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link ImageLoader} of a screen: decodes thumbnails on two background threads, keeps them in a
 * memory cache of an eighth of the heap, and reports to the screen's UI thread while it is open.
 */
public class ActivityImageLoader implements ImageLoader {

    private static final int THUMB_SIZE = 200;

    private final Activity activity;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> cache;

    public ActivityImageLoader(Activity activity) {
        this.activity = activity;
        // Cache budget in kilobytes, an eighth of the heap limit: a 64 MB heap gives 65536 / 8 =
        // 8192 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are measured in kilobytes to match the budget; a 200 x 200 ARGB_8888
                // bitmap has 800-byte rows, so 800 * 200 / 1024 = 156 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    private static String keyOf(ImageItem item) {
        return item.getPathHash() != null ? item.getPathHash() : item.getPath();
    }

    @Override
    public Bitmap getCachedBitmap(ImageItem item) {
        if (item == null || keyOf(item) == null) {
            return null;
        }
        Bitmap b = cache.get(keyOf(item));
        // A recycled bitmap cannot be drawn, so it counts as a miss.
        return b != null && !b.isRecycled() ? b : null;
    }

    @Override
    public Bitmap loadBitmap(final ImageItem item, final CancelChecker checker, final ImageLoadListener listener) {
        Bitmap cached = getCachedBitmap(item);
        // A hit, a null item or a shut-down pool returns at once without queuing work.
        if (cached != null || item == null || executor.isShutdown()) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The checker is asked only here, before decoding; a request cancelled later still
                // finishes and reports.
                if (checker != null && checker.isCancelled()) {
                    return;
                }
                final Bitmap bitmap = decode(item);
                if (bitmap != null && keyOf(item) != null) {
                    // Cached before the finishing check, so a thumbnail decoded while the screen
                    // closes is still kept.
                    cache.put(keyOf(item), bitmap);
                }
                if (listener == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            listener.onResult(bitmap, item);
                        } else {
                            listener.onError(item);
                        }
                    }
                });
            }
        });
        // Null tells the caller the result comes later through the listener.
        return null;
    }

    private static Bitmap decode(ImageItem item) {
        Bitmap b;
        try {
            b = BaseImageFetcher.decodeSampledBitmapWithSize(item.getPath(), THUMB_SIZE, THUMB_SIZE, 2, false);
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null, which the listener receives as onError.
            return null;
        }
        if (b != null && item.getOrientation() != 0) {
            Matrix m = new Matrix();
            m.postRotate(item.getOrientation());
            Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            // createBitmap can hand back its source, and recycling it then would destroy the
            // bitmap being returned.
            if (rotated != b) {
                b.recycle();
            }
            b = rotated;
        }
        return b;
    }

    @Override
    public void release() {
        // Interrupts running decodes and drops queued ones.
        executor.shutdownNow();
        cache.evictAll();
    }
}
