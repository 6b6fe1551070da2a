/*
 * Builds one BitmapLoader per instance, first making sure the session's cache settings exist, then
 * picking the "http_original" or "thumbs" name and the matching session cache by the original
 * flag. Every loader gets the image placeholder, default images and no fade-in.
 */
package com.garsadex.pocket.bitmapfun;

import android.app.Activity;
import android.content.Context;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.image.BitmapLoader;

/**
 * Makes a {@link BitmapLoader} set up like {@link ImageWorker2}: the thumbnail cache and
 * placeholder by default, the original-size ones when asked.
 */
public class BitmapLoaderBuilder {

    private final BitmapLoader loader;

    public BitmapLoaderBuilder(Context context) {
        this(context, false);
    }

    public BitmapLoaderBuilder(Context context, boolean original) {
        AppSession session = MoaApplication.getInstance2().getStorage();
        // The caches are set up when either settings object is still missing.
        if (session.thumbCacheParams == null || session.originalCacheParams == null) {
            session.initCaches();
        }
        loader = new BitmapLoader(context, original ? "http_original" : "thumbs");
        DefaultBitmaps defaults = DefaultBitmaps.getInstance();
        loader.setLoadingBitmap(original ? defaults.getImageBitmap(context.getResources())
                : defaults.getImageBitmap(context.getResources()));
        loader.setUseDefaultImages(true);
        loader.setImageFadeIn(false);
        ImageCache cache = original ? session.getOriginalLoader() : session.getThumbLoader();
        // A null session cache is not passed on.
        if (cache != null) {
            loader.setImageCache(cache);
        }
    }

    public void setLoadingImageForActivity(Activity activity) {
        // build returns this same instance, so the new placeholder applies whether this is called
        // before or after build.
        loader.setLoadingBitmap(DefaultBitmaps.getInstance().getImageBitmap(activity.getResources()));
    }

    public BitmapLoader build() {
        return loader;
    }
}
