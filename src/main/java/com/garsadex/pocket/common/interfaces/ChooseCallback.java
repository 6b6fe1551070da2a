package com.garsadex.pocket.common.interfaces;

import android.support.v4.app.Fragment;

/**
 * Host of the chooser fragments: told when one of its fragments is created or attached, so that
 * it can keep a reference to it. Hosts override the hook under the name they use, each hook
 * handing the fragment on to the next until one is overridden.
 */
public interface ChooseCallback {

    default void onFragmentCreated(Fragment fragment) {
        onFragmentAttached(fragment);
    }

    default void onFragmentAttached(Fragment fragment) {
        setRecentlyFragment(fragment);
    }

    default void setRecentlyFragment(Fragment fragment) {
    }
}
