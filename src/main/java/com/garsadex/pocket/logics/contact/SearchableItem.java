package com.garsadex.pocket.logics.contact;

import java.util.List;

/**
 * A person-like entry with a name and the texts (numbers, addresses) it can be found or saved by.
 */
public interface SearchableItem {

    String getName();

    /** The values it is found by; empty when it has none. */
    List<String> getSearchKeys();
}
