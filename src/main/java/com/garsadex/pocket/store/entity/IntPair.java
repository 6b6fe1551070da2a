package com.garsadex.pocket.store.entity;

/**
 * 整型对
 */

public class IntPair {

    public int first;
    public int second;

    public IntPair(){}

    /**
     * 倒序，
     * @param second 第二个值，相反
     * @param first 第一个值，相反
     */
    public IntPair(int second , int first){
        this.first = first;
        this.second = second;
    }
}
