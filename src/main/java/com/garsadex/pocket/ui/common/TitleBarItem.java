package com.garsadex.pocket.ui.common;

/**
 * The marker between the left and the right items of a {@link TitleBar} item list.
 */
public class TitleBarItem {

    public static final Boolean EMPTY = TitleBar.LEFT_MARKER;

    private TitleBarItem() {
    }
}
