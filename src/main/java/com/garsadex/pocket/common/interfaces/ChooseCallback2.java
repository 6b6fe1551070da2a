package com.garsadex.pocket.common.interfaces;

/**
 * Receives the item (group, contact...) picked in a chooser list. The lists call onChoose or
 * onItemSelected; hosts override the hook under the name they use, each hook handing the item on
 * to the next until one is overridden.
 */
public interface ChooseCallback2 {

    default void onItemSelected(Object item) {
        onItemChosen(item);
    }

    default void onItemChosen(Object item) {
        onObjectSelected(item);
    }

    default void onObjectSelected(Object item) {
        onConfirmSelection(item);
    }

    default void onConfirmSelection(Object item) {
    }
}
