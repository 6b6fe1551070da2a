package com.garsadex.pocket.bitmapfun;

/**
 * A local picture an {@link ImageLoader} can show: its file, a stable hash of the path (the cache
 * key) and its EXIF rotation in degrees.
 */
public interface ImageItem {

    String getPathHash();

    String getPath();

    String getFileName();

    int getOrientation();
}
