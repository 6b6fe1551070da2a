// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps.model;

public final class Circle {
    private static int nextId;

    private final OverlayHost host;
    private final String id;
    private final CircleOptions options;
    private boolean removed;

    public Circle(OverlayHost host, CircleOptions options) {
        this.host = host;
        this.options = options;
        synchronized (Circle.class) {
            id = "Circle" + (nextId++);
        }
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public void setCenter(LatLng center) {
        options.center(center);
        host.overlayChanged();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public void setRadius(double radius) {
        options.radius(radius);
        host.overlayChanged();
    }

    public void setFillColor(int color) {
        options.fillColor(color);
        host.overlayChanged();
    }

    public void setStrokeColor(int color) {
        options.strokeColor(color);
        host.overlayChanged();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
        host.overlayChanged();
    }

    public CircleOptions getOptions() {
        return options;
    }

    /** Whether the point lies within the circle (great-circle distance to the centre). */
    public boolean contains(LatLng point) {
        LatLng c = options.getCenter();
        if (c == null || point == null) {
            return false;
        }
        double r = 6378137.0;
        double dLat = Math.toRadians(point.latitude - c.latitude);
        double dLng = Math.toRadians(point.longitude - c.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(c.latitude))
                * Math.cos(Math.toRadians(point.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a))) <= options.getRadius();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removeOverlay(this);
        }
    }
}
