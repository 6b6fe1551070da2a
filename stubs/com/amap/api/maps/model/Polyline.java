// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private static int nextId;

    private final OverlayHost host;
    private final String id;
    private final PolylineOptions options;
    private boolean removed;

    /**
     * In the AMap SDK a polyline comes from the map's addPolyline call; this stub's constructor
     * instead takes its host and keeps the given options object itself, which setPoints later
     * edits in place.
     */
    public Polyline(OverlayHost host, PolylineOptions options) {
        this.host = host;
        this.options = options;
        synchronized (Polyline.class) {
            id = "Polyline" + (nextId++);
        }
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(options.getPoints());
    }

    public void setPoints(List<LatLng> points) {
        options.getPoints().clear();
        options.getPoints().addAll(points);
        host.overlayChanged();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public void setWidth(float width) {
        options.width(width);
        host.overlayChanged();
    }

    public int getColor() {
        return options.getColor();
    }

    public void setColor(int color) {
        options.color(color);
        host.overlayChanged();
    }

    public void setCustomTexture(BitmapDescriptor texture) {
        options.setCustomTexture(texture);
        host.overlayChanged();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
        host.overlayChanged();
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
        host.overlayChanged();
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removeOverlay(this);
        }
    }
}
