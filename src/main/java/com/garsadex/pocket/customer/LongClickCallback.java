package com.garsadex.pocket.customer;

/**
 * Told of a long press on a shown customer value; id 1 marks a phone number (which may also be
 * called or texted), 0 any other text.
 */
public interface LongClickCallback {
    void onLongClickCallback(String text, int id);
}
