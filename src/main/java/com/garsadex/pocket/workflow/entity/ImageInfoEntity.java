/*
 * Describes an image by file key, width, height, a flag and a size. Gson maps it from JSON, and it
 * is Serializable for Java serialization. convertToImPictureOrFile copies the five values into the
 * IM layer's picture type, and toString renders them as a JSON object.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.IM.activity.ImJsonParser;

import java.io.Serializable;

public class ImageInfoEntity implements Serializable {
    @SerializedName("fileKey")
    public String fileKey = "";
    @SerializedName("width")
    public int width = 0;
    @SerializedName("height")
    public int height = 0;
    @SerializedName("flag")
    public int flag = 0;
    @SerializedName("size")
    public long size = 0;

    public ImageInfoEntity(){

    }

    public ImageInfoEntity(String fileKey, int width, int height, int flag, long size) {
        this.fileKey = fileKey;
        this.width = width;
        this.height = height;
        this.flag = flag;
        this.size = size;
    }

    /**
     * Returns null for null input. Otherwise it returns a new object with the five fields copied
     * one by one.
     */
    public static ImJsonParser.ImPictureOrFile convertToImPictureOrFile(ImageInfoEntity entity) {
        if (entity == null) {
            return null;
        }
        ImJsonParser.ImPictureOrFile picture = new ImJsonParser.ImPictureOrFile();
        picture.fileKey = entity.fileKey;
        picture.width = entity.width;
        picture.height = entity.height;
        picture.flag = entity.flag;
        picture.size = entity.size;
        return picture;
    }

    @Override
    public String toString() {
        // A null fileKey is printed as an empty string. For height 100, width 200, fileKey "k",
        // size 5 and flag 0, the result is
        // {"height":100,"width":200,"fileKey":"k","size":5,"flag":0}.
        return String.format("{\"height\":%d,\"width\":%d,\"fileKey\":\"%s\",\"size\":%d,\"flag\":%d}", height, width, fileKey == null?"":fileKey,
                size, flag);
    }
}
