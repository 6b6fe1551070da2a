package com.garsadex.pocket.customer;

/**
 * A customer label row of the detail screen.
 */
public class CustomerDetailTagItem {

    /** Told of a long press on a label row's text. */
    public interface LongClickTagCallback {
        void onLongClickCallback(String text, int id);
    }
}
