package com.garsadex.pocket.common.interfaces;

/**
 * Receives the item (group, contact...) picked in a chooser list.
 */
public interface ChooseCallback2 {

    void onObjectSelected(Object item);
}
