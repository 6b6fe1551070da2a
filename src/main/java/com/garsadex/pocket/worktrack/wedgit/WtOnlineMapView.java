/*
 * Shows online users' latest positions on an AMap map as avatar markers with a custom info window,
 * building on WorkTrackMapView, which supplies aMap and its drawing helpers. initMap sets up
 * marker and map click handling, the geocoder and the image loader, which updateUserMarkers and
 * moveToDefaultLocation depend on. updateUserMarkers replaces all markers, frames the camera on
 * them and starts avatar loading; each loaded avatar later replaces its placeholder marker with a
 * new one. When no user has a position, moveToDefaultLocation picks a centre from a saved
 * coordinate, the cached attendance location, a geocoded phone address or fallbackLocation.
 * moveCamera5 saves any non-null centre so it is tried first next time.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.AddressInfo;
import com.garsadex.pocket.common.service.PhoneAddressService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.pocket.worktrack.vo.WtUserRealTimeVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WtOnlineMapView extends WorkTrackMapView implements GeocodeSearch.OnGeocodeSearchListener {
    //数据
    private ArrayList<Marker> userMarkers = new ArrayList<Marker>();

    //UI
    private Marker selectedMarker;
    /**
     * Installed on the map in initMap. Between getInfoWindow and buildInfoWindow, it keeps the
     * data of the marker whose window is being built.
     */
    private UserInfoWindowAdapter infoWindowAdapter;


    //通用
    private Handler handler = new Handler();

    //图片
    private ImageWorker2 pictureManager;
    /**
     * The fetcher taken from pictureManager; it sets text avatars and default images and loads
     * contact avatars asynchronously.
     */
    private ImageWorker pictureLoader;

    //地址解析
    private GeocodeSearch geocodeSearch2;


    public WtOnlineMapView(Context context) {
        super(context);
    }

    public WtOnlineMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WtOnlineMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initMap() {
        // The parent's setup runs first, so aMap exists before the listeners below replace the
        // map's defaults.
        super.initMap();

        //重置地图的listener
        infoWindowAdapter = new UserInfoWindowAdapter();
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                System.out.println("---onInfoWindowClick----");
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the map's own marker handling does not
                // run. The marker is remembered so a later map tap can hide its window.
                selectedMarker = marker;
                marker.showInfoWindow();
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng o) {
                if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                }
            }
        });


        //地址解析
        geocodeSearch2 = new GeocodeSearch(getContext());
        // Forward-geocoding results arrive in onGeocodeSearched, which continues the camera
        // fallback chain started in moveToDefaultLocation.
        geocodeSearch2.setOnGeocodeSearchListener(this);

        //图片
        pictureManager = new ImageWorker2(getContext());
        pictureLoader = pictureManager.getImageFetcher();

    }


    /**
     * 视角移到默认位置
     */
    public void moveToDefaultLocation() {
        //在线的组员，组长地图看的时候，直接展示最后一个有定位的地址
        LatLng defaultLatLng = getDefaultLatLng();
        // The candidates are tried in order: saved coordinate, cached attendance location, then
        // the phone address if the network is up. Each failure ends in moveCamera5(null), which
        // uses fallbackLocation.
        if (defaultLatLng != null) {
            moveCamera5(defaultLatLng);
        } else {

            //有签到地址，以签到地址为中心
            AttendanceData attendanceData = AttendanceDataLoader.loadCachedData();
            if (attendanceData != null && attendanceData.location != null) {
                moveCamera5(new LatLng(attendanceData.location.latitude, attendanceData.location.longitude));
            } else {
                // Without a network, the address lookup and geocoding are skipped and the camera
                // goes straight to the fallback.
                if (!NetChangeReciver.isNetworkAvailable()) {
                    moveCamera5(null);
                } else {
                    //地址为空，则尝试获取当前地址，并解析，并以此为中心
                    PhoneAddressService.getPhoneAddress(MoaApplication.getInstance2().getCurrentContact().getJobNumber(), new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> callbackInfo) {
                            // An error and a null address both fall back. On success, the camera
                            // move happens later in onGeocodeSearched, not here.
                            if (callbackInfo.error) {
                                moveCamera5(null);
                            } else {
                                AddressInfo addressInfo = (AddressInfo) callbackInfo.data;
                                if (addressInfo != null) {
                                    // The query uses the address text together with its city.
                                    GeocodeQuery query = new GeocodeQuery(addressInfo.getAddress(), addressInfo.getCity());
                                    geocodeSearch2.getFromLocationNameAsyn(query);
                                } else {
                                    moveCamera5(null);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * 调整地图视角到目标点
     * 将传入的目标地点作为地图的中心，为空时使用备用位置
     */
    /** 以指定的缩放级别把地图移到某个员工的位置 */
    private void moveCamera4(double latitude, double longitude, int zoom) {
        // Moves immediately at the given zoom and, unlike moveCamera5, neither posts through the
        // handler nor saves the position.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
    }

    /**
     * Posting through the handler lets the geocode and address callbacks call this. getContext()
     * is cast to Activity, so the view needs an Activity context, and the move is skipped once
     * that Activity is finishing.
     */
    private void moveCamera5(final LatLng latlng) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                    LatLng cameraLatLng = latlng;
                    // A null target uses fallbackLocation and is not saved. A real target is saved
                    // through setDefaultLatLng, so getDefaultLatLng returns it next time. Zoom is
                    // fixed at 16.
                    if (cameraLatLng == null) {
                        cameraLatLng = fallbackLocation;
                    } else {
                        //在线的组员，组长地图看的时候，直接展示最后一个有定位的地址
                        //设置默认的定位
                        setDefaultLatLng(cameraLatLng);
                    }
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, 16.0F));
                }
            }
        });
    }

    /**
     * 获取保存的默认经纬度
     */
    private LatLng getDefaultLatLng(){
        LatLng latLng=null;
        // The preference file is keyed by device id and server id, so each device/server pair
        // keeps its own saved centre. setDefaultLatLng builds the same name.
        String filename = "wt_" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
        PreferenceStore store = new PreferenceStore(MoaApplication.getInstance2(), filename);
        try {
            String latlngJson = store.getString("key_latlng");
            if(!TextUtils.isEmpty(latlngJson)){
                // Expects the JSON written by setDefaultLatLng, for example
                // {"latitude":30.5,"longitude":114.3}. Any exception while parsing, including a
                // missing key, is caught and leaves the result null.
                JsonObject json = new JsonParser().parse(latlngJson).getAsJsonObject();
                //获取纬度
                double latitude=json.get("latitude").getAsDouble();
                double longitude=json.get("longitude").getAsDouble();
                latLng=new LatLng(latitude, longitude);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return latLng;
    }


    /**
     * 保存默认的经纬度
     */
    private void setDefaultLatLng(LatLng latLng){
        if(latLng!=null){
            // Must build the same file name and key as getDefaultLatLng, or the saved centre will
            // never be read back.
            String filename = "wt_" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
            PreferenceStore store = new PreferenceStore(MoaApplication.getInstance2(), filename);
            JsonObject json=new JsonObject();
            json.addProperty("latitude",latLng.latitude);
            json.addProperty("longitude",latLng.longitude);
            store.putString("key_latlng", json.toString());
        }
    }

    /**
     * Left empty; this class only sends forward (address-to-coordinate) queries.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Codes other than 0 and 1000 count as failure and use the fallback centre. On success,
        // only the first returned address is used.
        if (rCode != 0 && rCode != 1000) {
            //使用备用位置作为中心
            moveCamera5(null);
        } else {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                // Moving to a geocoded point also saves it through moveCamera5, so the next call
                // reads it from preferences without geocoding.
                moveCamera5(toLatLng(geocodeAddress.getLatLonPoint()));
                String addressName = "经纬度值:" + geocodeAddress.getLatLonPoint() + "\n位置描述:"
                        + geocodeAddress.getFormatAddress();
                AppLogger.info("WtOnlineMapView", "addressName=" + addressName);
            } else {
                moveCamera5(null);
            }
        }
    }

    /**
     * 更新在线的用户的位置
     *
     * @param vo 在线的数据
     */
    public void updateUserMarkers(WtUserRealTimeVo vo) {
        //先移除原来的
        for (Marker marker : userMarkers) {
            // All current markers, including avatar replacements, are removed before rebuilding,
            // so no marker from an earlier call remains.
            marker.remove();
        }
        userMarkers.clear();

        // A null vo or null user list leaves the map empty and the camera where it was.
        if (vo != null && vo.users != null) {
            //移动到合适的屏幕位置
            List<LatLng> latLngList = new ArrayList<LatLng>();
            for (WtUserPointVo pointVo : vo.users) {
                if (pointVo.userPoint != null && pointVo.userPoint.point != null) {
                    latLngList.add(new LatLng(pointVo.userPoint.point.latitude, pointVo.userPoint.point.longitude));
                }
            }
            // The camera choice depends on how many users have a position: none uses the
            // default-location chain, one centres on it at zoom 19, and two or more fit all points
            // into view.
            if (latLngList.size() == 0) {
                moveToDefaultLocation();
            } else if (latLngList.size() == 1) {
                //一个点直接移过去
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngList.get(0), 19));
            } else {
                int paddingTop = getScreenHeightPercent13();
                int paddingLeft = getScreenWidthPercent13();
                // The arguments are bounds, then left and right padding, then top and bottom
                // padding; the horizontal padding is derived from screen width and the vertical
                // padding from screen height.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(buildBounds(latLngList),
                        paddingLeft, paddingLeft, paddingTop, paddingTop));
            }

            //添加标记
            for (WtUserPointVo pointVo : vo.users) {
                // This uses the same filter as the camera step, so users without a point get no
                // marker.
                if (pointVo.userPoint != null && pointVo.userPoint.point != null) {
                    LatLng latLng = new LatLng(pointVo.userPoint.point.latitude, pointVo.userPoint.point.longitude);
                    addUserMarker(latLng, new UserMarkerData(pointVo.contact, pointVo.userPoint));
                }
            }
        }

    }


    private void addUserMarker(LatLng latLng, UserMarkerData markerData) {
        //添加用户在线的图标
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.wt_online_user_marker, null);
        ImageView avatarView = (ImageView) itemView.findViewById(R.id.iv_userheader);
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_default);
        // The radius is half the bitmap width; for example, a 96-pixel-wide image is rounded with
        // radius 48.
        avatarView.setImageBitmap(toRoundedBitmap(defaultBitmap, defaultBitmap.getWidth() / 2));


        // Without a contact, the marker title is the empty string. With one, the title is the
        // contact's serverId.
        String markerId = "";
        if (markerData.contact != null) {
            TextView nameView = (TextView) itemView.findViewById(R.id.tv_username);
            nameView.setText(markerData.contact.name);
            //key
            markerId = "" + markerData.contact.serverId;
            // A contact without a thumbLabel gets a text avatar drawn from its name in the
            // placeholder.
            if (TextUtils.isEmpty(markerData.contact.thumbLabel)) {
                //这里直接设置
                pictureLoader.setTextAvatar(markerData.contact.name, avatarView);
            }
        } else {
            pictureLoader.setDefaultImage(avatarView);
        }

        //设置用户图标
        Bitmap icon = viewToBitmap(itemView);

        //记录图标宽度的一半，用于信息窗口的水平偏移
        markerData.anchorOffset = icon.getWidth() / 2;
        // anchorOffset, set just before this, is later used by the info-window adapter to centre
        // the window over the icon.
        MarkerOptions markerOptions = buildMarkerOptions(latLng, markerId, icon);

        Marker marker = aMap.addMarker(markerOptions);
        marker.setClickable(true);
        marker.setInfoWindowEnable(true);
        marker.setObject(markerData);

        // The marker must be in the list before loading starts, because the avatar callback only
        // acts on markers still contained in it.
        userMarkers.add(marker);

        //重置图标
        loadMarkerAvatar(marker, markerData, avatarView, latLng, markerId);
    }


    /**
     * 构建MarkerOptions
     */
    private MarkerOptions buildMarkerOptions(LatLng latLng, String markerId, Bitmap icon) {
        // The anchor sits 20% across from the icon's left edge at its bottom, so that point of the
        // icon lands on the coordinate.
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromBitmap(icon))
                .anchor(0.2f, 1f)
                .title(markerId)
                .position(latLng)
                .draggable(false);
    }

    /**
     * 加载图标的图片
     */
    private void loadMarkerAvatar(final Marker marker, final UserMarkerData markerData, ImageView avatarView, final LatLng latLng, final String markerKey) {
        // Only markers with a contact load an avatar; others keep their placeholder.
        if (markerData.contact != null) {
            PictureInfo pInfo = PictureInfo.newContactSmall(markerData.contact.thumbLabel);
            pictureLoader.displayImage(pInfo, markerData.contact.name, avatarView,
                    new ImageLoadCallback() {
                        @Override
                        public void setImage(boolean processed) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bmp) {
                            try {
                                // A null result is replaced by the default image, so a failed load
                                // still rebuilds the marker.
                                if (bmp == null) {
                                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_default);
                                }
                                // If updateUserMarkers has cleared the list since loading began,
                                // the marker is stale and nothing is added. Zero-sized bitmaps are
                                // also skipped.
                                if (userMarkers.contains(marker) && bmp != null && bmp.getHeight() > 0 && bmp.getWidth() > 0) {
                                    //设置用户图标
                                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.wt_online_user_marker, null);
                                    ImageView avatarView = (ImageView) itemView.findViewById(R.id.iv_userheader);
                                    avatarView.setImageBitmap(toRoundedBitmap(bmp, bmp.getWidth() / 2));

                                    TextView nameView = (TextView) itemView.findViewById(R.id.tv_username);
                                    if (markerData.contact != null) {
                                        nameView.setText(markerData.contact.name);
                                    }

                                    Bitmap icon = viewToBitmap(itemView);

                                    //记录图标宽度的一半，用于信息窗口的水平偏移
                                    markerData.anchorOffset = icon.getWidth() / 2;

                                    // The icon is changed by building a new marker with the same
                                    // position and title rather than editing the old one. Both
                                    // markers share the same markerData.
                                    MarkerOptions newMarkerOptions = buildMarkerOptions(latLng, markerKey, icon);
                                    //根据原来的位置重置标志点
                                    Marker newMarker = aMap.addMarker(newMarkerOptions);
                                    newMarker.setClickable(true);
                                    newMarker.setInfoWindowEnable(true);
                                    newMarker.setObject(markerData);
                                    userMarkers.add(newMarker);
                                    //删除以前的元素
                                    marker.remove();
                                    // The new marker is added before the old one is removed, so
                                    // the list always holds a marker for this user.
                                    userMarkers.remove(marker);
                                }

                            } catch (Exception e) {
                                // Any failure while rebuilding is printed and leaves the
                                // placeholder marker in place.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 选中某个用户的标记
     */
    public void focusUserMarker(WtUserPointVo pointVo) {
        // Does nothing for missing position data. Otherwise it centres at zoom 17 on the first
        // marker whose stored point equals the given one and raises that marker above the others;
        // if no marker matches, the camera stays put.
        if (pointVo == null || pointVo.userPoint == null || pointVo.userPoint.point == null || userMarkers == null) {
            return;
        }
        for (Marker marker : userMarkers) {
            if (marker.getObject() != null && marker.getObject() instanceof UserMarkerData) {
                UserMarkerData markerData = (UserMarkerData) marker.getObject();
                //是对应的用户，移动过去
                if (pointVo.userPoint.equals(markerData.point)) {
                    //移动过去
                    moveCamera4(pointVo.userPoint.point.latitude, pointVo.userPoint.point.longitude, 17);
                    //移动到最前面
                    marker.setToTop();
                    // Stops after the first match, so only one marker is brought to the top.
                    return;
                }
            }
        }
    }


    /**
     * 用户信息显示界面
     */
    class UserInfoWindowAdapter implements AMap.InfoWindowAdapter {
        /**
         * Set in getInfoWindow and read by buildInfoWindow and by the click listener created
         * there.
         */
        private UserMarkerData markerData;

        @Override
        public View getInfoWindow(Marker marker) {
            View view = null;
            if (marker.getObject() != null && marker.getObject() instanceof UserMarkerData) {
                markerData = (UserMarkerData) marker.getObject();
                view = buildInfoWindow();
                // The offset is computed only while the marker's horizontal offset is still 0.
                // Example: a window measured at 300 px with anchorOffset 60 gives offsetX 90. The
                // updated options are written back to the marker.
                if (marker.getOptions().getInfoWindowOffsetX() == 0) {
                    //为了解决infowindow的居中问题
                    view.measure(MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));

                    int offsetX = view.getMeasuredWidth() / 2 - markerData.anchorOffset;
                    System.out.println("offsetX=" + offsetX);
                    marker.getOptions().setInfoWindowOffset(offsetX, 0);
                    marker.setMarkerOptions(marker.getOptions());
                }
            }
            return view;

        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returns null; the whole window comes from getInfoWindow.
            return null;
        }


        private View buildInfoWindow() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.wt_online_infowindow, null);
            TextView infoTimeView = (TextView) view.findViewById(R.id.tv_date);
            TextView userinfoView = (TextView) view.findViewById(R.id.tv_userinfo);
            TextView addressView = (TextView) view.findViewById(R.id.tv_address);
            // The address line is capped at the screen width minus 60 dp.
            addressView.setMaxWidth(screenWidth - DensityUtils.dpToPx(getContext(), 60f));

            ImageView pointIconView = (ImageView) view.findViewById(R.id.iv_icon);
            ImageView lineView = (ImageView) view.findViewById(R.id.iv_line);
            LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
            // Time and address are filled only when the marker has a point; otherwise those views
            // keep their layout defaults.
            if (markerData.point != null && markerData.point.point != null) {
                infoTimeView.setText(TimeUtils.formatTime(markerData.point.point.time));
                showAddress(markerData.point.point, addressView);
            }

            //点击查看用户详情
            userinfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("---onClick----");
                    //进入用户详情
                    if (markerData != null && markerData.contact != null) {
                        try {
                            // Opens the detail view for the contact's serverId; any exception is
                            // caught and printed, so the tap never crashes the map.
                            RosterNavigator.openPersonDetail(getContext(), markerData.contact.serverId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            return view;
        }

    }


    /**
     * Attached to each marker with setObject and shared by its placeholder and replacement.
     * anchorOffset is half the current icon width in pixels and is updated whenever the icon is
     * rebuilt.
     */
    class UserMarkerData {
        Contact contact;
        WtUserPoint point;
        int anchorOffset;

        public UserMarkerData(Contact contact, WtUserPoint point) {
            this.contact = contact;
            this.point = point;
        }
    }


}
