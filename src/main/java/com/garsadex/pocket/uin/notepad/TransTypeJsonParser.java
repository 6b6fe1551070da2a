/*
 * Holds a serializable picture record with a server key, size, dimensions, a flag and three local
 * paths. toNew converts it into the picture type of the same name in the notepad activity package
 * by copying every field across.
 */
package com.garsadex.pocket.uin.notepad;

import java.io.Serializable;

/**
 * [notepad]ui[dc]DC部分的转换工具类
 */
public class TransTypeJsonParser {
    public static class TransTypePicture implements Serializable {
        /** 添加默认序列化版本id */
        private static final long serialVersionUID = -3621135670197601187L;
        /**
         * 添加图片服务端返回的key
         */
        public String fileKey;
        /**
         * 添加图片大小
         */
        public long size = 0l;
        /**
         * 图片宽度
         */
        public int width = 0;
        /**
         * 图片高度
         */
        public int height = 0;
        /**
         * 和添加图片关联的文件地址,缩略图
         */
        public String cachedPath;
        /**
         * 0是给服务器的，1是上传前的临时标志
         */
        public int flag;
        /**
         * 给图片看大话用的
         */
        public String originalPath;
        /**
         * 给上传原图用的关联
         */
        public String thumbCachedPath;

        /**
         * Builds a new instance of the other package's picture class and assigns the fields one by
         * one; the String fields are shared by reference, not copied. A field added to this class
         * must also be assigned here, or it is lost in the conversion.
         */
        public com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture toNew() {
            com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture p = new com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture();
            p.fileKey = fileKey;
            p.size = size;
            p.width = width;
            p.height = height;
            p.cachedPath = cachedPath;
            p.flag = flag;
            p.cachedPath = cachedPath;
            p.thumbCachedPath = thumbCachedPath;
            p.originalPath = originalPath;
            return p;
        }
    }
}
