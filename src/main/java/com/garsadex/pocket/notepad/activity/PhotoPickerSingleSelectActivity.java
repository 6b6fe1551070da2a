package com.garsadex.pocket.notepad.activity;

import android.content.Intent;

/**
 * Picks one photo; with "extra_scale" set the picked photo is opened for cropping first.
 */
public class PhotoPickerSingleSelectActivity extends PhotoPickerActivity {

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        multiSelectMode = false;
        singleCropMode = intent.getBooleanExtra("extra_scale", false);
        return intent;
    }
}
