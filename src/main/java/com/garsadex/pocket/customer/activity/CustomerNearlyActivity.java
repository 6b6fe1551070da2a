/*
 * Shows one chosen customer and the customers near it, both on an AMap map and in a paged pull-up
 * list. onCreate reads the intent extras and builds the title bar, views and map, and data loading
 * waits for onMapLoaded, which starts the chosen-customer lookup and the first nearby page. Nearby
 * pages run one at a time on a single-thread executor. Each result is posted back to the UI
 * thread, appended to customerList (which the adapter shares) and drawn as markers. The title-bar
 * popup switches the search radius between 5 and 10 km and reloads, and tapping a marker overlays
 * a selected text marker.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.CustomerHelpData;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.map.GarsadexMapView;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 客户附近
 */
public class CustomerNearlyActivity extends BaseImageCacheActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, PullToRefreshBase.OnRefreshListener {
    /**
     * 选定的客户，在地图上通过选中状态的marker显示
     */
    private long customerId;

    private TitleBar titleBar;
    private AMap map;
    private GarsadexMapView mapView;
    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private View maskView;

    private Handler handler;
    private PullListView pullListView;
    /**
     * Shared by reference with listAdapter, so every change here must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private List<CustomerLineVo> customerList;
    private NearlyCustomerAdapter listAdapter;
    private ExecutorService executor;
    /**
     * Keyed by MarkerInfo instances; MarkerInfo does not override equals or hashCode, so each key
     * matches only itself.
     */
    private HashMap<MarkerInfo, Marker> markerMap;
    /**
     * Search radius in meters, sent to loadStoreNearby; the popup sets only 5000 or 10000 to match
     * its "5" and "10" km labels.
     */
    private int searchRadius = 5000;

    /**
     * Text marker drawn over the currently selected customer; it is replaced on marker clicks and
     * removed on map clicks.
     */
    public Marker selectedMarker;
    private CustomerDetailVo customerDetail;

