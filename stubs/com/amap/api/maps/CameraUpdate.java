// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A change of camera, worked out against the map it is applied to. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(AMap map);
}
