/*
 * Wraps an AMap map view with location tracking and marker drawing for the app's map screens.
 * Setup hides the zoom buttons, turns off rotate gestures and initialises the shared location
 * client. resumeLocation then registers this view as the listener, startTracking starts periodic
 * fixes, and pauseLocation or releaseLocation stop them. Each fix reaching onLocationChanged
 * updates the kept result, may recenter the camera once, and is passed on to one outside listener.
 * The showAddress family and the marker methods add icon and inflated-view markers, and
 * setMapRegion widens the visible area to cover the given points.
 */
package com.garsadex.pocket.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.garsadex.pocket.customer.activity.CustomerNearlyActivity;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 自定义的MapView
 */
public class GarsadexMapView extends MapView implements GarsadexLocationClient.LocationListener {
    /** 是否移动聚焦 */
    private boolean moving;
    private LatLng targetPosition;
    /**
     * centerTitle and center are remembered by showAddressDetailed so that showCurrentLocation can
     * redraw the address marker after it clears the map.
     */
    private String centerTitle;
    private LatLng center;
    /**
     * Stays true until the first moveTo, which then uses a fixed zoom instead of zoomLevel.
     */
    private boolean firstMove = true;
    /**
     * Holds the last zoom passed to moveCameraTo, not zoom changes made by gestures, and later
     * moveTo calls reuse it.
     */
    public float zoomLevel = 16;
    /** 定位监听 */
    private GarsadexLocationClient.LocationListener locationListener;
    /**
     * 定位
     */
    private GarsadexLocationClient locationClient;
    /**
     * Holds the newest successful fix by time, but any failed or null result replaces it outright.
     */
    private LocationPointInfo locationInfo;
    /**
     * Holds the position of the kept fix, and is redrawn as the location tag when
     * showAddressDetailed clears the map with keepLastMarker.
     */
    private LatLng lastLocation;

    /** 地图标记帮助类 */
    private MapMarkerHelper markerHelper;

    /**
     * Zero means not yet computed. Otherwise it holds three quarters of the screen width, worked
     * out on first use.
     */
    private int maxAddressWidth = 0;

    /**
     * Each constructor runs setup after the MapView constructor, so every way of creating the view
     * gets the same UI settings and location client.
     */
    public GarsadexMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public GarsadexMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public GarsadexMapView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Creates the marker helper, disables zoom buttons and rotate gestures, and initialises the
     * location client. It neither registers a listener nor starts fixes.
     */
    private void setup(Context context) {
        markerHelper = new MapMarkerHelper(context);
        getMap().getUiSettings().setZoomControlsEnabled(false);
        getMap().getUiSettings().setRotateGesturesEnabled(false);
        startLocation();
    }

    /**
     * Fetches the shared client through getInstance and runs init on it again. resumeLocation
     * calls this to restore the field after releaseLocation has nulled it.
     */
    private void startLocation() {
        // 获取地图的定位
        locationClient = GarsadexLocationClient.getInstance(getContext());
        locationClient.init(getContext());
    }

    /**
     * 恢复地图定位
     */
    public void resumeLocation() {
        startLocation();
        // The listener is registered here and not in setup, so fixes reach onLocationChanged only
        // between resumeLocation and releaseLocation.
        locationClient.setLocationListener(this);
    }

