package com.garsadex.pocket.common.util;

import com.garsadex.pocket.base.BaseFragmentActivity;

/**
 * Lets the user set the profile photo: offers taking a photo or picking one.
 */
public class UserPhotoHelper {

    public void show(BaseFragmentActivity activity) {
        new DialogUtils().showPhotoSelectDialog(activity);
    }
}
