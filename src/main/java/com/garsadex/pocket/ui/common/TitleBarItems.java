package com.garsadex.pocket.ui.common;

/**
 * The marker between the left and the right items of a {@link TitleBar} item list.
 */
public class TitleBarItems {

    public static final Boolean SEPARATOR = TitleBar.LEFT_MARKER;

    private TitleBarItems() {
    }
}
