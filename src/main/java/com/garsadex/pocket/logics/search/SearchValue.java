/*
 * Holds a search kind and value set once; SearchableItem.getSearchKeys later skips a null or empty
 * value.
 */
package com.garsadex.pocket.logics.search;

/**
 * A plain {@link SearchField}.
 */
public class SearchValue implements SearchField {

    private final int type;
    private final String value;

    public SearchValue(int type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }
}
