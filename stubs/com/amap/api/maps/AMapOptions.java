// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Options a MapView is built with. */
public class AMapOptions {
    private CameraPosition camera;
    private boolean zoomControlsEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean compassEnabled;
    private boolean scaleControlsEnabled;
    private int logoPosition;

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public AMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public AMapOptions scrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        return this;
    }

    public AMapOptions zoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        return this;
    }

    public AMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }

    public AMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public AMapOptions scaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
        return this;
    }

    public AMapOptions logoPosition(int position) {
        logoPosition = position;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    void applyTo(UiSettings ui) {
        ui.setZoomControlsEnabled(zoomControlsEnabled);
        ui.setScrollGesturesEnabled(scrollGesturesEnabled);
        ui.setZoomGesturesEnabled(zoomGesturesEnabled);
        ui.setRotateGesturesEnabled(rotateGesturesEnabled);
        ui.setTiltGesturesEnabled(tiltGesturesEnabled);
        ui.setCompassEnabled(compassEnabled);
        ui.setScaleControlsEnabled(scaleControlsEnabled);
        ui.setLogoPosition(logoPosition);
    }
}
