package com.garsadex.pocket.utils;

import java.util.HashMap;

/**
 * A hash map from keys to objects (e.g. pending load listeners by request key).
 */
public class ObjectMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;
}
