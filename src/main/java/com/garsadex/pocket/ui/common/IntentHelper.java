package com.garsadex.pocket.ui.common;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.EntrySource;

/**
 * Adds to an intent what the started screen needs to know about where it was opened from.
 */
public class IntentHelper {

    /** Extra naming the entry (EntrySource.Type) the user came through, when one is set. */
    public static final String EXTRA_ENTRY_SOURCE = "extra_entry_source";

    private IntentHelper() {
    }

    public static void attach(Activity from, Intent intent) {
        if (EntrySource.current != null) {
            intent.putExtra(EXTRA_ENTRY_SOURCE, EntrySource.current.name());
        }
    }
}
