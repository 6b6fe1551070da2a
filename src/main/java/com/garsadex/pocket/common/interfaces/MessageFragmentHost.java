package com.garsadex.pocket.common.interfaces;

import android.support.v4.app.Fragment;

/**
 * Activity hosting the message list fragment, told when the fragment is created so that it can
 * hand it the messages.
 */
public interface MessageFragmentHost {

    void onFragmentCreated(Fragment fragment);
}
