/*
 * Plain data holder for one file's name, path, size, status and Rect2 bounds; it has no behaviour.
 */
package com.garsadex.pocket.file.model;

public class FileRecord {
    /**
     * 文件名
     */
    public String name;

    /**
     * 文件路径
     */
    public String path;

    /**
     * 裁剪点
     */
    public Rect2 bounds;


    /**
     * 文件大小
     */
    public long size;

    /**
     * 状态
     */
    public int status;

}
