/*
 * Base fragment that builds a LayoutInflater from the host activity in onCreate and keeps it for
 * subclasses.
 */
package com.garsadex.pocket.roster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.garsadex.pocket.base.BaseFragment;

public class BaseSearchBarFragment extends BaseFragment {
    /**
     * Null until onCreate has run, so subclasses can use it only from onCreate onward.
     */
    protected LayoutInflater inflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
    }
}
