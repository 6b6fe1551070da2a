/*
 * Base for chooser fragments: builds a LayoutInflater from the host activity in onCreate, which
 * inflateSearchBar then uses. For that reason inflateSearchBar may only be called after onCreate
 * has run.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.procuratorate.R;

/**
 * 共通功能继承
 */
public abstract class BaseChooseFragment extends BaseImageCacheFragment {

    /* 搜索通用按钮视图  */
    private View searchBar;

    protected LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in the constructor because the activity is only available once
        // the fragment is attached.
        inflater = LayoutInflater.from(getActivity());
    }

    /*
    搜索bar生成方法
    */
    public View inflateSearchBar() {
        // Inflated without a parent, so the root view's layout params from the XML are not applied
        // until the caller adds it to a container. Each call replaces the stored searchBar.
        searchBar = inflater.inflate(R.layout.view_searchbar, null);
        return searchBar;
    }
}
