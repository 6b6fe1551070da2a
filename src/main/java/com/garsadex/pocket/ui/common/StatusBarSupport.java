package com.garsadex.pocket.ui.common;

/**
 * Status bar tinting of screens.
 */
public class StatusBarSupport {

    private StatusBarSupport() {
    }

    /** Marks a screen whose status bar takes the colour of its title bar. */
    public interface Tintable {
    }
}
