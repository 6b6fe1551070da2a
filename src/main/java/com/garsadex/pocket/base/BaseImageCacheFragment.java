/*
 * Fragment counterpart of the image-cache activity: onCreate builds an ImageWorker2 from the
 * hosting activity and keeps its fetcher and image size. onResume and onPause then unpause and
 * pause that fetcher.
 */
package com.garsadex.pocket.base;

import android.os.Bundle;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;

public class BaseImageCacheFragment extends BaseFragment {
    protected ImageWorker imageCache;
    protected ImageWorker2 imageCacheLoader;
    protected int imageCacheSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageCache();
    }

    public void initImageCache() {
        // Relies on getActivity(), so it must be called while the fragment is attached, as it is
        // in onCreate.
        imageCacheLoader = new ImageWorker2(this.getActivity());

        imageCacheSize = imageCacheLoader.imageSize;
        imageCache = imageCacheLoader.imageFetcher;
    }

    @Override
    public void onResume() {
        super.onResume();
        imageCache.setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        imageCache.setPaused(true);
    }
}
