/*
 * Wraps the AMap MapView with fixed gesture settings, marker helpers and info windows. Each
 * constructor calls initMap, which (outside layout preview) hides the zoom buttons, keeps scroll
 * and zoom gestures, and turns off tilt and rotation. It also registers this view as both the
 * info-window adapter and the marker-click listener. showLocation keeps a single circle and a
 * single marker for the current position and reuses them on every call. showAddressMarker and
 * showIconMarker add a new marker on each call and attach the point object to it. Only
 * AddressPoint markers get a custom info window, and tapping either the marker or its window pans
 * the camera to it at the current zoom.
 */
package com.garsadex.pocket.map.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 *
 * 高德地图封装类
 */
public class BaseMapView extends MapView implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {

    /**
     * Created on the first showLocation call that asks for a radius. After that it is only moved
     * and resized, never removed here.
     */
    private Circle radiusCircle;
    /**
     * Created on the first showLocation call and only moved after that, so later markerRes values
     * are ignored.
     */
    private Marker locationMarker;

    /**
     * A value of 0 means not yet computed. It is filled lazily as 80% of the screen width; for
     * example, a 1080 px wide screen gives 864.
     */
    private int infoWindowWidth;

    public BaseMapView(Context context) {
        super(context);
        initMap();
    }

    public BaseMapView(Context context, AMapOptions options) {
        super(context, options);
        initMap();
    }

