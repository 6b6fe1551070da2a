/*
 * Abstract image-cache activity base. Subclasses must implement the LoaderManager callbacks that
 * create and receive LoaderResult<T> values, while onCreate only calls the parent.
 */
package com.garsadex.pocket.common.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.loader.LoaderResult;

public abstract class BaseLoaderActivity<R, T> extends BaseImageCacheActivity implements LoaderManager.LoaderCallbacks<LoaderResult<T>> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
