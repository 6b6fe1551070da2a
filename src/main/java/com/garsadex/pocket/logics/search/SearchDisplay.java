package com.garsadex.pocket.logics.search;

/**
 * A further text shown with an item (e.g. 1 e-mail), with its kind.
 */
public interface SearchDisplay {

    int getType();

    String getText();
}
