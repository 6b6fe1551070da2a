/*
 * A fragment base that gives subclasses two image fetchers and pauses them whenever the fragment
 * is not resumed. Both fetchers are built in onCreate. onActivityCreated rebuilds them if either
 * is missing, so onResume and onPause find both set. The secondary fetcher comes from a worker
 * given the activity's default image; the primary comes from a plain worker.
 */
package com.garsadex.pocket.uin.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;

public class ImageCacheFragment extends BaseFragment {
    protected ImageWorker primaryFetcher;
    protected ImageWorker secondaryFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFetchers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (primaryFetcher == null || secondaryFetcher == null) initFetchers();
    }

    /**
     * Each call makes new workers and replaces both fetchers. It needs getActivity() to be
     * non-null, which holds once the fragment is attached, as it is by onCreate.
     */
    public void initFetchers() {
        ImageWorker2 i = new ImageWorker2(getActivity());
        i.setDefaultImageForActivity(getActivity());
        secondaryFetcher = i.getImageFetcher();
        primaryFetcher = new ImageWorker2(getActivity()).getImageFetcher();
    }

    @Override
    public void onResume() {
        super.onResume();
        primaryFetcher.setPaused(false);
        secondaryFetcher.setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        primaryFetcher.setPaused(true);
        secondaryFetcher.setPaused(true);
    }
}
