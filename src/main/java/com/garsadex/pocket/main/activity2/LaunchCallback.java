package com.garsadex.pocket.main.activity2;

/**
 * Set on LaunchActivity by the tab fragment in front; the activity asks it first when back is
 * pressed.
 */
public interface LaunchCallback {

    /** @return true when the fragment consumed the back key; by default it does not. */
    default boolean handleBackKey() {
        return false;
    }
}
