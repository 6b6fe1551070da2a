/*
 * Wraps a map in a frame layout that adds a locate button, an optional center picker showing a
 * reverse-geocoded address, and an optional bottom choose button, all driven by the
 * PocketMapViewOptions passed to init. The host must forward init, onResume, onPause, onDestroy
 * and onSaveInstanceState, and init must run first because nearly every method reads options. Once
 * the map reports loaded, the camera is placed from the options and location updates start. Each
 * camera stop stores the zoom and, with the picker on, resolves the center address. Fixes, camera
 * moves and resolved addresses go to the optional listeners, and the choose button reports either
 * the picked center or a bare click.
 */
package com.garsadex.pocket.map.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.procuratorate.R;

import java.util.Arrays;
import java.util.List;

/**
 * 基础地图控件，可添加PocketMapViewOptions进行初始化<br>
 */
public class InsMapView extends FrameLayout implements View.OnClickListener,
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, GarsadexLocationClient.LocationListener {

    /**
     * Null until init is called. After that its zoomLevel field is rewritten on every camera stop,
     * so this shared object tracks the zoom the user settled on.
     */
    private PocketMapViewOptions options;
    /**
     * Stays null in the layout editor, where initView skips map setup.
     */
    private BaseMapView mapView;

    private Button chooseButton;
    private View locateButton, rootView;
    private TextView addressTitleView, addressView;
    private ImageView operationIcon;

    private GarsadexLocationClient locationClient;

    /**
     * lastedLocation holds the latest successful fix and is seeded from the stored last location
     * in init. centerPickerLocation holds the resolved address of the current map center and is
     * null while a lookup runs or after one fails.
     */
    private LocationPointInfo lastedLocation, centerPickerLocation;
    /**
     * Center of the camera after the latest move; geocode results are matched against it so that
     * answers for older positions are dropped.
     */
    private LatLonPoint centerPoint;
    /**
     * Set once by onMapLoaded. Until then onResume does not start locating, so the first start is
     * left to onMapLoaded.
     */
    private boolean mapLoaded = false;
    /**
     * One-shot flag: the next successful fix animates the camera to it and clears the flag, while
     * failed fixes leave it set.
     */
    private boolean pendingMoveToLocation;

    //================================Listener==========================================
    //地图载入完毕监听
    private MapLoadedListener mapLoadedListener;
    //地图定位后监听
    private LocationChangeListener locationListener;
    //地图相机监听
    private CameraChangeListener cameraListener;
    //地图移动后获取地址监听
    private CenterPickerListener centerPickerListener;

    interface MapLoadedListener {
        void onMapReady();
    }

    interface LocationChangeListener {
        void onLocationFound();

        void onLocationFailed(int status, String errorMessage);
    }

    interface CameraChangeListener {
        void onCameraMove(CameraPosition position);

        void onCameraMoveFinish(CameraPosition position);
    }

    interface CenterPickerListener {
        void onAddressPicked(String address, String city, String district);

        void onAddressError(int status, String message);
    }

    interface ChooseListener {
        void onChooseClicked();

        void onLocationPicked(LocationPointInfo point);
    }

    /** 只关心选中位置的监听：点击按钮而还没有选中点时不做事 */
    public interface OnLocationPickListener extends ChooseListener {
        /**
         * With onChooseClicked given an empty body here, onLocationPicked is the only abstract
         * method left, so the interface can be implemented with a lambda.
         */
        @Override
        default void onChooseClicked() {
        }
    }


    public InsMapView(Context context) {
        super(context);
        initView();
    }

    public InsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InsMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true returns this layout itself as rootView, so the lookups
        // below search its new children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_map_view, this, true);
        locateButton = rootView.findViewById(R.id.map_location);
        chooseButton = (Button) rootView.findViewById(R.id.btn_choose);

        // The editor preview has no location service or live map, so the client and the map
        // listeners are wired only at run time.
        if (!isInEditMode()) {
            locationClient = GarsadexLocationClient.getInstance(getContext());
            mapView = (BaseMapView) rootView.findViewById(R.id.map_view);
            mapView.getMap().setOnCameraChangeListener(this);
            mapView.getMap().setOnMapLoadedListener(this);
        }
    }

    /**
     * 初始化地图参数
     *
     * @param savedInstanceState 地图初始化参数
     * @param options            地图所需参数
     */
    public void init(Bundle savedInstanceState, @NonNull PocketMapViewOptions options) {
        // The map gets onCreate before any other lifecycle call. Options must be non-null, or an
        // IllegalArgumentException follows this step.
        mapView.onCreate(savedInstanceState);
        this.options = options;
        if (this.options == null) {
            throw new IllegalArgumentException("pocketMapViewOptions can not be null!!!");
        }

        //地图定位按钮定位
        if (this.options.showLocateButton) {
            //显示上次地图定位所在位置
            LocationPointInfo lastLocation = LocationUtils.getLastLocation();
            // A stored point is drawn only when both coordinates are positive; otherwise it is
            // ignored and lastedLocation stays null.
            if (lastLocation.latitude > 0 && lastLocation.longitude > 0) {
                lastedLocation = lastLocation;
                drawLocation(lastLocation);
            }

            locateButton.setVisibility(View.VISIBLE);
            locateButton.setOnClickListener(this);
        } else {
            locateButton.setVisibility(View.GONE);
        }

        //是否展示地图中心选点控件
        if (this.options.centerPicker) {
            // The picker layout is added on top of the map. Its address line shows the updating
            // text until the first camera stop resolves an address.
            View centerPicker = LayoutInflater.from(getContext()).inflate(R.layout.view_map_center_picker, this, true);
            addressTitleView = (TextView) centerPicker.findViewById(R.id.tv_addr_title);
            addressView = (TextView) centerPicker.findViewById(R.id.address);
            operationIcon = (ImageView) centerPicker.findViewById(R.id.iv_operation);
            operationIcon.setImageResource(this.options.centerIconRes);
            addressTitleView.setVisibility(GONE);
            addressView.setVisibility(VISIBLE);
            addressView.setText(R.string.sign_update_address);
        }

        //是否显示底部按钮
        if (this.options.showChooseButton) {
            chooseButton.setVisibility(View.VISIBLE);
            chooseButton.setOnClickListener(this);
        } else {
            chooseButton.setVisibility(View.GONE);
            // Clearing the listener keeps the hidden button from reporting clicks.
            chooseButton.setOnClickListener(null);
        }
    }

    /**
     * 供页面调用的onResume方法，地图初始化自动定位
     */
    public void onResume() {
        mapView.onResume();

        //地图自动定位
        if (options.autoLocate && mapLoaded) {
            startLocate(false);
        }
    }

    public void onPause() {
        mapView.onPause();
        // Stops updates while the screen is hidden; onResume restarts them only when autoLocate is
        // set.
        stopLocate();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    //地图开始定位
    public void startLocate(boolean moveToLocation) {
        // Stored before starting so that the first fix from this request sees it.
        pendingMoveToLocation = moveToLocation;
        // The interval comes from options.locateIntervalMs, 5000 ms by default; fixes arrive in
        // onLocationChanged.
        locationClient.startLocation(options.locateIntervalMs, true, this);
    }

    //停止定位
    public void stopLocate() {
        locationClient.stop();
    }

    //================================地图设置=========================================
    public void setOnMapLoadedListener(MapLoadedListener l) {
        this.mapLoadedListener = l;
    }

    public void setOnLocationChangeListener(LocationChangeListener l) {
        this.locationListener = l;
    }

    public void setOnCameraChangeListener(CameraChangeListener l) {
        this.cameraListener = l;
    }

    public void setOnCenterPickerListener(CenterPickerListener l) {
        this.centerPickerListener = l;
    }
    //================================地图设置end======================================

    public void moveTo(double latitude, double longitude) {
        // Uses options.zoomLevel, which follows the last zoom the user settled on.
        mapView.moveCamera(latitude, longitude, options.zoomLevel);
    }

    public void moveTo(double latitude, double longitude, float zoom) {
        mapView.moveCamera(latitude, longitude, zoom);
    }

    public void animateTo(double latitude, double longitude) {
        mapView.animateCamera(latitude, longitude, options.zoomLevel);
    }

    @Nullable
    public LocationPointInfo getLastedLocation() {
        return lastedLocation;
    }

    @Nullable
    //获取地图中心点地址
    public LocationPointInfo getCenterPickerLocation() {
        return centerPickerLocation;
    }

    public void addPointMarker(BaseMapView.AddressPoint point) {
        mapView.showAddressMarker(point);
    }

    public void addTargetMarker(BaseMapView.IconPoint point) {
        mapView.showIconMarker(point);
    }

    public void showPoints(List<LocationPointInfo> points, boolean fillZoom) {
        mapView.zoomToPoints(points, fillZoom);
    }

    //================================================= 回调 ===========================================
    @Override
    public void onLocationChanged(LocationPointInfo location) {
        // A failed fix leaves lastedLocation and pendingMoveToLocation unchanged.
        if (location.success) {
            lastedLocation = location;
            //绘制上次定位位置
            if (options.showLocateButton) {
                drawLocation(lastedLocation);
            }

            if (pendingMoveToLocation) {
                pendingMoveToLocation = false;
                animateTo(location.latitude, location.longitude);
            }

            if (locationListener != null) {
                locationListener.onLocationFound();
            }
        } else {
            if (locationListener != null) {
                // The failed point's poiName is passed on as the error message.
                locationListener.onLocationFailed(location.errorCode, location.poiName);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;

        //初始化完毕后定位到指定位置，多个点显示最适视野
        if (options.points != null && options.points.length > 0) {
            if (options.points.length >= 2) {
                showPoints(Arrays.asList(options.points), false);
            } else {
                moveTo(options.points[0].latitude, options.points[0].longitude);
            }
        } else if (options.centerLocation != null) {  //设置的其要初始化的位置点
            moveTo(options.centerLocation.latitude, options.centerLocation.longitude);
        } else { //移动到上次定位位置
            LocationPointInfo point = LocationUtils.getLastLocation();
            if (point.latitude > 0 && point.longitude > 0) {
                moveTo(point.latitude, point.longitude);
            }
        }

        // Locating starts only after the camera is placed, so a moveToLocation jump replaces the
        // initial view.
        if (options.autoLocate) {
            startLocate(options.moveToLocation);
        }

        if (mapLoadedListener != null) {
            mapLoadedListener.onMapReady();
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (cameraListener != null) {
            cameraListener.onCameraMove(position);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        //记录变化后的缩放比例
        options.zoomLevel = position.zoom;
        // The zoom is also saved under the key zoom in the application's key-value store.
        // centerPoint must be updated before refreshCenterAddress, which geocodes it.
        MoaApplication.getInstance2().getKvStore().putFloat("zoom", options.zoomLevel);
        //更新当前地图所在点
        centerPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
        //获取地址
        if (options.centerPicker) refreshCenterAddress();

        if (cameraListener != null) {
            cameraListener.onCameraMoveFinish(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks for a one-shot animation to the next fix.
            case R.id.map_location:
                startLocate(true);
                break;
            case R.id.btn_choose:
                if (options.chooseListener != null) {
                    // centerPickerLocation is null until a lookup for the current center succeeds.
                    // A press during a lookup or after a failure therefore becomes onChooseClicked
                    // instead of a pick.
                    if (centerPickerLocation != null) {
                        options.chooseListener.onLocationPicked(centerPickerLocation);
                    } else {
                        options.chooseListener.onChooseClicked();
                    }
                }
                break;
        }
    }

    private void drawLocation(LocationPointInfo locationPoint) {
        // Draws with the radius flag and location icon chosen in options.
        mapView.showLocation(locationPoint, options.showRadius, options.locationIconRes);
    }

    private void refreshCenterAddress() {
        // Cleared first so the choose button cannot return the previous center while the new
        // lookup runs.
        centerPickerLocation = null;
        addressView.setText(R.string.sign_update_address);
        // Needs the picker views built in init, which exist only when options.centerPicker is set;
        // this method is only called in that case.
        AddressResolver resolver = new AddressResolver(centerPoint.getLatitude(), centerPoint.getLongitude());
        resolver.resolve(getContext(), new AddressResolver.GeocodeListener() {
            @Override
            public void onResult(LatLonPoint latLonPoint, boolean isSuccess, int status, String message,
                                        String address, String addressTitle,
                                        String district, String province, String city) {
                //携带回的经纬度与请求的一致
                if (latLonPoint != null && (latLonPoint == null || latLonPoint.equals(centerPoint))) {
                    // Results whose point differs from the current centerPoint are dropped without
                    // touching the UI, so a slow answer for an earlier drag cannot overwrite a
                    // newer one.
                    if (isSuccess) {
                        centerPickerLocation = new LocationPointInfo();
                        centerPickerLocation.address = address;
                        centerPickerLocation.shortAddress = addressTitle;
                        centerPickerLocation.district = district;
                        centerPickerLocation.city = city;
                        centerPickerLocation.province = province;
                        centerPickerLocation.latitude = latLonPoint.getLatitude();
                        centerPickerLocation.longitude = latLonPoint.getLongitude();

                        // An empty short title still stores the location. Only the text switches
                        // to the outside message, and the listener still receives the empty title.
                        if (TextUtils.isEmpty(addressTitle)) {
                            addressView.setText(R.string.location_refresh_outside);
                        } else {
                            addressView.setText(addressTitle);
                        }

                        if (centerPickerListener != null) {
                            centerPickerListener.onAddressPicked(addressTitle, city, district);
                        }
                    } else {
                        centerPickerLocation = null;
                        addressView.setText(R.string.location_refresh_error);
                        if (centerPickerListener != null) {
                            centerPickerListener.onAddressError(status, message);
                        }
                    }
                }
            }
        });
    }
}
