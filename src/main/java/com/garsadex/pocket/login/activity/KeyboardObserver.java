package com.garsadex.pocket.login.activity;

/**
 * Listener types for the keyboard state reported by KeyboardListenLinearLayout: -1 laid out the
 * first time, -3 keyboard shown, -2 keyboard hidden.
 */
public final class KeyboardObserver {

    private KeyboardObserver() {
    }

    /** Receives the state codes through onKeyboardState(int). */
    public interface KeyboardStateListener extends KeyboardLayout.OnKeyboardStateListener {
    }
}