    public BaseMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap();
    }

    public BaseMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMap();
    }

    private void initMap() {
        // getMap() is not used in layout preview, so setup is skipped there.
        if (isInEditMode()) {
            return;
        }

        UiSettings aMapSettings = getMap().getUiSettings();

        // 隐藏缩放controls
        aMapSettings.setZoomControlsEnabled(false);

        aMapSettings.setScaleControlsEnabled(true);

        aMapSettings.setLogoPosition(2);

        aMapSettings.setScrollGesturesEnabled(true);
        aMapSettings.setZoomGesturesEnabled(true);

        //地图退化为2D，即倾斜地图拒绝斜视
        aMapSettings.setTiltGesturesEnabled(false);

        aMapSettings.setRotateGesturesEnabled(false);

        // With this view as adapter and click listener, every marker on this map goes through
        // createInfoView and onMarkerClick.
        getMap().setInfoWindowAdapter(this);
        getMap().setOnMarkerClickListener(this);
    }

    public void moveCamera(double lat, double lng, float zoom) {
        // Builds a CameraPosition of target, zoom, tilt 0 and bearing 0. moveCamera jumps to it,
        // while animateCamera below animates the same position.
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), zoom, 0, 0)));
    }

    public void animateCamera(double lat, double lng, float zoom) {
        getMap().animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), zoom, 0, 0)));
    }


    public void zoomToPoints(List<LocationPointInfo> points, boolean includeVisibleRegion) {
        // A null or empty list leaves the camera unchanged.
        if (!CollectionUtils.isNotEmpty(points)) {
            return;
        }

        try {
            LatLngBounds bounds = null;
            // With includeVisibleRegion, the bounds start from the current view and are only
            // extended, so the camera never zooms in. Otherwise the first two points set the min
            // and max per axis. For example, (30, 120) and (31, 119) give a south-west corner of
            // (30, 119) and a north-east corner of (31, 120). A single point without
            // includeVisibleRegion leaves bounds null, and nothing moves.
            if (includeVisibleRegion) {
                bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
            } else if (points.size() >= 2) {
                double swLat = points.get(0).latitude;
                double swLon = points.get(0).longitude;
                double neLat = points.get(1).latitude;
                double neLon = points.get(1).longitude;
                bounds = new LatLngBounds(new LatLng(swLat < neLat ? swLat : neLat, swLon < neLon ? swLon : neLon),
                        new LatLng(swLat > neLat ? swLat : neLat, swLon > neLon ? swLon : neLon));
            }
            if (bounds != null) {
                // Null entries are skipped. Each point outside the current bounds enlarges them to
                // include it.
                for (LocationPointInfo p : points) {
                    if (p != null) {
                        LatLng pt = new LatLng(p.latitude, p.longitude);
                        if (!bounds.contains(pt)) {
                            bounds = bounds.including(pt);
                        }
                    }
                }

                // The second argument adds a 200 px padding around the bounds.
                getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, so callers get no error signal.
            ex.printStackTrace();
        }
    }

    /**
     * locationPointInfo must be non-null, because its coordinates are read right away.
     */
    public void showLocation(LocationPointInfo locationPointInfo, boolean showLocationRadius, int markerRes) {
        LatLng point = new LatLng(locationPointInfo.latitude, locationPointInfo.longitude);
        //半径圆
        if (showLocationRadius) {
            // Only touched when showLocationRadius is true. A circle drawn earlier stays where it
            // was when a later call passes false.
            if (radiusCircle == null) {
                radiusCircle = getMap().addCircle(new CircleOptions()
                        // 位置
                        .center(point)
                        .radius(locationPointInfo.radius)
                        .fillColor(getContext().getResources().getColor(R.color.radius_circle_bg))
                        .strokeColor(getContext().getResources().getColor(R.color.radius_circle_stroke))
                        .strokeWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.radius_circle_stroke_width)));
            } else {
                radiusCircle.setCenter(point);
                radiusCircle.setRadius(locationPointInfo.radius);
            }
        }
        //定位的marker
        if (locationMarker == null) {
            // Anchored at its center and flat, so the icon sits centered on the point.
            locationMarker = getMap().addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .position(point)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                    this.getResources(), markerRes)))
                            .setFlat(true)
            );
        } else {
            locationMarker.setPosition(point);
        }

    }


    public void showAddressMarker(final AddressPoint addressPoint) {
        // Each call adds another marker, and nothing here removes earlier ones. Both the title and
        // the snippet are set to the address.
        Marker address = getMap().addMarker(new MarkerOptions()
                .position(new LatLng(addressPoint.latitude, addressPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        this.getResources(), addressPoint.iconRes)))
                .title(addressPoint.address)
                .snippet(addressPoint.address)
                .setInfoWindowOffset(0, -getContext().getResources().getDimensionPixelOffset(R.dimen.map_info_window_offset_y)));
        // The attached object is how createInfoView and onMarkerClick tell AddressPoint markers
        // apart from others.
        address.setObject(addressPoint);
        // Opening the window makes AMap call the adapter, which builds the view in createInfoView.
        address.showInfoWindow();
    }


    public void showIconMarker(final IconPoint iconPoint) {
        Marker iconMarker = getMap().addMarker(new MarkerOptions()
                .position(new LatLng(iconPoint.latitude, iconPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        this.getResources(), iconPoint.iconRes)))
                .setInfoWindowOffset(0, -getContext().getResources().getDimensionPixelOffset(R.dimen.map_info_window_offset_y)));
        iconMarker.setObject(iconPoint);
        // createInfoView returns null for IconPoint objects, so this marker gets no custom address
        // view.
        iconMarker.showInfoWindow();
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // Both adapter methods return the same view built by createInfoView.
        return createInfoView(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return createInfoView(marker);
    }

    @Nullable
    private View createInfoView(final Marker marker) {
        View infoView = null;
        // Only AddressPoint markers get a view; every other marker gets null.
        if (marker.getObject() != null && marker.getObject() instanceof AddressPoint) {
            final AddressPoint addressPoint = (AddressPoint) marker.getObject();

            infoView = LayoutInflater.from(getContext()).inflate(R.layout.layout_location_popup_address, null);
            TextView tvAddress = (TextView) infoView.findViewById(R.id.address);
            TextView tvAddrTitle = (TextView) infoView.findViewById(R.id.tv_addr_title);
            // The title row is made visible and filled only when a non-empty title exists.
            if (!TextUtils.isEmpty(addressPoint.title)) {
                tvAddrTitle.setVisibility(View.VISIBLE);
                tvAddrTitle.setText(addressPoint.title);
            }

            if (infoWindowWidth == 0) {
                infoWindowWidth = (int) (ActivityUtils.getScreenSize(MoaApplication.getInstance2().getApplicationContext()).x * 0.8);
            }

            ViewGroup.LayoutParams params = tvAddress.getLayoutParams();
            // The address and title are set to the same cached width so the popup keeps a fixed
            // width.
            params.width = infoWindowWidth;
            tvAddress.setLayoutParams(params);

            params = tvAddrTitle.getLayoutParams();
            params.width = infoWindowWidth;
            tvAddrTitle.setLayoutParams(params);

            tvAddress.setText(addressPoint.address);
            // Tapping the popup recenters on the marker and keeps the current zoom.
            infoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateCamera(
                            marker.getPosition().latitude,
                            marker.getPosition().longitude,
                            getMap().getCameraPosition().zoom);
                }
            });
        }

        return infoView;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true only for AddressPoint markers, which consumes the click. Other markers
        // return false and keep the map's default handling.
        boolean handled = false;
        if (marker.getObject() != null && marker.getObject() instanceof AddressPoint) {
            animateCamera(
                    marker.getPosition().latitude,
                    marker.getPosition().longitude,
                    getMap().getCameraPosition().zoom);
            handled = true;
        }

        return handled;
    }

    /**
     * Plain data for showAddressMarker. iconRes is a drawable resource decoded into the marker
     * bitmap, and title is optional.
     */
    public static class AddressPoint {
        public double latitude;
        public double longitude;
        public String address;
        public String title;
        public int iconRes;
    }

    public static class IconPoint {
        public double latitude;
        public double longitude;
        public int iconRes;
    }
}
