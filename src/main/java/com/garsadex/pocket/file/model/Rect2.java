package com.garsadex.pocket.file.model;

/**
 * 矩形区域
 */
public class Rect2 {

    /**
     * Offset (x, y) and size (w, h) of the area, as the request's image offset takes them.
     */
    public int x, y, w, h;

}
