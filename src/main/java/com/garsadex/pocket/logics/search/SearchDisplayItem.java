/*
 * Holds a display kind and text set once in the constructor and returned exactly as given, null
 * included.
 */
package com.garsadex.pocket.logics.search;

/**
 * A plain {@link SearchDisplay}.
 */
public class SearchDisplayItem implements SearchDisplay {

    private final int type;
    private final String text;

    public SearchDisplayItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getText() {
        return text;
    }
}
