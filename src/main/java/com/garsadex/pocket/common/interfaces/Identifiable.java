package com.garsadex.pocket.common.interfaces;

/**
 * An entity with a server id used as its key in lists. Implementers override getId or getKey
 * (one of the two); the other answers the same.
 */
public interface Identifiable {

    default Long getId() {
        return getKey();
    }

    default Long getKey() {
        return getId();
    }
}
