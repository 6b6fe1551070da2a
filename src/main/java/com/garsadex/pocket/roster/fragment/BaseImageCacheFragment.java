/*
 * Fragment base that calls the subclass's setupImageCache during onCreate, after the search-bar
 * base has created its inflater.
 */
package com.garsadex.pocket.roster.fragment;

import android.os.Bundle;

public abstract class BaseImageCacheFragment extends BaseSearchBarFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImageCache();
    }

    /**
     * 初始化图像缓存部分
     */
    public abstract void setupImageCache();
}
