/*
 * Int codes separating key data from value data; VALUE is CacheData's default.
 */
package com.garsadex.moacache.annotation;

/**
 * 标识缓存数据的类型
 */
public class DataType {

    public static final int KEY = 1;
    public static final int VALUE = 2;

}