    /**
     * Position passed in by the caller; it stays null unless both coordinate extras were supplied.
     */
    private LatLng centerPosition;
    private StringListPopup optionPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearly_customer);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        readExtras();
        initTitleBar();
        initViews();
        // Must run after initViews, because initMap uses the mapView found there.
        initMap(savedInstanceState);

        handler = new Handler();
        customerList = new ArrayList<CustomerLineVo>();
        listAdapter = new NearlyCustomerAdapter(this, customerList);
        markerMap = new HashMap<MarkerInfo, Marker>();

        listView.setAdapter(listAdapter);
        // Only pull-up is used, to load the next page; pull-down refresh is off.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(true);
        pullListView.setOnRefreshListener(this);

        // A single worker thread serializes nearby-page requests, so pages are fetched in the
        // order they were requested.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Customer customer) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view must receive the activity lifecycle calls (resume, pause, save, destroy) to
        // manage its rendering.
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
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        // After shutdown, loadNearbyCustomers checks isShutdown and does nothing, so late clicks
        // or pulls start no work.
        executor.shutdown();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 获取来自上个页面的数据
     */
    public void readExtras() {
        Intent intent = getIntent();
        // A missing extra yields -1, which later leaves customerId at -1 for the service calls.
        customerId = intent.getLongExtra("customer_sid", -1);
        double lat = intent.getDoubleExtra("position.lat", -1);
        double lon = intent.getDoubleExtra("position.lon", -1);
        Log.i("CustomerNearlyActivity", "lat:" + lat + " lon:" + lon);
        // -1 marks a missing extra, so both coordinates must differ from -1 for centerPosition to
        // be set.
        if (lat != -1 && lon != -1) {
            centerPosition = new LatLng(lat, lon);
        }
    }


    /**
     * 初始化视图控件
     */
    public void initViews() {
        // maps
        mapView = (GarsadexMapView) findViewById(R.id.bmapsView);
        pullListView = (PullListView) findViewById(R.id.pull);
        listView = pullListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        emptyText = (TextView) findViewById(R.id.txt_no_data);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        maskView = findViewById(R.id.view_mask);
        // The mask starts hidden; loadCustomer shows it when the chosen customer cannot be found.
        maskView.setVisibility(View.GONE);

        int optionPopupWidth = DensityUtils.dpToPx(getResources(), 200);
        // The two popup entries map by index to the radii chosen in onItemSelected: index 0 is 5
        // km and index 1 is 10 km.
        optionPopup = new StringListPopup(this, new String[]{getResources().getString(R.string.nearly_customer_km, "5"), getResources().getString(R.string.nearly_customer_km, "10")}, 1, optionPopupWidth);
        optionPopup.setItemSelectListener(new StringListPopup.ItemSelectListener() {

            @Override
            public void onItemSelected(int position, String name) {
                optionPopup.dismiss();
                int newRadius;
                String txt;
                // Position 0 selects 5000 m and any other position selects 10000 m; the title text
                // is updated either way.
                if (position == 0) {
                    newRadius = 5000;
                    txt = getString(R.string.nearly_customer_km, "5");
                    titleBar.setCenterTextValue(txt);
                } else {
                    newRadius = 10000;
                    txt = getString(R.string.nearly_customer_km, "10");
                    titleBar.setCenterTextValue(txt);
                }

                // Reloads only when the radius actually changes. It clears the list so the
                // offset-0 load shows the progress bar, and it re-enables pull-up, which an
                // earlier short page may have turned off.
                if (searchRadius != newRadius) {
                    searchRadius = newRadius;
                    pullListView.setPullLoadEnabled(true);

                    customerList.clear();
                    listAdapter.notifyDataSetChanged();
                    loadNearbyCustomers(0);
                }
            }
        });
    }

    /**
     * 初始化地图
     *
     * @param savedInstanceState
     */
    public void initMap(Bundle savedInstanceState) {
        // The saved state must reach the map view before getMap is used; the listeners registered
        // here drive marker selection, deselection and the initial load.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        map.setOnMarkerClickListener(this);
        map.setOnMapLoadedListener(this);
        map.setOnMapClickListener(this);
    }

    /**
     * 加载客户位置
     */
    public void loadCustomer() {
        // The listener may be called for a local (LOCALE) result and for another channel. The
        // local result is applied even when it is null, which shows the mask. A result from the
        // other channel is applied only when error is false, so a failed fetch keeps whatever the
        // local result set.
        CustomerService.getCustomerOrFetch(customerId, new SendingListener() {

            @Override
            public <T> void deliver(final SendingListener.SendingInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.channel == SendingListener.SendingChannel.LOCALE) {
                            customerDetail = (CustomerDetailVo) info.data;
                            if (customerDetail != null) {
                                maskView.setVisibility(View.GONE);
                                showCustomerMarker();
                            } else {
                                maskView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!info.error) {
                                customerDetail = (CustomerDetailVo) info.data;
                                if (customerDetail != null) {
                                    maskView.setVisibility(View.GONE);
                                    showCustomerMarker();
                                } else {
                                    maskView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }

        }, true);
    }

    /**
     * 在地图上显示选定的客户
     */
    public void showCustomerMarker() {
        // Does nothing until both the caller's position and the customer detail are known. It is
        // called from loadCustomer and from the first nearby page, because that page's map.clear()
        // removes these markers and the two loads may finish in either order.
        if (centerPosition != null) {
            if (customerDetail != null) {
                // Centers the camera on the chosen customer at zoom level 17.
                mapView.moveCameraTo(centerPosition, false, 17);
                MarkerInfo info = createMarkerInfo(false, customerDetail.serverId, customerDetail.name, centerPosition);
                // Both markers for the chosen customer are non-clickable, so tapping them never
                // opens the customer info page.
                info.clickable = false;
                mapView.addObjectMarker(centerPosition, R.drawable.ico_cur_customer, info);

                MarkerInfo selectedInfo = info.copy();
                selectedInfo.selected = true;
                selectedInfo.clickable = false;
                selectedMarker = mapView.addTextMarker(info.position, info.title, selectedInfo);
            }
        }
    }

    /**
     * Markers start clickable; callers turn clickable off for the chosen customer's own markers.
     */
    public MarkerInfo createMarkerInfo(boolean selected, long id, String title, LatLng position) {
        MarkerInfo info = new MarkerInfo();
        info.selected = selected;
        info.customerId = id;
        info.title = title;
        info.position = position;
        info.clickable = true;
        return info;
    }

    /**
     * 初始化titleBar
     */
    public void initTitleBar() {
        // The title bar has a back button on the left, a help button on the right, and a clickable
        // center label that opens the radius popup; this activity handles all of their clicks in
        // onClick.
        titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this, ImageButton.class,
                Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER, ImageButton.class,
                Integer.valueOf(R.drawable.workday_unconfig));
        // The initial label says 5 km, matching the default searchRadius of 5000.
        String txt = getString(R.string.nearly_customer_km, "5");
        titleBar.setCenterTextValue(txt);
        titleBar.setCenterClickable(true);

        TextView centerTv = (TextView) titleBar.getCenterTextView();
        centerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_near_choosed, 0);
        centerTv.setCompoundDrawablePadding(DensityUtils.dpToPx(getResources(), 8));
    }

    /**
     * titleBar的点击事件处理
     */
    @Override
    public void onClick(View v) {
        // The cases are dispatched by the title-bar view ids: the center opens the radius popup,
        // the left finishes, and the right opens the help words for this screen.
        switch (v.getId()) {
            case R.id.view_title_center:
                optionPopup.showAsDropDown(v);
                break;
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                AppRouter.startWordExplain(this, CustomerHelpData.getNearCustomerWords(this));
                break;
            default:
                break;

        }
    }

    /**
     * 地图移动
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 地图移动完毕
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**
     * 从服务器加载附近的客户数据
     *
     * @param offSet 偏移量，多页面时
     */
    public void loadNearbyCustomers(final long offSet) {
        // offSet is 0 for the first page and otherwise the id of the last listed customer, as
        // passed by onPullUpToRefresh; it is not an item count. Pages of 20 are requested.
        if (!executor.isShutdown()) {
            if (offSet == 0) {
                // The spinner appears only for a first page that starts with an empty list, so a
                // radius change (which clears the list) shows it but a retry over existing data
                // does not.
                if (!CollectionUtils.isNotEmpty(customerList)) {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // searchRadius is read on the worker thread when the task runs, so a radius
                    // change made before that point applies to the queued request.
                    CustomerService.loadStoreNearby(searchRadius, customerId, 20, (int) offSet, new Callback() {
                        @Override
                        public <T> void deliver(final Callback.CallbackInfo<T> info) {
                            runOnUiThread(new Runnable() {

                                @SuppressWarnings("unchecked")
                                @Override
                                public void run() {
                                    // Always ends the pull-up animation, whether the request
                                    // failed or succeeded.
                                    pullListView.onPullUpRefreshComplete();
                                    if (info.error) {
                                        showCenterToast(new ErrorMessages().getErrorMessage(CustomerNearlyActivity.this, info.errorCode));
                                        // A failed first page replaces the list area with a retry
                                        // text that reloads from offset 0; a failed later page
                                        // leaves the loaded items in place.
                                        if (offSet <= 0) {
                                            progressBar.setVisibility(View.GONE);
                                            emptyText.setText(R.string.touch_the_screen_to_retry);
                                            emptyText.setVisibility(View.VISIBLE);
                                            emptyText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loadNearbyCustomers(0);
                                                }
                                            });
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                            showCenterToast(new ErrorMessages().resolveErrorString(CustomerNearlyActivity
                                                    .this, info.errorCode));
                                        }
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        List<CustomerLineVo> customers = (List<CustomerLineVo>) info.dataList;
                                        AppLogger.info("CustomerNearlyActivity", "加载附近的客户:" + customers);
                                        // A first page replaces everything: clearing the map also
                                        // removes the chosen customer's markers, which addMarkers
                                        // redraws.
                                        if (offSet <= 0) {
                                            map.clear();
                                            customerList.clear();
                                        }
                                        // 缓存位置
                                        for (CustomerLineVo c : customers) {
                                            LocationUtils.cacheLocation(c.position);
                                        }
                                        customerList.addAll(customers);
                                        listAdapter.notifyDataSetChanged();
                                        addMarkers(customers, offSet);
                                        if (!CollectionUtils.isNotEmpty(customerList)) {
                                            emptyText.setVisibility(View.VISIBLE);
                                            emptyText.setText(R.string.near_none_customer);
                                        }
                                        // Pull-up stays enabled only while more than 10 items are
                                        // listed, and it is turned off once a page comes back
                                        // empty. For example, a first page of 8 disables it, a
                                        // first page of 20 enables it, and a later empty page
                                        // disables it.
                                        pullListView.setPullLoadEnabled(customerList.size() > 10);
                                        if (!CollectionUtils.isNotEmpty(customers)) {
                                            pullListView.setPullLoadEnabled(false);
                                        }
                                    }

                                }
                            });
                        }
                    });
                }
            });

        }
    }

    /**
     * 为客户加上标注
     */
    public void addMarkers(List<CustomerLineVo> customers, long offSet) {
        // Customers without a position are listed but get no marker.
        for (CustomerLineVo customer : customers) {
            if (customer.position != null) {
                LatLng position = new LatLng(customer.position.lat, customer.position.lon);
                MarkerInfo info = createMarkerInfo(false, customer.id, customer.name, position);
                Marker marker = mapView.addObjectMarker(position, R.drawable.customer_location, info);
                if (marker != null) {
                    markerMap.put(info, marker);
                }
            }
        }
        // Redraws the chosen customer's markers that map.clear() removed on a first-page load.
        if (offSet <= 0) {
            showCustomerMarker();
        }
        // On a first page, fits the map region to every listed customer's position plus the
        // caller's position.
        if (offSet <= 0 && CollectionUtils.isNotEmpty(customerList)) {
            List<LatLng> positions = new ArrayList<LatLng>();
            for (CustomerLineVo customer : customerList) {
                if (customer.position != null) {
                    positions.add(new LatLng(customer.position.lat, customer.position.lon));
                }
            }
            positions.add(centerPosition);
            mapView.setMapRegion(positions);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page after the last listed customer's id; nothing is loaded while the list
        // is empty.
        if (CollectionUtils.isNotEmpty(customerList)) {
            loadNearbyCustomers(customerList.get(customerList.size() - 1).id);
        }
    }



    /**
     * 地图标记点的点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i("CustomerNearlyActivity", "onMarkerClick:" + marker);
        // Only markers tagged with a MarkerInfo react. A tap on an unselected marker swaps the
        // overlay to a new selected text marker. A tap on that selected marker opens the customer
        // info page if it is clickable, so two taps are needed to open a nearby customer.
        Object tag = marker.getObject();
        if (tag instanceof MarkerInfo) {
            MarkerInfo info = (MarkerInfo) tag;
            if (!info.selected) {
                if (selectedMarker != null) {
                    selectedMarker.destroy();
                }
                MarkerInfo selectedInfo = info.copy();
                selectedInfo.selected = true;

                selectedMarker = mapView.addTextMarker(info.position, info.title, selectedInfo);
            } else {
                if (info.clickable) {
                    AppRouter.CustomerIntents.startCustomerInfo(this, info.customerId, false);
                }
            }
        }
        // Returning false leaves the map's default marker handling in place.
        return false;
    }


    /**
     * listview的item点击处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside customerList, so a tap that does not match a listed customer
        // does nothing.
        if (CollectionUtils.isValidIndex(position, customerList)) {
            AppRouter.CustomerIntents.startCustomerInfo(this, customerList.get(position).id, false);
        }
    }

    /**
     * 地图加载完成
     */
    @Override
    public void onMapLoaded() {
        // Loading waits for the map so that clear, markers and camera moves act on a ready map.
        // The chosen customer and the first nearby page load in parallel.
        AppLogger.info("CustomerNearlyActivity", "onMapLoaded");
        loadCustomer();
        loadNearbyCustomers(0);
    }

    /**
     * 地图点击，关闭信息栏
     */
    @Override
    public void onMapClick(LatLng position) {
        Log.i("CustomerNearlyActivity", "onMapClick:");
        // Clearing the selection on any map tap also hides the chosen customer's selected label; a
        // failure in destroy is only logged.
        try {
            if (selectedMarker != null) {
                selectedMarker.destroy();
                selectedMarker = null;
            }
        } catch (Exception e) {
            Log.i("CustomerNearlyActivity", "关闭地图框", e);
        }
    }


    /**
     * Binds rows from the list shared with the activity and computes each row's distance from
     * getCenterPosition at bind time.
     */
    private class NearlyCustomerAdapter extends BaseListAdapter<CustomerLineVo> {

        public NearlyCustomerAdapter(Context context, List<CustomerLineVo> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_nearly_customer, parent, false);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_customer_name);
                viewHolder.addressText = (TextView) convertView.findViewById(R.id.txt_customer_addr);
                viewHolder.distanceText = (TextView) convertView.findViewById(R.id.txt_customer_distance);
                viewHolder.followText = (TextView) convertView.findViewById(R.id.txt_is_follow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // items2 is the adapter's item list from BaseListAdapter.
            CustomerLineVo customer = items2.get(position);
            viewHolder.nameText.setText(customer.name);
            // Falls back to the sign_city string when there is no position or getAddressOrDefault
            // supplies the default.
            String addr = customer.position != null ? LocationUtils.getAddressOrDefault(customer.position.mapaddr, getStringRes(R.string.sign_city)) : getStringRes(R.string.sign_city);
            viewHolder.addressText.setText(addr);
            viewHolder.followText.setVisibility(customer.follow ? View.VISIBLE : View.GONE);

            // The distance is shown only when both the customer and the center have a position;
            // otherwise the distance view is hidden so a recycled row keeps no old text.
            LatLng center = getCenterPosition();
            if (customer.position != null) {
                if (center != null) {
                    double result = LocationUtils.distance(new LatLng(customer.position.lat, customer.position.lon), center);
                    String resultStr = "";
                    // The distance is truncated to whole meters, then anything over 1000 is shown
                    // in km with one decimal and anything else in meters. For example, 1534.7
                    // becomes 1534 and is shown as 1.534 km formatted to one decimal, while
                    // exactly 1000 is shown as 1000 m.
                    result = (int) result;
                    if (result > 1000) {
                        resultStr = MoneyFormatter.format(result / 1000d, 1) + context.getString(R.string.km);
                    } else {
                        resultStr = MoneyFormatter.format(result, 0) + context.getString(R.string.m);
                    }
                    viewHolder.distanceText.setText(getStringRes(R.string.distance) + resultStr);
                    viewHolder.distanceText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.distanceText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.distanceText.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds the row's views, stored as the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView nameText;
            TextView addressText;
            TextView distanceText;
            TextView followText;
        }
    }

    /**
     * 标记信息
     */
    public class MarkerInfo {
        public String title;
        public boolean selected;
        public long customerId;
        public LatLng position;
        public boolean clickable;

        /**
         * Field-by-field copy used to build the selected text marker without changing the tapped
         * marker's own info; position refers to the same LatLng object.
         */
        public MarkerInfo copy() {
            MarkerInfo copy = new MarkerInfo();
            copy.title = title;
            copy.selected = selected;
            copy.customerId = customerId;
            copy.position = position;
            copy.clickable = clickable;
            return copy;
        }

    }

    /**
     * Prefers the loaded customer's own position and falls back to the position passed by the
     * caller; returns null when neither is known, which hides distances in the list.
     */
    public LatLng getCenterPosition() {
        if (customerDetail != null) {
            MapPosition mapPosition = customerDetail.position;
            if (mapPosition != null) {
                return new LatLng(mapPosition.lat, mapPosition.lon);
            } else if (centerPosition != null) {
                return centerPosition;
            }
        } else if (centerPosition != null) {
            return centerPosition;
        }
        return null;
    }


}