    /**
     * 释放地图定位图层，关闭定位
     */
    public void releaseLocation() {
        // Detaches the listener before stopping and then drops the reference. startTracking and
        // refreshLocation need resumeLocation first to restore the client.
        if (locationClient != null) {
            locationClient.setLocationListener(null);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * 设置位置更新监听者
     */
    public void setNotifyLocationListener(GarsadexLocationClient.LocationListener listener) {
        // Only one outside listener is kept: a new call replaces it, and null stops forwarding.
        this.locationListener = listener;
    }

    public void showAddress(LatLng latLng, String title) {
        showAddressWithTitle(latLng, title, null, false, false);
    }

    public void showAddressWithTitle(LatLng latLng, String title, String addressTitle,
            boolean isClear, boolean keepLastMarker) {
        showAddressDetailed(latLng, title, R.drawable.map_center_tag, addressTitle, isClear,
                keepLastMarker);
    }

    /**
     * Records the point and title as the center and optionally clears the map. It then adds two
     * markers at the same point: the resId icon centered on it and an inflated address bubble
     * above it. When isClear and keepLastMarker are both set and a fix is known, the location tag
     * is redrawn before the new markers go on.
     */
    public void showAddressDetailed(LatLng latLng, String title, int resId, String addressTite,
            boolean isClear, boolean keepLastMarker) {
        this.center = latLng;
        this.centerTitle = title;
        if (isClear) {
            getMap().clear();
            // 只有上一个Maker为GPS定位活动地址时才显示
            if (keepLastMarker && lastLocation != null) {
                showLocationTag(lastLocation);
            }
        }
        int iconWidth =
                getResources().getDimensionPixelSize(R.dimen.location_drawable_width);
        int iconHeight =
                getResources().getDimensionPixelSize(R.dimen.location_drawable_height);
        // The icon size comes from the location_drawable dimens and is handed to
        // BitmapUtils.decodeResource through the options' out fields.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = iconWidth;
        options.outHeight = iconHeight;
        Bitmap markerIcon = BitmapUtils.decodeResource(getResources(), resId, options);
        Marker iconMarker = getMap().addMarker(
                new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                        .anchor(0.5f, 0.5f).position(latLng));
        if (iconMarker != null) {
            iconMarker.showInfoWindow();
        }

        View view =
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_location_popup_address, null);
        TextView addressText = (TextView) view.findViewById(R.id.address);
        TextView titleText = (TextView) view.findViewById(R.id.tv_addr_title);
        // Computed once and reused, e.g. a screen 1080 px wide gives 1080 × 0.75 = 810 px.
        if (maxAddressWidth == 0) {
            maxAddressWidth = (int) (ActivityUtils.getScreenSize(
                    MoaApplication.getInstance2().getApplicationContext()).x * .75);
        }

        addressText.setMaxWidth(maxAddressWidth);
        addressText.setText(title);
        // A null or empty addressTite hides the title line, leaving only the address text.
        if (!TextUtils.isEmpty(addressTite)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(addressTite);
        } else {
            titleText.setVisibility(View.GONE);
        }
        // An anchor y of 1.5 puts the bubble's bottom edge half its own height above the point, so
        // it stays clear of the centered icon.
        Marker _addressMarker =
                getMap().addMarker(
                        new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view))
                                .anchor(0.5f, 1.5f).position(latLng));
        if (_addressMarker != null) {
            _addressMarker.showInfoWindow();
        }
    }

    public Marker addObjectMarker(LatLng position, int resId, Object info) {
        return addIconObjectMarker(position, resId, info);
    }

    /**
     * Adds a centered icon marker that carries info as its object and returns it, or null if the
     * map gave no marker. Unlike addIconMarkerWithInfo, it does not open the info window. It also
     * records the position in targetPosition.
     */
    public Marker addIconObjectMarker(LatLng position, int resId, Object info) {
        this.targetPosition = position;
        int iconWidth =
                getResources().getDimensionPixelSize(R.dimen.location_drawable_width);
        int iconHeight =
                getResources().getDimensionPixelSize(R.dimen.location_drawable_height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = iconWidth;
        options.outHeight = iconHeight;
        Bitmap markerIcon = FragmentUtils.decodeResource(getResources(), resId, options);
        Marker _targetMarker =
                getMap().addMarker(
                        new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                .anchor(0.5f, 0.5f).position(position));
        if (_targetMarker != null)
            _targetMarker.setObject(info);
        return _targetMarker;
    }

    /**
     * 添加文字标记
     */
    public Marker addTextMarker(LatLng pos, String title, Object info) {
        // Inflates a name bubble. The arrow image is shown or hidden from MarkerInfo.clickable
        // only when info is that type, and otherwise keeps the layout's own visibility.
        View view =
                LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_map_clickable_pop, null);
        TextView titleText = (TextView) view.findViewById(R.id.txt_name);
        titleText.setText(title);
        ImageView hasMore = (ImageView) view.findViewById(R.id.img_clickable);
        if (info instanceof CustomerNearlyActivity.MarkerInfo)
            hasMore.setVisibility(((CustomerNearlyActivity.MarkerInfo) info).clickable ? View.VISIBLE : View.GONE);
        // An anchor of (0.5, 1) puts the bubble's bottom center exactly on the point.
        Marker textMarker = getMap().addMarker(
                new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 1f)
                        .position(pos));
        if (textMarker != null)
            textMarker.setObject(info);
        return textMarker;
    }

    /**
     * Clears the map, draws the location tag at latLng, then redraws the center and title
     * remembered by the last showAddressDetailed.
     */
    public void showCurrentLocation(LatLng latLng) {
        Bitmap currentMarker =
                FragmentUtils.decodeResource(getResources(), R.drawable.icon_location_tag);
        getMap().clear();
        Marker locationMarker = getMap().addMarker(
                new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(currentMarker))
                        .anchor(0.5f, 0.5f).position(latLng));
        if (locationMarker != null)
            locationMarker.showInfoWindow();
        showAddress(center, centerTitle);
    }

    /**
     * Clears every marker and draws only the location tag. The parameter hides the center field,
     * which stays unchanged.
     */
    public void showLocationTag(LatLng center) {
        Bitmap currentMarker =
                FragmentUtils.decodeResource(getResources(), R.drawable.icon_location_tag);
        getMap().clear();
        Marker locationMarker = getMap().addMarker(
                new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(currentMarker))
                        .anchor(0.5f, 0.5f).position(center));
        if (locationMarker != null)
            locationMarker.showInfoWindow();
    }

    public void showTargetMarker(LatLng latLng) {
        addIconMarker(latLng, R.drawable.map_target);
    }

    public void showCustomerMarker(LatLng latLng) {
        addIconMarker(latLng, R.drawable.customer_location);
    }

    public void addIconMarker(LatLng latLng, int resId) {
        addIconMarkerWithInfo(latLng, resId, null);
    }

    /**
     * Adds a centered icon marker, attaches object and opens its info window. showTargetMarker and
     * showCustomerMarker reach it with fixed drawables and no object.
     */
    public void addIconMarkerWithInfo(LatLng latLng, int resId, Object object) {
        this.targetPosition = latLng;
        int iconWidth =
                getResources().getDimensionPixelSize(R.dimen.location_drawable_width);
        int iconHeight =
                getResources().getDimensionPixelSize(R.dimen.location_drawable_height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = iconWidth;
        options.outHeight = iconHeight;
        Bitmap markerIcon = FragmentUtils.decodeResource(getResources(), resId, options);
        Marker _targetMarker =
                getMap().addMarker(
                        new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                .anchor(0.5f, 0.5f).position(latLng));
        if (_targetMarker != null) {
            _targetMarker.setObject(object);
            _targetMarker.showInfoWindow();
        }
    }

    /**
     * 移动地图焦点到目标位置
     */
    public void moveTo(LatLng latLng, boolean animate) {
        // The first move of this view always zooms to 16, whatever zoomLevel holds.
        if (firstMove) {
            moveCameraTo(latLng, animate, 16);
            firstMove = false;
        } else {
            moveCameraTo(latLng, animate, zoomLevel);
        }
    }

    /**
     * Stores zoom into zoomLevel before moving, so the next moveTo keeps it. The camera has zero
     * tilt and bearing. With animate set, the move runs for 300 ms and the finish and cancel
     * callbacks do nothing.
     */
    public void moveCameraTo(LatLng latLng, boolean animate, float zoom) {
        AppLogger.debug("dev", "zoom=" + zoom);
        zoomLevel = zoom;
        if (animate)
            getMap().animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0, 0)),
                    300, new AMap.CancelableCallback() {// 动画结束或被终止回调

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        else
            getMap().moveCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0, 0)));

    }

    /**
     * Passing move = true makes the next successful fix recenter the map once. Fixes are then
     * requested every 5000 ms, and locationClient must be set by setup or resumeLocation.
     */
    public void startTracking(boolean move) {
        this.moving = move;
        locationClient.start(getContext());
        locationClient.setInterval(5000L);
    }

    /**
     * Stops fixes but keeps the client and the listener registration, unlike releaseLocation.
     */
    public void pauseLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onLocationChanged(LocationPointInfo location) {
        AppLogger.debug("dev",
                "new location, this.isMove" + moving + "; this.isFirstMove" + firstMove);
        if (location != null && location.success) {
            // An incoming fix that is not newer is not kept, but the older kept one is still
            // forwarded. E.g. times 100 then 90 keep 100.
            if (locationInfo == null || locationInfo.time < location.time)
                locationInfo = location;

            // Both values come from the kept fix, which may not be the incoming one.
            lastLocation = new LatLng(locationInfo.latitude, locationInfo.longitude);
            LatLng point = new LatLng(locationInfo.latitude, locationInfo.longitude);
            // mock mirrors the moving flag before it is cleared, so only the fix that triggers the
            // recenter carries true.
            locationInfo.mock = moving;
            if (moving) {
                moveTo(point, true);
                // Cleared so that each startTracking(true) moves the camera at most once.
                moving = false;
            }

            if (locationListener != null)
                locationListener.onLocationChanged(locationInfo);
        } else {
            // A null or failed result replaces the kept fix and is still forwarded. After a null,
            // the next success is kept whatever its time.
            locationInfo = location;
            if (locationListener != null)
                locationListener.onLocationChanged(locationInfo);
        }
    }

    /** 清除已记下的定位结果，下一次定位重新开始 */
    public void resetLocation() {
        locationInfo = null;
        lastLocation = null;
    }

    public void refreshLocation() {
        // Asks for a fix now and needs a non-null client.
        locationClient.requestLocation();
    }

    /**
     * 根据 标记点自动调节地图显示区域
     * 
     * @param arrLatLng 标记点集合
     */
    public void setMapRegion(LatLng... arrLatLng) {

        // Null or empty input leaves the camera where it is.
        if (arrLatLng == null || arrLatLng.length < 1) {
            return;
        }
        try {
            // Starts from the current visible region and only grows it to take in missing points,
            // so the view never zooms in. Null points are skipped.
            LatLngBounds bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
            for (LatLng p : arrLatLng) {

                if (p != null) {
                    if (!bounds.contains(p)) {
                        bounds = bounds.including(p);
                    }
                }
            }

            // Padding 0 fits the bounds edge to edge.
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

        } catch (Exception e) {
            // Any exception from the projection or the camera move is printed and swallowed.
            e.printStackTrace();

        }
    }

    /**
     * 根据 标记点自动调节地图显示区域
     * 
     * @param listLatLng 标记点集合
     */
    public void setMapRegion(List<LatLng> listLatLng) {
        // Same as the varargs form, but returns early unless CollectionUtils reports the list
        // non-empty.
        if (!CollectionUtils.isNotEmpty(listLatLng)) {
            return;
        }
        try {
            LatLngBounds bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
            for (LatLng p : listLatLng) {

                if (p != null) {
                    if (!bounds.contains(p)) {
                        bounds = bounds.including(p);
                    }
                }
            }

            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
