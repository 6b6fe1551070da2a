// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps;

import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right,
            final int top, final int bottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                CameraPosition c = map.getCameraPosition();
                PointF sw = Projection.toWorld(bounds.southwest);
                PointF ne = Projection.toWorld(bounds.northeast);
                double dx = Math.abs(ne.x - sw.x);
                double dy = Math.abs(sw.y - ne.y);
                double w = Math.max(1, map.getMapWidth() - left - right);
                double h = Math.max(1, map.getMapHeight() - top - bottom);
                float zoom = AMap.MAX_ZOOM;
                if (dx > 0 || dy > 0) {
                    double fit = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
                    zoom = (float) (Math.log(fit / map.getTileSize()) / Math.log(2));
                }
                // The box's centre, moved so the padding on each side is respected.
                double scale = map.getTileSize() * Math.pow(2, Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, zoom)));
                double cx = (sw.x + ne.x) / 2 + ((right - left) / 2.0) / scale;
                double cy = (sw.y + ne.y) / 2 + ((bottom - top) / 2.0) / scale;
                return new CameraPosition(Projection.fromWorld(cx, cy), zoom, c.tilt, c.bearing);
            }
        };
    }
}
