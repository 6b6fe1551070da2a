/*
 * Holds one location tag found in rich text: where it sits in the text, its coordinates and its
 * address, as built by the codec's GPS tag parsing.
 */
package com.garsadex.pocket.notify.richtext;

/**
 * 富文本中一个位置标签：在文本中的起止位置和经纬度、地址
 */
public class ImageSpanInfo {
    /**
     * Start is inclusive and end exclusive. Both are Matcher bounds in the string that was parsed.
     */
    private final int start;
    private final int end;
    private final double longitude;
    private final double latitude;
    private final String address;

    public ImageSpanInfo(int start, int end, double longitude, double latitude, String address) {
        this.start = start;
        this.end = end;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }
}
