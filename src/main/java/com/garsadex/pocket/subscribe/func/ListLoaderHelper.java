/*
 * Generic base for loader callbacks that keeps the list-loading activity it was built with.
 * createLoader returns null and onLoadFinished does nothing, so both are left to overrides.
 */
package com.garsadex.pocket.subscribe.func;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.cda.NewlyActivityCallbacks;

public class ListLoaderHelper<T> extends NewlyActivityCallbacks{

    public BaseListLoaderActivity activity;

    public ListLoaderHelper(BaseListLoaderActivity activity) {
        this.activity = activity;
    }

    public Loader<T> createLoader(int id, Bundle args) {
        return null;
    }

    public void onLoadFinished(Loader<T> loader, T back) {
    }

}
