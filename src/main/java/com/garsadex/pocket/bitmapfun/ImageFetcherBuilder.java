package com.garsadex.pocket.bitmapfun;

import android.content.Context;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

/**
 * Makes an {@link ImageFetcher} for thumbnails, set up as {@link ImageWorker2} sets up its thumbnail
 * worker (144 px, the session's thumbnail cache, the thumbnail placeholder, no fade-in).
 */
public class ImageFetcherBuilder {

    private static final int IMAGE_SIZE = 144;

    public final ImageFetcher imageFetcher;

    public ImageFetcherBuilder(Context context) {
        imageFetcher = create(context);
    }

    public ImageFetcher build() {
        return imageFetcher;
    }

    private static ImageFetcher create(Context context) {
        AppSession session = MoaApplication.getInstance2().getStorage();
        if (session.thumbCacheParams == null || session.originalCacheParams == null) {
            session.initCaches();
        }
        ImageFetcher f = new ImageFetcher(context, IMAGE_SIZE);
        f.setLoadingBitmap(DefaultBitmaps.getInstance().getImageBitmap(context.getResources()));
        f.setUseDefaultImages(true);
        f.setImageFadeIn(false);
        ImageCache cache = session.getThumbLoader();
        if (cache == null) {
            AppLogger.info("ImageFetcherBuilder", "ImageCache is null");
        } else {
            f.setImageCache(cache);
        }
        return f;
    }
}
