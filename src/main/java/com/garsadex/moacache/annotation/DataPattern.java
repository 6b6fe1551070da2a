/*
 * Int codes for cache data operations; DELETE and UPDATE share FuntPattern's values.
 */
package com.garsadex.moacache.annotation;

/**
 *
 * 标识缓存数据 的操作方式
 *
 */

public class DataPattern {

    public static final int DELETE = 2;
    public static final int UPDATE = 3;
    public static final int INSERT_OR_UPDATE = 4;

}
