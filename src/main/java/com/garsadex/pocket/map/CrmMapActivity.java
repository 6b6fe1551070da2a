/*
 * Base screen for CRM maps. Subclasses supply the layout, the map view id, extra views, a
 * preference key and the info views, while this class wires the AMap callbacks and forwards the
 * lifecycle to the map view. On create it sets a fixed zoom, may show a GPS hint, and starts
 * location; the first successful fix moves the camera to the user. Each time the camera stops, the
 * visible region is turned into corner points for loadBounds. showMarkers draws the data it is
 * given, and each marker carries its CrmMarkerVo so info windows and clicks can reach it.
 */
package com.garsadex.pocket.map;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.protobuf.PB_MapPostion;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * CRM 地图（客户分布、外勤分布）的基础界面：显示地图并定位到当前位置，镜头停止后按可见范围加载标记，
 * 点击标记显示子类提供的信息窗，点击信息窗交给子类处理。
 */
public abstract class CrmMapActivity extends BaseFragmentActivity implements AMap.OnCameraChangeListener,
        AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
    private static final float DEFAULT_ZOOM = 14f;

    protected MapView mapView;
    protected AMap aMap;
    protected ImageWorker imageCache;
    /** 当前位置，未定位到时为 null */
    protected LatLng center;
    private GarsadexLocationClient locationClient;
    /**
     * Set once the camera has been moved to a fix, so later location updates only refresh center
     * and don't pull the camera away.
     */
    private boolean movedToLocation;

    protected abstract int getLayoutId();

    protected abstract int getMapViewId();

    /** 初始化界面上的其它控件 */
    protected abstract void initViews();

    /** 记住“不再提示打开 GPS”的偏好键 */
    protected abstract String getPreferenceKey();

    /** 可见范围变化：左上角与右下角 */
    protected abstract void loadBounds(PB_MapPostion topLeft, PB_MapPostion bottomRight);

    protected abstract void onMarkerInfoClick(Marker marker);

    protected abstract View createInfoView(CrmMarkerVo marker);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        imageCache = new ImageWorker2(this).imageFetcher;
        mapView = (MapView) findViewById(getMapViewId());
        // The MapView must get onCreate with the saved state before getMap is used; resume, pause,
        // save and destroy are forwarded the same way below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnCameraChangeListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        // Sets the zoom before any fix arrives; moveToLocation later keeps whatever zoom the
        // camera has at that point.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
        initViews();
        promptGps();
        startLocation();
    }

    /** GPS 未开启时提示一次，用户选择跳过后不再提示 */
    private void promptGps() {
        final String key = getPreferenceKey();
        if (ActivityUtils.isGpsEnabled(this) || MoaApplication.getInstance2().getKvStore().getBoolean(key, false)) {
            return;
        }
        DialogUtils.showGpsHintDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under the subclass key; after that promptGps returns early even
                // while GPS stays off.
                MoaApplication.getInstance2().getKvStore().putBoolean(key, true);
            }
        });
    }

    private void startLocation() {
        locationClient = GarsadexLocationClient.getInstance(this);
        locationClient.setLocationListener(new GarsadexLocationClient.LocationListener() {
            @Override
            public void onLocationChanged(LocationPointInfo info) {
                // Ignores updates once the screen is finishing, and ignores failed fixes, so
                // center keeps the last good position.
                if (isFinishing() || info == null || !info.success) {
                    return;
                }
                center = new LatLng(info.latitude, info.longitude);
                if (!movedToLocation) {
                    movedToLocation = true;
                    moveToLocation();
                }
            }
        });
        locationClient.start(this);
    }

    /** 镜头移到当前位置；未定位到时重新定位 */
    protected void moveToLocation() {
        if (center != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, aMap.getCameraPosition().zoom));
        } else {
            // Clearing the flag lets the next successful fix move the camera, because center is
            // still null.
            movedToLocation = false;
            if (locationClient != null) {
                locationClient.start(this);
            }
        }
    }

    /** 清除原有标记并显示新的 */
    protected void showMarkers(List<?> markers) {
        // Removes what was drawn before adding the new set; a null list leaves the map empty.
        aMap.clear();
        if (markers == null) {
            return;
        }
        for (Object o : markers) {
            // Skips items that are not CrmMarkerVo or have no position, since a marker needs a
            // LatLng.
            if (!(o instanceof CrmMarkerVo) || ((CrmMarkerVo) o).position == null) {
                continue;
            }
            CrmMarkerVo vo = (CrmMarkerVo) o;
            Marker marker = aMap.addMarker(new MarkerOptions().position(vo.position).title(vo.title)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_tag)));
            // The attached object is how getInfoWindow and subclasses find the data behind a
            // clicked marker.
            marker.setObject(vo);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Converts the south-west and north-east bounds into corners: bounds from (30.0, 120.0) to
        // (30.2, 120.3) give top-left lat 30.2, lon 120.0 and bottom-right lat 30.0, lon 120.3.
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        PB_MapPostion topLeft = new PB_MapPostion();
        topLeft.lat = bounds.northeast.latitude;
        topLeft.lon = bounds.southwest.longitude;
        PB_MapPostion bottomRight = new PB_MapPostion();
        bottomRight.lat = bounds.southwest.latitude;
        bottomRight.lon = bounds.northeast.longitude;
        loadBounds(topLeft, bottomRight);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Object o = marker.getObject();
        // Markers without a CrmMarkerVo get null here and fall back to getInfoContents, which also
        // returns null.
        return o instanceof CrmMarkerVo ? createInfoView((CrmMarkerVo) o) : null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        onMarkerInfoClick(marker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // Detaches the listener before stopping, so no fix reaches this screen after it is
            // destroyed.
            locationClient.setLocationListener(null);
            locationClient.stop();
        }
        mapView.onDestroy();
    }
}
