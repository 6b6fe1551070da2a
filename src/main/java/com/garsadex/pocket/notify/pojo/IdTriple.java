/*
 * Plain mutable holder for three long ids, with no behaviour of its own.
 */
package com.garsadex.pocket.notify.pojo;

public class IdTriple {
    public long idA;
    public long idB;
    public long idC;
}
