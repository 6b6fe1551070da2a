package com.garsadex.moacache.annotation;

/**
 * 取数据时的标识
 */
public class DataIndex {

    // 取 target method 的返回数据
    public static final int RETURN = -1;

}
