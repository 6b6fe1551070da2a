/*
 * Int codes for query, delete and update operations on a target.
 */
package com.garsadex.moacache.annotation;

/**
 *
 * target的操作，类似于SQL操作指令
 *
 */

public class FuntPattern {

    public static final int QUERY = 1;
    public static final int DELETE = 2;
    public static final int UPDATE = 3;

}
