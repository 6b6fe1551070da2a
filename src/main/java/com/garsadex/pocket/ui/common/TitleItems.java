package com.garsadex.pocket.ui.common;

/**
 * Markers between the left and the right items of a {@link TitleBar} item list.
 */
public class TitleItems {

    public static final Boolean EMPTY = TitleBar.LEFT_MARKER;
    public static final Boolean NONE = TitleBar.LEFT_MARKER;
    public static final Boolean TITLE = TitleBar.LEFT_MARKER;

    private TitleItems() {
    }
}
