package com.garsadex.pocket.uin.common;

import android.view.Window;
import android.view.WindowManager;

/**
 * Gives out the window of a screen and its window manager.
 */
public interface WindowHost {
    Window getWindow2();

    WindowManager getWindowManager2();
}
