package com.garsadex.pocket.bitmapfun;

import com.garsadex.pocket.IM.activity.ImJsonParser;

/**
 * What the image workers load: a picture label (a file hash, or the JSON of a file entity), what it
 * shows (a contact or group avatar, an image) and in which size, and how to draw it.
 */
public class PictureInfo {

    /** What the picture shows. */
    public enum Type {
        CONTACT, GROUP, IMAGE, IM_THUMB
    }

    /** Which version of the picture is fetched. */
    public enum ImageType {
        THUMB, ORIGINAL, CLOUD_COMPRESSION, HOME_PAGE_COMPRESSION
    }

    public Type type;
    public ImageType imageType;
    public String label;
    /** The parsed file entity when known; its fileKey names the file. */
    public ImJsonParser.FileHashEntity fileHashEntity;
    /** One of several thumbnails shown together (fetched in the smaller size). */
    public boolean multiImage;
    public boolean circle;
    public float alpha;
    public boolean isARGB8888;
    public boolean isToGray;
    /** Keep the downloaded original in the cache. */
    public boolean orginalImageCache;
    /** Show the failure picture when the original cannot be loaded. */
    public boolean showOriginalFailImage;
    public String watermark;
    public boolean hasWatermark;

    public PictureInfo(Type type, ImageType imageType, String label) {
        this.type = type;
        this.imageType = imageType;
        this.label = label;
    }

    public static PictureInfo newContactSmall(String label) {
        return new PictureInfo(Type.CONTACT, ImageType.THUMB, label);
    }

    public static PictureInfo newContactLarge(String label) {
        return new PictureInfo(Type.CONTACT, ImageType.ORIGINAL, label);
    }

    public static PictureInfo newGroupSmall(String label) {
        return new PictureInfo(Type.GROUP, ImageType.THUMB, label);
    }

    public static PictureInfo newImageSmall(String label, boolean multiImage) {
        PictureInfo info = new PictureInfo(Type.IMAGE, ImageType.THUMB, label);
        info.multiImage = multiImage;
        return info;
    }

    public static PictureInfo newImageLarge(String label) {
        return new PictureInfo(Type.IMAGE, ImageType.ORIGINAL, label);
    }

    public static PictureInfo newImageLarge(String label, boolean cacheOriginal) {
        PictureInfo info = newImageLarge(label);
        info.orginalImageCache = cacheOriginal;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PictureInfo)) return false;
        PictureInfo other = (PictureInfo) o;
        return type == other.type && imageType == other.imageType
                && (label == null ? other.label == null : label.equals(other.label));
    }

    @Override
    public int hashCode() {
        return ((type == null ? 0 : type.hashCode()) * 31 + (imageType == null ? 0 : imageType.hashCode())) * 31
                + (label == null ? 0 : label.hashCode());
    }

    @Override
    public String toString() {
        return "PictureInfo{" + type + "," + imageType + "," + label + "}";
    }
}
