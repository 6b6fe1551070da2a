package com.garsadex.pocket.login.activity;

/**
 * Keyboard state listeners for KeyboardListenLinearLayout whose hook is named onStateChanged.
 */
public final class KeyboardListener {

    private KeyboardListener() {
    }

    /** Passes each state code (-1 first layout, -3 shown, -2 hidden) on to onStateChanged. */
    public abstract static class OnKeyboardStateListener implements KeyboardLayout.OnKeyboardStateListener {

        @Override
        public void onKeyboardState(int state) {
            onStateChanged(state);
        }

        public abstract void onStateChanged(int state);
    }
}
