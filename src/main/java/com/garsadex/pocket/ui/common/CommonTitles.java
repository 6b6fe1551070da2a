package com.garsadex.pocket.ui.common;

/**
 * The marker between the left and the right items of a {@link TitleBar} item list.
 */
public class CommonTitles {

    public static final Boolean PLACEHOLDER = TitleBar.LEFT_MARKER;

    private CommonTitles() {
    }
}
