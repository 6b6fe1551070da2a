package com.garsadex.pocket.common.interfaces;

import android.support.v4.app.Fragment;

/**
 * Host of the chooser fragments: told when one of its fragments is created or attached, so that
 * it can keep a reference to it.
 */
public interface ChooseCallback {

    void onFragmentAttached(Fragment fragment);
}
