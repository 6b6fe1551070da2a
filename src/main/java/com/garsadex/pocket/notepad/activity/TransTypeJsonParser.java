/*
 * Holds the Serializable types that picture, text and location attachments are turned into and
 * read back from. TransTypePicture is usually filled by fromCompResult from a compressed image,
 * then carried in a note's picture lists and as attachment JSON. TransTypeText and
 * TransTypeLocation keep their data in private fields that are reached only through getters and
 * setters. Gson reads and writes fields directly, so field names are the JSON keys.
 */
package com.garsadex.pocket.notepad.activity;

import com.garsadex.pocket.utils.BitmapUtils;

import java.io.Serializable;

/**
 * JSON payloads of the custom attachments (picture, text, location), written and read with Gson.
 */
public class TransTypeJsonParser {

    /** A picture attachment. */
    public static class TransTypePicture implements Serializable {
        /**
         * A fixed id keeps Java-serialized pictures readable as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = -3621135670197601187L;
        /** key the file server gave the picture */
        public String fileKey;
        /**
         * Size and dimensions start at 0, so a picture built without size data reads as 0 by 0
         * with size 0.
         */
        public long size = 0L;
        public int width = 0;
        public int height = 0;
        /** local file of the (compressed) picture */
        public String cachedPath;
        /** 0: for the server; 1: original picture to upload */
        public int flag;
        /** for viewing the picture large */
        public String originalPath;
        /** link for uploading the original */
        public String thumbCachedPath;
        public String name;
        public String watermark;

        /** Builds a picture from a compressed file: key = hash, size, width/height, cached path, name. */
        public static TransTypePicture fromCompResult(BitmapUtils.CompResult cr) {
            // Copies only the key, file size, dimensions, path and name; flag, originalPath,
            // thumbCachedPath and watermark stay at their defaults (0 or null).
            TransTypePicture p = new TransTypePicture();
            p.fileKey = cr.hash;
            p.size = cr.fileSize;
            // When the result carries no size, width and height stay 0 instead of causing a null
            // dereference.
            if (cr.size != null) {
                p.width = cr.size.width;
                p.height = cr.size.height;
            }
            // A result without a file leaves cachedPath null, so readers must allow for a picture
            // with no local file.
            p.cachedPath = cr.file == null ? null : cr.file.getAbsolutePath();
            p.name = cr.fileName;
            return p;
        }

        public String getFileKey() { return fileKey; }
        public void setFileKey(String fileKey) { this.fileKey = fileKey; }
        public long getSize() { return size; }
        public void setSize(long size) { this.size = size; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
        public String getCachedPath() { return cachedPath; }
        public void setCachedPath(String cachedPath) { this.cachedPath = cachedPath; }
        public int getFlag() { return flag; }
        public void setFlag(int flag) { this.flag = flag; }
        public String getOriginalPath() { return originalPath; }
        public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }
        public String getThumbCachedPath() { return thumbCachedPath; }
        public void setThumbCachedPath(String thumbCachedPath) { this.thumbCachedPath = thumbCachedPath; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        /**
         * Covers only the key, size, dimensions, cached path and flag; originalPath,
         * thumbCachedPath, name and watermark are left out of the text.
         */
        @Override
        public String toString() {
            return "TransTypePicture [fileKey=" + fileKey + ", size=" + size + ", width=" + width
                    + ", height=" + height + ", cachedPath=" + cachedPath + ", flag=" + flag + "]";
        }
    }

    /** A text attachment. */
    public static class TransTypeText implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Private, so code reaches it only through getText and setText, while Gson reads it by
         * reflection.
         */
        private String text;

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }

    /** A location attachment; coordinates kept as decimal strings. */
    public static class TransTypeLocation implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Kept as strings, so values pass through unchanged and are never parsed as numbers here.
         */
        private String longitude;
        private String latitude;
        private String address;

        public String getLongitude() { return longitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
        public String getLatitude() { return latitude; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
    }
}
