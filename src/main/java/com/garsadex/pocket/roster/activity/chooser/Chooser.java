/*
 * Legacy entry point that only re-exports ChooserParams under the name Chooser.ChooserParams; its
 * constructor passes straight through.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;

/** 选人参数的旧入口。 */
public final class Chooser {

    private Chooser() {
    }

    public static class ChooserParams extends com.garsadex.pocket.roster.activity.chooser.ChooserParams {
        public ChooserParams(Activity activity, int type, String title) {
            super(activity, type, title);
        }
    }
}
