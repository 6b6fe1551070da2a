/*
 * Builds and configures an ImageFetcher for one of three cache kinds chosen by an int type. The
 * cache parameters and ImageCache instances come from the application's AppSession. The
 * constructor does all the work, and getImageFetcher and the two activity setters use the fetcher
 * afterwards. The fetcher stays null when the session has no cache params for the type.
 */
package com.garsadex.pocket.bitmapfun;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

public class ImageWorker2 {

    public ImageWorker imageFetcher;
    public int imageSize;

    public ImageWorker2(Context context) {
        // The one-argument form is the thumbnail case.
        this(context, true);
    }

    public ImageWorker2(Context context, boolean thumbNail) {
        if (thumbNail) {
            initImageWorker(context, 0);
        } else {
            initImageWorker(context, 2);
        }
    }

    public ImageWorker2(Context context, int type) {
        initImageWorker(context, type);
    }

    // type: 0 thumbnail, 1 compression, 2 original
    private void initImageWorker(Context context, int type) {
        // A fixed 144-pixel square target is used for every type.
        imageSize = 144;

        AppSession session = MoaApplication.getInstance2().getStorage();

        if (session.thumbCacheParams == null || session.originalCacheParams == null) {
            // If either params object is missing, initCaches is called, and it is expected to fill
            // both.
            session.initCaches();
        }

        ImageCache.CacheParams cacheParams = null;

        if (type == 0) {
            cacheParams = session.thumbCacheParams;
        } else if (type == 1) {
            // Compression shares the thumbnail parameters but gets its own loader below.
            cacheParams = session.thumbCacheParams;
        } else if (type == 2) {
            cacheParams = session.originalCacheParams;
        }

        // Any type other than 0, 1 or 2 also lands here, leaving imageFetcher null.
        if (cacheParams == null) {
            AppLogger.info("ImageWorkerUtils", "cacheParams is null");
        } else {
            // Memory cache takes a third of the app's memory class
            cacheParams.memCacheSize = 1024 * 1024 * DeviceUtils.getMemoryClass(context) / 3;
            // The ImageWorker takes care of loading images into our ImageView
            // children asynchronously
            imageFetcher = new ImageFetcher(context, imageSize);
            if (type == 2 || type == 1) {
                imageFetcher.setLoadingBitmap(DefaultBitmaps.getInstance().getImageBitmap(context.getResources()));
            } else {
                imageFetcher.setLoadingBitmap(DefaultBitmaps.getInstance().getImageBitmap(context.getResources()));
            }
            imageFetcher.setUseDefaultImages(true);
            imageFetcher.setImageFadeIn(false);
            ImageCache imageCache = null;
            if (type == 0) {
                imageCache = session.getThumbLoader();
            } else if (type == 1) {
                imageCache = session.getCompressionLoader();
            } else if (type == 2) {
                imageCache = session.getOriginalLoader();
            }
            // Without a cache the fetcher still exists, but no ImageCache is attached.
            if (imageCache == null) {
                AppLogger.info("ImageWorkerUtils", "ImageCache is null");
            } else {
                imageFetcher.setImageCache(imageCache);
            }
        }
    }

    public ImageWorker getImageFetcher() {
        return imageFetcher;
    }

    /**
     * Both setters need a constructed fetcher; this one swaps the loading image for the contact
     * placeholder.
     */
    public void setDefaultImageForActivity(FragmentActivity activity) {
        imageFetcher.setLoadingBitmap(DefaultBitmaps.getInstance().getContactBitmap(activity.getResources()));
    }

    public void setLoadingImageForActivity(FragmentActivity activity) {
        imageFetcher.setLoadingBitmap(DefaultBitmaps.getInstance().getImageBitmap(activity.getResources()));
    }
}
