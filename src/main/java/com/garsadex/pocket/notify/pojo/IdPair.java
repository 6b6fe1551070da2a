/*
 * Plain mutable holder for two long ids, with no behaviour of its own.
 */
package com.garsadex.pocket.notify.pojo;

public class IdPair {
    public long first;
    public long second;
}
