// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/** Screen and map positions for one camera and map size, in Web Mercator with north up. */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float tileSize;

    Projection(CameraPosition camera, int width, int height, float tileSize) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.tileSize = tileSize;
    }

    /** World position at zoom 0, each axis in [0, 1). */
    static PointF toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude))));
        double x = (latLng.longitude + 180.0) / 360.0;
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new PointF((float) x, (float) y);
    }

    static LatLng fromWorld(double x, double y) {
        double lng = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    private double scale() {
        return tileSize * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        PointF p = toWorld(latLng);
        PointF c = toWorld(camera.target);
        double s = scale();
        return new Point((int) Math.round((p.x - c.x) * s + width / 2.0), (int) Math.round((p.y - c.y) * s + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        PointF c = toWorld(camera.target);
        double s = scale();
        return fromWorld(c.x + (point.x - width / 2.0) / s, c.y + (point.y - height / 2.0) / s);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Metres on the ground per screen pixel at the camera's latitude. */
    public float toMapLenWithWin(int pixels) {
        double metresPerPixel = Math.cos(Math.toRadians(camera.target.latitude)) * 2 * Math.PI * 6378137.0 / scale();
        return (float) (pixels * metresPerPixel);
    }
}
