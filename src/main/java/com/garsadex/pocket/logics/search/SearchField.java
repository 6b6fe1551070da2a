package com.garsadex.pocket.logics.search;

/**
 * A value an item is searched by, with its kind (e.g. 0 mobile, 1 phone).
 */
public interface SearchField {

    int getType();

    String getValue();
}
