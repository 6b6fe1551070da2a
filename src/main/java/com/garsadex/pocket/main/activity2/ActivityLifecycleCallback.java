/*
 * Callback pair a page implements to learn when it is shown or hidden.
 */
package com.garsadex.pocket.main.activity2;

public interface ActivityLifecycleCallback {
    void onPageShown();

    void onPageHidden();
}
