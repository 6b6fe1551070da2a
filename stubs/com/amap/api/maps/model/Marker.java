// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps.model;

public final class Marker {
    private static int nextId;

    private final OverlayHost host;
    private final String id;
    private MarkerOptions options;
    private Object object;
    private boolean infoWindowEnable = true;
    private boolean clickable = true;
    private boolean removed;

    /**
     * In the AMap SDK a marker comes from the map's addMarker call; this stub's public constructor
     * instead takes the host it reports to, and numbers its ids from one static counter shared by
     * every Marker, so the first two are Marker0 and Marker1.
     */
    public Marker(OverlayHost host, MarkerOptions options) {
        this.host = host;
        this.options = options;
        synchronized (Marker.class) {
            id = "Marker" + (nextId++);
        }
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        host.overlayChanged();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setTitle(String title) {
        options.title(title);
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setSnippet(String snippet) {
        options.snippet(snippet);
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        host.overlayChanged();
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
        host.overlayChanged();
    }

    public void setRotateAngle(float angle) {
        options.rotateAngle(angle);
        host.overlayChanged();
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
        host.overlayChanged();
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    /** Puts the marker above all others. */
    public void setToTop() {
        options.zIndex(Float.MAX_VALUE / 2);
        host.overlayChanged();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
        host.overlayChanged();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setMarkerOptions(MarkerOptions options) {
        if (options != null) {
            this.options = options;
            host.overlayChanged();
        }
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) {
            hideInfoWindow();
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void showInfoWindow() {
        if (!removed && infoWindowEnable) {
            host.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removeOverlay(this);
        }
    }

    public void destroy() {
        remove();
        object = null;
    }
}
