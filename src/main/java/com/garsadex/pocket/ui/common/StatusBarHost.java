package com.garsadex.pocket.ui.common;

/**
 * A screen that may draw under an immersive status bar (see {@link TitleBar.StatusBarHost}).
 */
public interface StatusBarHost extends TitleBar.StatusBarHost {
}
