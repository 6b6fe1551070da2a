package com.garsadex.pocket.utils.validator;

import android.app.Activity;

/**
 * Checks a new password for the password screen of the activity.
 */
public class PwdValidator {

    private final Activity activity;

    public PwdValidator(Activity activity) {
        this.activity = activity;
    }
}
