package com.garsadex.pocket.app.activity;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the app list: adds, moves and removals animate as usual, but a change (a new
 * badge count, a download state) redraws the cell in place without a cross-fade.
 */
public class AppItemAnimator extends DefaultItemAnimator {

    public AppItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
