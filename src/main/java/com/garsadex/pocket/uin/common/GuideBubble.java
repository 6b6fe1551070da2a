/*
 * First-entry hint bubble, behaving exactly as AlertPopup.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;

/** 引导气泡：首次进入时的提示，表现同 AlertPopup。 */
public class GuideBubble extends AlertPopup {

    public GuideBubble(Activity activity) {
        super(activity);
    }
}
