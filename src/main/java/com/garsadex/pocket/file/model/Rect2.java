package com.garsadex.pocket.file.model;

/**
 * 矩形区域
 */
public class Rect2 {

    /**
     * These are edges, not a width and height.
     */
    public int left, top, right, bottom;

}
