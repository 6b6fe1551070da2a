package com.garsadex.pocket.map.activity;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.procuratorate.R;

/**
 * A mutable settings object read by InsMapView. init uses the button, picker and icon fields;
 * onMapLoaded uses points, centerLocation, autoLocate and moveToLocation; location and camera code
 * use the interval and zoom. Setters assign fields and return this so calls can be chained.
 */
public class PocketMapViewOptions {
    /**
     * 指定初始化地图所需要定位的点
     */
    public LocationPointInfo[] points;
    /**
     * 进入界面是否进行地图自动定位
     */
    public boolean autoLocate;
    /**
     * 是否显示地图上的定位点
     */
    public boolean showLocateButton;
    /**
     * 地图缩放比例
     */
    public float zoomLevel = 17f;
    /**
     * 地图指定定位点
     */
    public LocationPointInfo centerLocation;
    /**
     * 定位后是否要地图移动到定位点
     */
    public boolean moveToLocation;
    /**
     * 地图更新定位间隔时间
     */
    public long locateIntervalMs = 5 * 1000;
    /**
     * 是否绘制拖拽后屏幕中心点定位图标
     */
    public boolean centerPicker;
    /**
     * 是否绘制地图定位点和屏幕中心点间隔半径
     */
    public boolean showRadius;
    /**
     * 是否显示底部按钮
     */
    public boolean showChooseButton;

    /**
     * 地图定位点
     */
    public int locationIconRes = R.drawable.icon_location_tag;
    /**
     * 地图屏幕中心点
     */
    public int centerIconRes = R.drawable.map_center_tag;

    /**
     * 点击底部按钮回调
     */
    public InsMapView.ChooseListener chooseListener;

    public PocketMapViewOptions setShowLocateButton(boolean show) {
        showLocateButton = show;
        return this;
    }

    //设置是否进行地图界面定位同时定位后将定位点移动至地图中心
    public PocketMapViewOptions setLocateAndMove(boolean autoLocate) {
        // Same as setLocateOptions(autoLocate, true).
        return setLocateOptions(autoLocate, true);
    }

    //设置是否进行地图界面定位，定位后是否将定位点移动至地图中心
    public PocketMapViewOptions setLocateOptions(boolean autoLocate, boolean moveToLocation) {
        this.autoLocate = autoLocate;
        this.moveToLocation = moveToLocation;
        return this;
    }

    //设置初始化时屏幕中心定位点位置
    public PocketMapViewOptions setCenterLocation(LocationPointInfo center) {
        centerLocation = center;
        return this;
    }

    //设置初始化的多个点位置进行最合适的视野展示
    public PocketMapViewOptions setPoints(LocationPointInfo[] points) {
        // Points take precedence over centerLocation when the map loads: two or more are fitted
        // into view, and one is only centered.
        this.points = points;
        return this;
    }

    //设置是否绘制地图定位点和屏幕中心点间隔半径
    public PocketMapViewOptions setShowRadius(boolean showRadius) {
        this.showRadius = showRadius;
        return this;
    }

    //设置是否绘制屏幕中心点定位点
    public PocketMapViewOptions setCenterPicker(boolean centerPicker) {
        this.centerPicker = centerPicker;
        return this;
    }

    //设置屏幕中心点定位点图标
    public PocketMapViewOptions setCenterIconRes(int res) {
        // Applied by InsMapView.init only when centerPicker is set.
        centerIconRes = res;
        return this;
    }

    //是否显示底部按钮已经获取按钮点击回调
    public PocketMapViewOptions setChooser(boolean showChooseButton, InsMapView.ChooseListener listener) {
        // The listener is reached only when the button is shown, because a hidden button gets no
        // click listener.
        this.showChooseButton = showChooseButton;
        this.chooseListener = listener;
        return this;
    }

    //设置是否定位并显示我的位置
    public PocketMapViewOptions setShowMyLocation(boolean show) {
        // Sets only autoLocate, exactly like setLocateOnStart; showLocateButton and moveToLocation
        // are unchanged.
        autoLocate = show;
        return this;
    }

    //设置进入界面时是否定位
    public PocketMapViewOptions setLocateOnStart(boolean locate) {
        autoLocate = locate;
        return this;
    }

    //设置定位后是否移动到定位点，以及是否绘制定位点和中心点间隔半径
    public PocketMapViewOptions setFollowMyLocation(boolean follow, boolean showRadius) {
        // moveToLocation set here has no effect without autoLocate, because InsMapView reads it
        // only when it starts locating on load.
        this.moveToLocation = follow;
        this.showRadius = showRadius;
        return this;
    }
}
