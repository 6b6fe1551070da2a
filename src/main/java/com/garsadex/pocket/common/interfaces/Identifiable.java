package com.garsadex.pocket.common.interfaces;

/**
 * An entity with a server id used as its key in lists.
 */
public interface Identifiable {

    Long getId();
}
