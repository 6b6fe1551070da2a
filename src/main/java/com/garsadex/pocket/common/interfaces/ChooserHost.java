package com.garsadex.pocket.common.interfaces;

import android.support.v4.app.Fragment;

/**
 * Activity hosting chooser fragments; each fragment registers itself on creation so that the host
 * can pass the selection to it.
 */
public interface ChooserHost {

    void register(Fragment fragment);
}
