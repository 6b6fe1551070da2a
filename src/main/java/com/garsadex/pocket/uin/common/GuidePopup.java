/*
 * First-entry hint popup, behaving exactly as AlertPopup.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;

/** 引导提示：首次进入时的提示，表现同 AlertPopup。 */
public class GuidePopup extends AlertPopup {

    public GuidePopup(Activity activity) {
        super(activity);
    }
}
