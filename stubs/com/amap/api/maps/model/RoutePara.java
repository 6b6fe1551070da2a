// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps.model;

/** The start and end of a route handed to the AMap app. */
public class RoutePara {
    private LatLng startPoint;
    private LatLng endPoint;
    private String startName;
    private String endName;
    private int drivingRouteStyle;
    private int transitRouteStyle;

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public int getDrivingRouteStyle() {
        return drivingRouteStyle;
    }

    public void setDrivingRouteStyle(int style) {
        drivingRouteStyle = style;
    }

    public int getTransitRouteStyle() {
        return transitRouteStyle;
    }

    public void setTransitRouteStyle(int style) {
        transitRouteStyle = style;
    }
}
