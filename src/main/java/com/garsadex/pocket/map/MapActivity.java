/*
 * Runs a map screen that, depending on a mode code in the launching intent, lets the user pick and
 * send a location, view a passed location with a navigation button, or compare the current
 * position against a target point with its distance. readIntent decodes the extras first, and
 * onCreate then inflates the layout for that mode and wires the map, title bar, address tag and
 * reverse geocoders before loadInitialLocation places the starting point. Device fixes arrive
 * through locationListener, camera moves through onCameraChangeFinish, and search picks through
 * onActivityResult. Each of them updates the shared fields currentLatLng, selectedLatLng, address,
 * formattedAddress and addressReady. Results go back to the caller as "longitude,latitude,address"
 * strings from sendPosition or leftBtnClick.
 */
package com.garsadex.pocket.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.ToastUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class MapActivity extends BaseFragmentActivity implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener {
    private String leftTitle;
    private String rightTitle;
    /**
     * Set once in readIntent from the "type" extra and never changed afterwards. It selects the
     * layout, the title bar items, whether the device location listener is attached, and which
     * branch loadInitialLocation and updateAddress take.
     */
    private LocationMode2 mode;
    /**
     * Holds the "location" extra, in the form "longitude,latitude[,address]". An empty value means
     * the screen is picking a new point rather than showing a given one. onActivityResult
     * overwrites it with the string returned by the search screen.
     */
    private String locationArg;
    private String workflowLocation;
    private String customerLocation;
    /**
     * readIntent sets this to true whenever an intent is present, so in WORKFLOW_LOCATION mode
     * initTitleBar takes its first branch and hides the right item.
     */
    private boolean locationReady;
    private SignType signType;
    /**
     * Cleared by startLocating and by onCameraChangeFinish when a new reverse geocode is started.
     * Set again by applyAddressText or applyLocatedAddress. sendPosition refuses to return a
     * result while it is false, so the caller never receives a point whose address is still being
     * resolved.
     */
    private boolean addressReady;
    private PreferenceStore settings;
    private View searchInputView;
    private String city;
    View locationTagView;
    private String province;
    /**
     * True only when initLocationTag leaves the centre tag visible, which covers PROCESS_USE and
     * sharing a new point. onCameraChangeFinish re-geocodes after a user drag only while this is
     * true.
     */
    private boolean tagVisible;
    private TitleBar titleBar;
    private boolean topRightVisible;
    private Handler handler;
    /**
     * Time value shown by showTime and returned under "extra_time" from leftBtnClick. It starts
     * from the intent, where 0 means none, and is replaced by the server time fetched in
     * requestLegworkTime.
     */
    private long time;
    /**
     * Starts equal to the initial currentLatLng. In LEGWORK_REFRESH mode, a successful fix whose
     * mock flag is set moves both this and currentLatLng to the new fix.
     */
    private LatLng anchorLatLng;
    /**
     * Result object for LEGWORK_REFRESH mode. parseLocationArgs creates it from the location
     * argument, updateAddress keeps it in step with the displayed point, and leftBtnClick
     * serialises it back to the caller.
     */
    private LocationPointInfo legworkPoint;
    private RotateAnimation refreshAnimation;
    private ImageButton refreshButton;
    private GarsadexMapView mapView;
    private AMap map;
    private Button sendButton;
    private TextView addressText;
    private ImageView locationButton;
    private TextView rangeText;
    private Intent intent;
    /**
     * True only when the intent carries more than one workflow address. A single entry is handled
     * through workflowLatLng instead.
     */
    private boolean hasMultipleAddresses;
    private ArrayList<WaPosition> workflowAddresses;
    private boolean enterAnimate;
    private GeocodeSearch cityGeocoder;
    private GeocodeSearch addressGeocoder;
    private GeocodeSearch markerGeocoder;
    private LocationPointInfo currentPoint;
    private LatLng currentLatLng;
    private LatLng workflowLatLng;
    private LatLng legworkLatLng;
    /**
     * Point that sendPosition returns. It is set from the camera target in onCameraChangeFinish or
     * from a search result in onActivityResult, and stays null until one of those runs.
     */
    private LatLng selectedLatLng;
    private String address;
    private String formattedAddress;
    private String centerTitle;
    /**
     * Returns only the flag is_delete=true with RESULT_OK, letting the caller clear the location
     * it passed in. The button is wired in PROCESS_USE mode when a location argument exists.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("is_delete", true);
            MapActivity.this.setResult(RESULT_OK, intent);
            MapActivity.this.finish();
        }
    };
    private String logTag = MapActivity.class.getSimpleName();
    private boolean deleteVisible = true;
    /**
     * Becomes true once a search result with exactly three fields is accepted. From then on
     * updateAddress only recentres and sets the tag text, and onCameraChangeFinish tracks the
     * camera even when a shared location is being shown.
     */
    private boolean searchResultApplied = false;
    private boolean locating = false;
    /**
     * Set by any map touch or by opening search, and cleared by startLocating. This keeps camera
     * moves caused by locating apart from moves made by the user.
     */
    private boolean userTouched = false;
    /**
     * Needs a device fix first. It passes the device position from currentPoint together with the
     * displayed point currentLatLng to MapNavigator; without a fix it only shows an error toast.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MapActivity.this.currentPoint != null) {
                MapNavigator.navigate(MapActivity.this, new LatLng(MapActivity.this.currentPoint.getLatitude(), MapActivity.this.currentPoint.getLongitude()), MapActivity.this.currentLatLng);
            } else {
                ToastUtils.show(MapActivity.this, R.string.error_location);
            }
        }
    };
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MapActivity.this.sendPosition(v);
        }
    };
    private View.OnClickListener overOffsetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MapActivity.this, OverOffsetActivity.class);
            MapActivity.this.startActivity(intent);
        }
    };
    /**
     * Receives fixes from mapView. It is attached only in the modes initMap selects. Every
     * callback is ignored once the activity is no longer alive, because the views it writes to may
     * already be gone.
     */
    private GarsadexLocationClient.LocationListener locationListener = new GarsadexLocationClient.LocationListener() {
        @Override
        public void onLocationChanged(LocationPointInfo result) {
            if (CollectionUtils.isActivityAlive(MapActivity.this)) {
                // A null result counts as a failed fix. The refresh spinner is stopped only in
                // LEGWORK_REFRESH mode with the top-right button visible, since only that setup
                // created it.
                if (result == null) {
                    MapActivity.this.showToastById(R.string.error_location);
                    MapActivity.this.addressText.setText(R.string.location_error);
                    if (MapActivity.this.mode == LocationMode2.LEGWORK_REFRESH && MapActivity.this.topRightVisible) {
                        MapActivity.this.stopRefreshAnimation();
                    }
                } else {
                    if (result.success) {
                        MapActivity.this.currentPoint = result;
                        MapActivity.this.city = result.city;
                        MapActivity.this.province = result.province;
                        // In refresh mode anchorLatLng is always set by loadInitialLocation, so
                        // this branch handles every fix there. Only a result with the mock flag
                        // set replaces the anchor, the current point and the displayed address.
                        if (MapActivity.this.mode == LocationMode2.LEGWORK_REFRESH && MapActivity.this.anchorLatLng != null) {
                            if (result.mock) {
                                MapActivity.this.titleBar.enableRightItem(0);
                                MapActivity.this.address = result.getShortAddress();
                                MapActivity.this.anchorLatLng = new LatLng(MapActivity.this.currentPoint.latitude, MapActivity.this.currentPoint.longitude);
                                MapActivity.this.currentLatLng = MapActivity.this.anchorLatLng;
                                MapActivity.this.formattedAddress = MapActivity.this.address;
                                // A fix without a short address is resolved through
                                // addressGeocoder, whose callback ends in updateAddress. Otherwise
                                // the text is shown at once.
                                if (TextUtils.isEmpty(MapActivity.this.formattedAddress)) {
                                    MapActivity.this.queryAddressAsync(new LatLonPoint(MapActivity.this.currentLatLng.latitude, MapActivity.this.currentLatLng.longitude));
                                } else {
                                    MapActivity.this.updateAddress();
                                }
                                MapActivity.this.locating = false;
                            }
                        } else {
                            // For the other modes, a result with the mock flag set supplies the
                            // address directly. When viewing a passed location, the navigation
                            // item is shown once any successful fix exists, because navigation
                            // needs currentPoint.
                            if (result.mock) {
                                MapActivity.this.titleBar.enableRightItem(0);
                                MapActivity.this.address = result.getShortAddress();
                                MapActivity.this.applyLocatedAddress();
                            } else if (MapActivity.this.hasSharedLocation()) {
                                MapActivity.this.titleBar.showRightItem(0);
                            }
                            // moveMapTo ignores zero coordinates and the sign-in modes, so this
                            // recentres only the share and process screens.
                            MapActivity.this.moveMapTo(result.latitude, result.longitude);
                        }
                    } else {
                        // On an unsuccessful result, poiName is used as the text filled into the
                        // error message.
                        MapActivity.this.showToast(MapActivity.this.getString(R.string.error_location_format_str, new Object[]{result.poiName}));
                        MapActivity.this.addressText.setText(R.string.location_error);
                        if (MapActivity.this.mode == LocationMode2.LEGWORK_REFRESH && MapActivity.this.topRightVisible) {
                            MapActivity.this.stopRefreshAnimation();
                        }
                    }
                    // Cleared for every non-null result, successful or not, so a later tap on
                    // locate starts cleanly.
                    MapActivity.this.locating = false;
                }
            }
        }
    };

    public enum LocationMode2 {
        SHARE_LOCATION,
        PROCESS_USE,
        WORKFLOW_LOCATION,
        LEGWORK_LOCATION,
        LEGWORK_REFRESH;

        /**
         * Any code outside 0 to 4 falls back to SHARE_LOCATION. For example, 7 yields
         * SHARE_LOCATION, the same as 0.
         */
        public static LocationMode2 fromCode(int code) {
            switch (code) {
                case 0:
                    return SHARE_LOCATION;
                case 1:
                    return PROCESS_USE;
                case 2:
                    return WORKFLOW_LOCATION;
                case 3:
                    return LEGWORK_LOCATION;
                case 4:
                    return LEGWORK_REFRESH;
                default:
                    return SHARE_LOCATION;
            }
        }
    }

    public enum SignType {
        SIGN_ON,
        SIGN_OFF
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = MoaApplication.getInstance2().getKvStore();
        readIntent();
        try {
            if (this.mode == LocationMode2.SHARE_LOCATION) {
                setContentView(R.layout.layout_map_share);
            } else if (this.mode == LocationMode2.PROCESS_USE) {
                setContentView(R.layout.layout_map_process);
            } else if (this.mode == LocationMode2.WORKFLOW_LOCATION || this.mode == LocationMode2.LEGWORK_LOCATION || this.mode == LocationMode2.LEGWORK_REFRESH) {
                setContentView(R.layout.layout_map_sign_location);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Retry once after freeing memory
            System.gc();
            // If the layout still cannot be inflated, the screen shows a low-memory toast and
            // finishes without touching the map views, since none of them exist.
            try {
                if (this.mode == LocationMode2.SHARE_LOCATION) {
                    setContentView(R.layout.layout_map_share);
                } else if (this.mode == LocationMode2.PROCESS_USE) {
                    setContentView(R.layout.layout_map_process);
                } else if (this.mode == LocationMode2.WORKFLOW_LOCATION || this.mode == LocationMode2.LEGWORK_LOCATION || this.mode == LocationMode2.LEGWORK_REFRESH) {
                    setContentView(R.layout.layout_map_sign_location);
                }
            } catch (OutOfMemoryError e2) {
                showToastById(R.string.memory_low_clean_and_retry);
                finish();
                return;
            }
        }
        initMap(savedInstanceState);
        initTitleBar();
        initLocationTag();
        setupGeocoders();
        loadInitialLocation();
        // With several workflow addresses, loadInitialLocation has already fixed zoom 16 centred
        // on the current point. Fitting a region to one target would override that, so fitting is
        // skipped.
        this.mapView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (!MapActivity.this.hasMultipleAddresses) {
                    MapActivity.this.fitMapRegion();
                }
            }
        });
        // The enter transition is paired with the exit call in finish, both keyed on the same
        // flag.
        if (this.enterAnimate) {
            ActivityUtils.applyTransition(this);
        }
    }

    /**
     * Without an intent every field keeps its default, so mode stays null and no layout branch in
     * onCreate matches. An intent without "type" is treated as SHARE_LOCATION rather than going
     * through fromCode.
     */
    private void readIntent() {
        this.intent = getIntent();
        if (this.intent != null) {
            if (!this.intent.hasExtra("type")) {
                this.mode = LocationMode2.SHARE_LOCATION;
            } else {
                this.mode = LocationMode2.fromCode(this.intent.getIntExtra("type", 0));
            }
            this.locationArg = this.intent.getStringExtra("location");
            this.centerTitle = this.intent.getStringExtra("center_title");
            this.leftTitle = this.intent.getStringExtra("left_title");
            this.rightTitle = this.intent.getStringExtra("right_title");
            this.deleteVisible = this.intent.getBooleanExtra("vis_delete", true);
            this.workflowLocation = this.intent.getStringExtra("workflow_location");
            this.customerLocation = this.intent.getStringExtra("customer_location");
            this.topRightVisible = this.intent.getBooleanExtra("extra_top_right_visible", true);
            this.time = this.intent.getLongExtra("extra_time", 0L);
            this.locationReady = true;
            if (this.intent.hasExtra("workflow_type")) {
                // "workflow_type" is read as a serializable SignType. When it is absent, signType
                // stays null and updateWorkflowRange uses the sign-off wording.
                this.signType = (SignType) this.intent.getSerializableExtra("workflow_type");
            }
            this.enterAnimate = this.intent.getBooleanExtra("enter_animate", false);
            // The list may be null. isNotEmpty is checked before size so that a missing extra
            // leaves hasMultipleAddresses false.
            this.workflowAddresses = this.intent.getParcelableArrayListExtra("workflow_more_address");
            if (CollectionUtils.isNotEmpty(this.workflowAddresses) && this.workflowAddresses.size() > 1) {
                this.hasMultipleAddresses = true;
            }
        }
    }

    /**
     * Fetches the server time for the refresh screen. The callback is posted to the UI thread
     * before it touches rangeText. A null payload keeps the old time but still stops the spinner,
     * and an error shows only the error-code toast.
     */
    private void requestLegworkTime() {
        LegWorkRepository.fetchServerTime(new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
                MapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!callbackInfo.error) {
                            // The payload is cast to Long, so the repository is expected to
                            // deliver a Long for this request.
                            Long data = (Long) callbackInfo.data;
                            if (data != null) {
                                MapActivity.this.time = data;
                                MapActivity.this.showTime(data.longValue());
                            }
                            MapActivity.this.stopRefreshAnimation();
                        } else {
                            new ErrorMessages().showErrorToast(MapActivity.this, callbackInfo.errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * The map view starts invisible when no location argument was passed, and loadInitialLocation
     * or applyLocatedAddress reveals it once a point is known. mapView.onCreate must receive the
     * saved state before getMap is used.
     */
    private void initMap(Bundle savedInstanceState) {
        this.mapView = (GarsadexMapView) findViewById(R.id.bmapsView);
        if (!hasLocationArg()) {
            this.mapView.setVisibility(View.INVISIBLE);
        }
        this.mapView.onCreate(savedInstanceState);
        this.map = this.mapView.getMap();
        // WORKFLOW_LOCATION and LEGWORK_LOCATION get no location listener, so they show only the
        // positions passed in. onResume skips resumeLocation for the same two modes.
        if (!(this.mode == LocationMode2.WORKFLOW_LOCATION || this.mode == LocationMode2.LEGWORK_LOCATION)) {
            this.mapView.setNotifyLocationListener(this.locationListener);
        }
        this.map.setOnCameraChangeListener(this);
        this.map.setOnMapTouchListener(this);
    }

    /**
     * The tag view is added over the whole map, filling both width and height. addressText inside
     * it is the text that sendPosition later prefers as the address.
     */
    private void initLocationTag() {
        this.locationTagView = getLayoutInflater().inflate(R.layout.layout_location_tag, null);
        ((RelativeLayout) findViewById(R.id.rl_map)).addView(this.locationTagView, new WindowManager.LayoutParams(-1, -1));
        this.addressText = (TextView) this.locationTagView.findViewById(R.id.address);
        this.addressText.setText(R.string.sign_locationing);
        // The centre tag is shown only for PROCESS_USE and for sharing a new point. The viewer and
        // sign-in screens show their address through mapView instead.
        if (hasSharedLocation() || this.mode == LocationMode2.WORKFLOW_LOCATION || this.mode == LocationMode2.LEGWORK_LOCATION || this.mode == LocationMode2.LEGWORK_REFRESH) {
            this.locationTagView.setVisibility(View.GONE);
            this.tagVisible = false;
            return;
        }
        this.tagVisible = true;
    }

    /**
     * This and isShareNewLocation split SHARE_LOCATION mode by whether a location argument was
     * passed. For every other mode both return false.
     */
    private boolean hasSharedLocation() {
        return this.mode == LocationMode2.SHARE_LOCATION && !StringUtils.isEmpty(this.locationArg);
    }

    private boolean isShareNewLocation() {
        return this.mode == LocationMode2.SHARE_LOCATION && StringUtils.isEmpty(this.locationArg);
    }

    private boolean hasLocationArg() {
        return !StringUtils.isEmpty(this.locationArg);
    }

    private void initTitleBar() {
        // The spec builds left item 0 as a back image button and left item 1 as a cancel text. A
        // later block shows exactly one of the two, depending on enterAnimate.
        this.titleBar = TitleBar.create(this, this, this, this, R.id.title, R.id.tv_title, null, new Object[]{ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TextView.class, Integer.valueOf(R.string.cancel), TitleBar.LEFT_MARKER, TextView.class});
        this.locationButton = (ImageView) findViewById(R.id.location);
        // Right item 0 starts hidden, and each mode below decides whether to show it and what it
        // does.
        this.titleBar.hideRightItem(0);
        if (!StringUtils.isEmpty(this.leftTitle)) {
            this.titleBar.setLeftItemText(1, this.leftTitle);
        }
        // PROCESS_USE returns the chosen point through sendClickListener on a separate send
        // button. The right item becomes a delete action only when a location was passed in and
        // vis_delete allows it.
        if (this.mode == LocationMode2.PROCESS_USE) {
            this.sendButton = (Button) findViewById(R.id.btn_send);
            this.sendButton.setOnClickListener(this.sendClickListener);
            if (!StringUtils.isEmpty(this.locationArg)) {
                if (this.deleteVisible) {
                    this.titleBar.showRightItem(0);
                } else {
                    this.titleBar.hideRightItem(0);
                }
                this.titleBar.setRightItemResource(0, R.string.del_location);
                this.titleBar.getRightView(0).setOnClickListener(this.deleteClickListener);
            }
            if (!StringUtils.isEmpty(this.centerTitle)) {
                this.titleBar.setCenterTextValue(this.centerTitle);
            } else {
                this.titleBar.setCenterItemResource(R.string.select_location);
            }
            this.searchInputView = findViewById(R.id.linear_search_input);
            this.searchInputView.setOnClickListener(this);
            if (hasSharedLocation()) {
                this.searchInputView.setVisibility(View.GONE);
            }
        } else if (this.mode == LocationMode2.SHARE_LOCATION) {
            // In SHARE_LOCATION the right item turns into navigation when a location was passed,
            // or into send otherwise. For sending, it stays hidden until applyAddressText or
            // applyLocatedAddress has a non-empty address.
            if (!StringUtils.isEmpty(this.locationArg)) {
                if (this.deleteVisible) {
                    this.titleBar.showRightItem(0);
                } else {
                    this.titleBar.hideRightItem(0);
                }
                this.titleBar.setRightItemResource(0, R.string.navigation);
                this.titleBar.getRightView(0).setOnClickListener(this.navigationClickListener);
                if (!StringUtils.isEmpty(this.centerTitle)) {
                    this.titleBar.setCenterTextValue(this.centerTitle);
                } else {
                    this.titleBar.setCenterItemResource(R.string.check_location);
                }
            } else {
                if (!TextUtils.isEmpty(this.rightTitle)) {
                    this.titleBar.setRightItemText(0, this.rightTitle);
                } else {
                    this.titleBar.setRightItemResource(0, R.string.send);
                }
                this.titleBar.getRightView(0).setOnClickListener(this.sendClickListener);
                if (!StringUtils.isEmpty(this.centerTitle)) {
                    this.titleBar.setCenterTextValue(this.centerTitle);
                } else {
                    this.titleBar.setCenterItemResource(R.string.send_location);
                }
            }
            this.searchInputView = findViewById(R.id.linear_search_input);
            this.searchInputView.setOnClickListener(this);
            if (hasSharedLocation()) {
                this.searchInputView.setVisibility(View.GONE);
            }
        } else if (this.mode == LocationMode2.WORKFLOW_LOCATION) {
            // The over-offset entry would appear only without network or off Wi-Fi. Since
            // locationReady is always true after readIntent, the first branch hides the item here.
            this.rangeText = (TextView) findViewById(R.id.txt_range);
            if (this.locationReady) {
                this.titleBar.hideRightItem(0);
            } else if (!ActivityUtils.isNetworkAvailable(this) || NetChangeReciver.getNetworkClass(this) != NetChangeReciver.NetworkClass.NETWORK_WIFI) {
                this.titleBar.showRightItem(0);
                this.titleBar.setRightItemResource(0, R.string.location_over_offset);
                this.titleBar.getRightView(0).setOnClickListener(this.overOffsetClickListener);
            } else {
                this.titleBar.hideRightItem(0);
            }
            if (!StringUtils.isEmpty(this.centerTitle)) {
                this.titleBar.setCenterTextValue(this.centerTitle);
            } else {
                this.titleBar.setCenterItemResource(R.string.workattence_location);
            }
            this.locationButton.setVisibility(View.GONE);
        } else if (this.mode == LocationMode2.LEGWORK_LOCATION) {
            this.rangeText = (TextView) findViewById(R.id.txt_range);
            this.titleBar.hideRightItem(0);
            if (!StringUtils.isEmpty(this.centerTitle)) {
                this.titleBar.setCenterTextValue(this.centerTitle);
            } else {
                this.titleBar.setCenterItemResource(R.string.legwork_location);
            }
            this.locationButton.setVisibility(View.GONE);
        } else if (this.mode == LocationMode2.LEGWORK_REFRESH) {
            this.rangeText = (TextView) findViewById(R.id.txt_range);
            if (!StringUtils.isEmpty(this.centerTitle)) {
                this.titleBar.setCenterTextValue(this.centerTitle);
            } else {
                this.titleBar.setCenterItemResource(R.string.legwork_location);
            }
            this.locationButton.setVisibility(View.GONE);
        }
        // Both variants route to leftBtnClick, the same path as the system back key, so the
        // LEGWORK_REFRESH result is set either way.
        if (this.enterAnimate) {
            this.titleBar.hideLeftItem(0);
            this.titleBar.showLeftItem(1);
            this.titleBar.getLeftView(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapActivity.this.leftBtnClick(v);
                }
            });
        } else {
            this.titleBar.showLeftItem(0);
            this.titleBar.hideLeftItem(1);
            this.titleBar.getLeftView(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapActivity.this.leftBtnClick(v);
                }
            });
        }
        this.locationButton.setOnClickListener(this);
    }

    /**
     * The animation is created lazily and reused. The spinning view is whatever right item 0
     * holds, which setupRefreshTitle replaced with an ImageButton, so this cast holds only after
     * that replacement.
     */
    private void startRefreshAnimation() {
        if (this.refreshAnimation == null) {
            // Spins about its own centre, once every 300 ms, with no end.
            this.refreshAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.refreshAnimation.setDuration(300L);
            this.refreshAnimation.setRepeatCount(Animation.INFINITE);
            this.refreshAnimation.setInterpolator(new LinearInterpolator());
        }
        if (this.refreshButton == null) {
            this.refreshButton = (ImageButton) this.titleBar.getRightView(0);
        }
        this.refreshButton.startAnimation(this.refreshAnimation);
    }

    /**
     * Instead of cancelling, this drops the repeat count so the current turn completes and the
     * animation ends there. It does nothing if the spinner was never started.
     */
    private void stopRefreshAnimation() {
        if (this.refreshAnimation != null) {
            this.refreshAnimation.setRepeatCount(0);
        }
    }

    /**
     * The date pattern comes from a string resource, so the text shown depends on the locale
     * resources.
     */
    private void showTime(long time) {
        this.rangeText.setText(TimeUtils.formatTime(time, getString(R.string.time_format_M_d_HH_mm_Chinese)));
    }

    /**
     * Routed through leftBtnClick so that the back key also returns the legwork point and time.
     */
    @Override
    public void onBackPressed() {
        leftBtnClick(null);
    }

    /**
     * Used only in LEGWORK_REFRESH mode. A time of 0 or less, which is the default when
     * "extra_time" is missing, shows the locating tip instead of a date.
     */
    private void setupRefreshTitle() {
        findViewById(R.id.txt_range).setVisibility(View.VISIBLE);
        if (this.time <= 0L) {
            this.rangeText.setText(R.string.tip_locationing);
        } else {
            showTime(this.time);
        }
        // The right title item is replaced with a borderless refresh ImageButton. A tap spins it
        // and starts a fresh location with findPlace set to true.
        if (this.topRightVisible) {
            this.handler = new Handler();
            ImageButton imageButton = new ImageButton(this);
            imageButton.setImageResource(R.drawable.title_refresh);
            this.titleBar.replaceItem(R.id.view_title_right, imageButton, new TitleBar.ViewDecorator() {
                @Override
                public void decorate(View view) {
                    ((ImageButton) view).setBackgroundDrawable(null);
                }
            });
            this.titleBar.getRightView(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.info(MapActivity.this.logTag, "点击了刷新按钮");
                    MapActivity.this.startRefreshAnimation();
                    MapActivity.this.startLocating(true);
                }
            });
        } else {
            this.titleBar.hideRightItem(0);
        }
    }

    /**
     * The map starts at the last known location, then parseLocationArgs lets the intent's x/y
     * extras and the location argument override that point. A point with a zero latitude or
     * longitude is treated as unknown and leaves the map view in its current visibility state.
     */
    private void loadInitialLocation() {
        LocationPointInfo locationPointInfo = LocationUtils.getLastLocation();
        moveMapTo(locationPointInfo.latitude, locationPointInfo.longitude);
        this.currentLatLng = parseLocationArgs(locationPointInfo.latitude, locationPointInfo.longitude);
        if (this.currentLatLng.latitude != 0.0d && this.currentLatLng.longitude != 0.0d) {
            this.mapView.setVisibility(View.VISIBLE);
            this.mapView.moveTo(this.currentLatLng, false);
        }
        this.anchorLatLng = this.currentLatLng;
        // Viewing a passed location: its address is shown from the argument or resolved from the
        // coordinates, and locating starts with findPlace false so navigation can obtain a device
        // fix.
        if (hasSharedLocation()) {
            if (TextUtils.isEmpty(this.formattedAddress)) {
                queryAddressAsync(new LatLonPoint(this.currentLatLng.latitude, this.currentLatLng.longitude));
            } else {
                updateAddress();
            }
            startLocating(false);
        } else if (this.mode == LocationMode2.WORKFLOW_LOCATION) {
            this.mapView.setVisibility(View.VISIBLE);
            this.workflowLatLng = parseWorkflowLatLng();
            // Several workflow addresses are each marked at zoom 16, and the single-distance text
            // is hidden because no single target exists.
            if (this.hasMultipleAddresses) {
                this.mapView.zoomLevel = 16.0f;
                this.mapView.moveTo(this.currentLatLng, false);
                this.rangeText.setVisibility(View.GONE);
                for (WaPosition waPosition : this.workflowAddresses) {
                    LatLng latLng = new LatLng(waPosition.latitude, waPosition.longitude);
                    this.mapView.showTargetMarker(latLng);
                }
            } else if (this.workflowLatLng != null) {
                this.mapView.showTargetMarker(this.workflowLatLng);
            }
            // Range and address come from currentLatLng, which in this mode is the passed location
            // rather than a device fix, because this mode attaches no location listener.
            updateWorkflowRange();
            if (TextUtils.isEmpty(this.formattedAddress)) {
                queryAddressAsync(new LatLonPoint(this.currentLatLng.latitude, this.currentLatLng.longitude));
            } else {
                updateAddress();
            }
        } else if (this.mode == LocationMode2.LEGWORK_LOCATION) {
            this.mapView.setVisibility(View.VISIBLE);
            this.legworkLatLng = parseCustomerLocation();
            updateLegworkRange();
            if (this.legworkLatLng != null) {
                this.mapView.showCustomerMarker(this.legworkLatLng);
            }
            if (TextUtils.isEmpty(this.formattedAddress)) {
                queryAddressAsync(new LatLonPoint(this.currentLatLng.latitude, this.currentLatLng.longitude));
            } else {
                updateAddress();
            }
        } else if (this.mode == LocationMode2.LEGWORK_REFRESH) {
            this.mapView.setVisibility(View.VISIBLE);
            setupRefreshTitle();
            if (TextUtils.isEmpty(this.formattedAddress)) {
                queryAddressAsync(new LatLonPoint(this.currentLatLng.latitude, this.currentLatLng.longitude));
            } else {
                updateAddress();
            }
        } else {
            // PROCESS_USE, or sharing a new point. Only strictly positive last-known coordinates
            // are used here. Without an address from the argument, the last fix's address is
            // shown; with one, only the city is re-resolved.
            if (locationPointInfo.latitude > 0.0d && locationPointInfo.longitude > 0.0d) {
                if (TextUtils.isEmpty(this.address)) {
                    this.address = locationPointInfo.address;
                    applyAddressText();
                } else {
                    queryCityAsync(new LatLonPoint(this.currentLatLng.latitude, this.currentLatLng.longitude));
                }
            }
            // With no location argument, locating starts with findPlace true. PROCESS_USE with an
            // argument starts no locating and keeps the passed point.
            if (!hasLocationArg()) {
                showToastById(R.string.sign_locationing);
                startLocating(true);
            } else if (this.mode == LocationMode2.SHARE_LOCATION) {
                showToastById(R.string.sign_locationing);
                startLocating(false);
                if (TextUtils.isEmpty(this.address)) {
                    queryCityAsync(new LatLonPoint(this.currentLatLng.latitude, this.currentLatLng.longitude));
                }
            }
        }
    }

    /**
     * A zero latitude or longitude means no fix, so the map is left alone. The sign-in and legwork
     * modes never recentre to the device, so the passed point stays in view.
     */
    private void moveMapTo(double latitude, double longitude) {
        if (latitude != 0.0d && longitude != 0.0d && this.mode != LocationMode2.LEGWORK_REFRESH && this.mode != LocationMode2.WORKFLOW_LOCATION && this.mode != LocationMode2.LEGWORK_LOCATION) {
            this.mapView.showCurrentLocation(new LatLng(latitude, longitude));
        }
    }

    /**
     * Called once the map has loaded, so the region can be computed. It frames the target and the
     * current point together, and does nothing in other modes or when either point is missing.
     */
    private void fitMapRegion() {
        if (this.mode == LocationMode2.WORKFLOW_LOCATION) {
            if (this.workflowLatLng != null && this.currentLatLng != null) {
                this.mapView.setMapRegion(this.workflowLatLng, this.currentLatLng);
            }
        } else if (this.mode == LocationMode2.LEGWORK_LOCATION && this.legworkLatLng != null && this.currentLatLng != null) {
            this.mapView.setMapRegion(this.legworkLatLng, this.currentLatLng);
        }
    }

    /**
     * Below 1000 m the distance is shown as whole metres and above that as kilometres. For
     * example, 742.6 m shows as 742, while 2500 m is passed as 2.5 to the kilometre string.
     */
    private void updateWorkflowRange() {
        if (this.workflowLatLng != null && this.currentLatLng != null) {
            double meters = LocationUtils.distance(this.currentLatLng, this.workflowLatLng);
            String signtypeStr;
            if (this.signType == SignType.SIGN_ON) {
                signtypeStr = getString(R.string.sign_on_workattendance);
            } else {
                signtypeStr = getString(R.string.sign_off_workattendance);
            }
            if (meters < 1000.0d) {
                this.rangeText.setText(getString(R.string.workflow_sign_range_m, new Object[]{signtypeStr, Integer.valueOf((int) meters)}));
            } else {
                this.rangeText.setText(getString(R.string.workflow_sign_range_gl, new Object[]{signtypeStr, Double.valueOf(meters / 1000.0d)}));
            }
        }
    }

    /**
     * Unlike the workflow version, a missing target or current point hides the range text
     * altogether.
     */
    private void updateLegworkRange() {
        if (this.legworkLatLng == null || this.currentLatLng == null) {
            this.rangeText.setVisibility(View.GONE);
            return;
        }
        double meters = LocationUtils.distance(this.currentLatLng, this.legworkLatLng);
        if (meters < 1000.0d) {
            this.rangeText.setText(getString(R.string.legwork_range_m, new Object[]{Integer.valueOf((int) meters)}));
        } else {
            this.rangeText.setText(getString(R.string.legwork_sign_range_gl, new Object[]{Double.valueOf(meters / 1000.0d)}));
        }
    }

    // Location strings are "longitude,latitude[,address]"
    private LatLng parseLocationArgs(double latitude, double longitude) {
        // Precedence runs from the last-fix arguments, to the intent's y/x extras, to the location
        // argument. For "116.40,39.91,Some Road", latitude becomes 39.91, longitude 116.40, and
        // address "Some Road".
        if (this.intent.hasExtra("x") && this.intent.hasExtra("y")) {
            Bundle bundle = this.intent.getExtras();
            latitude = bundle.getDouble("y");
            longitude = bundle.getDouble("x");
        }
        if (!TextUtils.isEmpty(this.locationArg)) {
            String[] arrayLoc = this.locationArg.split(",");
            if (arrayLoc.length >= 2) {
                // A number that fails to parse is caught here. The coordinates keep whatever
                // values they held before the failing field, so an invalid argument falls back to
                // the earlier sources.
                try {
                    if (this.mode == LocationMode2.LEGWORK_REFRESH) {
                        this.legworkPoint = new LocationPointInfo();
                    }
                    latitude = Double.valueOf(arrayLoc[1]);
                    longitude = Double.valueOf(arrayLoc[0]);
                    if (this.mode == LocationMode2.LEGWORK_REFRESH) {
                        this.legworkPoint.latitude = latitude;
                        this.legworkPoint.longitude = longitude;
                    }
                    if (arrayLoc.length >= 3) {
                        // A third field that is empty or the literal text "null" becomes an empty
                        // address. Setting formattedAddress as well stops later geocoding from
                        // replacing a passed address.
                        if (!TextUtils.isEmpty(arrayLoc[2]) && !arrayLoc[2].equals("null")) {
                            this.address = arrayLoc[2];
                        } else {
                            this.address = "";
                        }
                        this.formattedAddress = this.address;
                        if (this.mode == LocationMode2.LEGWORK_REFRESH) {
                            this.legworkPoint.shortAddress = this.address;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * Reads workflowLocation in the same "longitude,latitude" order. Fewer than two fields yields
     * null. A number that fails to parse is not caught and throws out of this method.
     */
    private LatLng parseWorkflowLatLng() {
        LatLng latLng = null;
        if (!TextUtils.isEmpty(this.workflowLocation)) {
            String[] arrayLoc = this.workflowLocation.split(",");
            if (arrayLoc.length >= 2) {
                latLng = new LatLng(Double.valueOf(arrayLoc[1]).doubleValue(), Double.valueOf(arrayLoc[0]).doubleValue());
            }
        }
        return latLng;
    }

    /**
     * Parses customerLocation as "longitude,latitude". A number that fails to parse throws here
     * too.
     */
    private LatLng parseCustomerLocation() {
        LatLng latLng = null;
        if (!TextUtils.isEmpty(this.customerLocation)) {
            String[] arrayLoc = this.customerLocation.split(",");
            if (arrayLoc.length >= 2) {
                latLng = new LatLng(Double.valueOf(arrayLoc[1]).doubleValue(), Double.valueOf(arrayLoc[0]).doubleValue());
            }
        }
        return latLng;
    }

    /**
     * Only cityGeocoder and addressGeocoder receive queries, through queryCityAsync and
     * queryAddressAsync. Forward geocoding callbacks are left empty because only reverse lookups
     * are made.
     */
    private void setupGeocoders() {
        this.cityGeocoder = new GeocodeSearch(this);
        this.cityGeocoder.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (CollectionUtils.isActivityAlive(MapActivity.this)) {
                    // Any failed code, or a missing result or address, shows the error text with
                    // the message for that code. The tag then displays the refresh-error string,
                    // and city and address keep their earlier values.
                    if (!GeocodeErrorHelper.getInstance().isSuccess(rCode) || result == null || result.getRegeocodeAddress() == null || result.getRegeocodeAddress().getFormatAddress() == null) {
                        MapActivity.this.showToast(MapActivity.this.getString(R.string.parse_address_err, new Object[]{GeocodeErrorHelper.getInstance().getErrorMessage(rCode)}));
                        MapActivity.this.addressText.setText(R.string.location_refresh_error);
                        return;
                    }
                    MapActivity.this.city = result.getRegeocodeAddress().getCity();
                    MapActivity.this.province = result.getRegeocodeAddress().getProvince();
                    // The province prefix is stripped from the displayed address, and province is
                    // still kept separately for sendPosition.
                    MapActivity.this.address = LocationUtils.stripProvince(result.getRegeocodeAddress().getFormatAddress(), result.getRegeocodeAddress().getProvince());
                    // Regions without a city fall back to the province name
                    if (TextUtils.isEmpty(MapActivity.this.city)) {
                        MapActivity.this.city = result.getRegeocodeAddress().getProvince();
                        // For regions that have no city, the province name is checked against the
                        // Hong Kong and Macao prefixes and replaced by their region names.
                        if (!TextUtils.isEmpty(MapActivity.this.city) && MapActivity.this.city.startsWith(MapActivity.this.getString(R.string.hong_kong))) {
                            MapActivity.this.city = MapActivity.this.getString(R.string.hong_kong_region);
                        } else if (!TextUtils.isEmpty(MapActivity.this.city) && MapActivity.this.city.startsWith(MapActivity.this.getString(R.string.macao))) {
                            MapActivity.this.city = MapActivity.this.getString(R.string.macao_region);
                        }
                    }
                    MapActivity.this.applyAddressText();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        this.addressGeocoder = new GeocodeSearch(this);
        this.addressGeocoder.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (GeocodeErrorHelper.getInstance().isSuccess(rCode) && result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                    AppLogger.info(MapActivity.this.logTag, "逆地理编码成功，新地址为：" + result.getRegeocodeAddress().getFormatAddress());
                    // A usable existing formattedAddress, meaning one that is non-blank and not
                    // the literal text "null", wins over the geocoded one. An address passed in
                    // the argument is therefore kept, and the lookup only triggers updateAddress.
                    if (MapActivity.this.formattedAddress == null || TextUtils.isEmpty(MapActivity.this.formattedAddress.trim()) || MapActivity.this.formattedAddress.equals("null")) {
                        MapActivity.this.formattedAddress = result.getRegeocodeAddress().getFormatAddress();
                    }
                    MapActivity.this.updateAddress();
                } else {
                    AppLogger.info(MapActivity.this.logTag, "逆地理编码失败");
                    // When the lookup fails but an address already exists, it is still displayed.
                    // The error toast appears only when nothing can be shown.
                    if (MapActivity.this.formattedAddress != null && !TextUtils.isEmpty(MapActivity.this.formattedAddress.trim()) && !MapActivity.this.formattedAddress.equals("null")) {
                        MapActivity.this.updateAddress();
                    } else {
                        MapActivity.this.showToastById(R.string.parse_address_err);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        this.markerGeocoder = new GeocodeSearch(this);
        this.markerGeocoder.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (!GeocodeErrorHelper.getInstance().isSuccess(rCode) || result == null || result.getRegeocodeAddress() == null || result.getRegeocodeAddress().getFormatAddress() == null) {
                    MapActivity.this.showToast(MapActivity.this.getString(R.string.parse_address_err, new Object[]{GeocodeErrorHelper.getInstance().getErrorMessage(rCode)}));
                } else {
                    MapActivity.this.mapView.showTargetMarker(MapActivity.this.workflowLatLng);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
    }

    /**
     * Shows formattedAddress for the current point, using the title and marker style of each mode.
     * address is first aligned with formattedAddress so that sendPosition and leftBtnClick read
     * the same text.
     */
    private void updateAddress() {
        this.address = this.formattedAddress;
        if (!this.searchResultApplied) {
            if (this.mode == LocationMode2.WORKFLOW_LOCATION) {
                // With no address yet, a placeholder is drawn and AddressResolver is queried. Its
                // callback redraws either the short address or a failure title at the same point.
                if (TextUtils.isEmpty(this.formattedAddress)) {
                    this.mapView.showAddressWithTitle(this.currentLatLng, getString(R.string.prase_location_2), getString(R.string.sign_address), false, false);
                    new AddressResolver(this.currentLatLng.latitude, this.currentLatLng.longitude).resolve(this, new AddressResolver.GeocodeListener() {
                        @Override
                        public void onResolved(LatLonPoint query, boolean success, int resultCode, String errorMsg, String shortAddress, String formatAddress, String province, String city, String district) {
                            if (success) {
                                MapActivity.this.formattedAddress = formatAddress;
                                MapActivity.this.address = MapActivity.this.formattedAddress;
                                MapActivity.this.mapView.showAddressWithTitle(MapActivity.this.currentLatLng, shortAddress, MapActivity.this.getString(R.string.sign_address), false, false);
                            } else {
                                MapActivity.this.showToast(errorMsg);
                                MapActivity.this.mapView.showAddressWithTitle(MapActivity.this.currentLatLng, MapActivity.this.getString(R.string.prase_location_2_fail), MapActivity.this.getString(R.string.sign_address), false, false);
                            }
                        }
                    });
                } else {
                    this.mapView.showAddressWithTitle(this.currentLatLng, this.formattedAddress, getString(R.string.sign_address), false, false);
                }
            } else if (this.mode == LocationMode2.LEGWORK_REFRESH) {
                this.mapView.showAddressWithTitle(this.currentLatLng, this.formattedAddress, getString(R.string.place_to_visit), true, false);
                // legworkPoint is created here when the location argument did not parse; it is
                // the value returned on exit.
                if (this.legworkPoint == null) {
                    this.legworkPoint = new LocationPointInfo();
                }
                this.legworkPoint.latitude = this.currentLatLng.latitude;
                this.legworkPoint.longitude = this.currentLatLng.longitude;
                this.legworkPoint.shortAddress = this.formattedAddress;
                // Each address update in refresh mode also re-fetches the server time, so the time
                // returned matches the refreshed point.
                if (this.topRightVisible) {
                    requestLegworkTime();
                }
            } else if (this.mode == LocationMode2.LEGWORK_LOCATION) {
                this.mapView.showAddressWithTitle(this.currentLatLng, this.formattedAddress, getString(R.string.place_to_visit), false, false);
            } else {
                this.mapView.showAddressWithTitle(this.currentLatLng, this.formattedAddress, null, false, false);
            }
        } else {
            // After a search pick, the mode-specific marker drawing is bypassed. The map is
            // recentred and the address goes straight to the tag text.
            this.mapView.moveTo(this.currentLatLng, false);
            this.addressText.setText(this.formattedAddress);
        }
    }

    private void applyAddressText() {
        this.addressReady = true;
        this.addressText.setText(this.address);
        if (isShareNewLocation() && !TextUtils.isEmpty(this.address)) {
            this.titleBar.showRightItem(0);
        }
    }

    /**
     * Unlike applyAddressText, this is used for a located fix. It also enables the navigation item
     * when viewing a passed location and makes the map visible.
     */
    private void applyLocatedAddress() {
        this.addressReady = true;
        this.addressText.setText(this.address);
        if (isShareNewLocation() && !TextUtils.isEmpty(this.address)) {
            this.titleBar.showRightItem(0);
        } else if (hasSharedLocation()) {
            this.titleBar.showRightItem(0);
        }
        this.mapView.setVisibility(View.VISIBLE);
    }

    /**
     * The query searches within 200 m of the point using AMap coordinates. The result arrives
     * asynchronously in the cityGeocoder listener.
     */
    public void queryCityAsync(LatLonPoint point) {
        RegeocodeQuery query = new RegeocodeQuery(point, 200.0f, "autonavi");
        this.cityGeocoder.getFromLocationAsyn(query);
    }

    /**
     * The same query as queryCityAsync, but the reply goes to addressGeocoder, which feeds
     * updateAddress rather than the city fields.
     */
    public void queryAddressAsync(LatLonPoint point) {
        RegeocodeQuery query = new RegeocodeQuery(point, 200.0f, "autonavi");
        this.addressGeocoder.getFromLocationAsyn(query);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_search_input:
                openSearch();
                break;
            case R.id.location:
                showToastById(R.string.sign_locationing);
                startLocating(true);
                break;
            default:
                break;
        }
    }

    /**
     * In LEGWORK_REFRESH mode the point is returned as "longitude,latitude,shortAddress", the
     * order parseLocationArgs reads. For example: "116.4,39.9,Some Road".
     */
    public void leftBtnClick(View v) {
        if (this.mode == LocationMode2.LEGWORK_REFRESH) {
            Intent intent = new Intent();
            intent.putExtra("extra_legwork_location", this.legworkPoint.longitude + "," + this.legworkPoint.latitude + "," + this.legworkPoint.shortAddress);
            intent.putExtra("extra_time", this.time);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Resets the state that depends on a fix. addressReady stays false until an address arrives,
     * so sendPosition cannot return a stale point while locating. findPlace is passed on to
     * mapView.startTracking.
     */
    public void startLocating(boolean findPlace) {
        this.locating = true;
        this.userTouched = false;
        this.mapView.resetLocation();
        this.addressText.setText(R.string.sign_locationing);
        this.addressReady = false;
        this.mapView.startTracking(findPlace);
    }

    /**
     * The search screen needs a city. It uses the located or geocoded city first, then "city_name"
     * from preferences, and otherwise only shows a toast. The reply arrives in onActivityResult;
     * request code 1000 is not checked there.
     */
    public void openSearch() {
        this.userTouched = true;
        if (TextUtils.isEmpty(this.city)) {
            String storedCity = this.settings.getString("city_name");
            if (TextUtils.isEmpty(storedCity)) {
                showCenterToastById(R.string.prase_location);
            } else {
                Intent intent = new Intent(this, MapSearchActivity.class);
                intent.putExtra("city_name", storedCity);
                startActivityForResult(intent, 1000);
            }
        } else {
            Intent intent2 = new Intent(this, MapSearchActivity.class);
            intent2.putExtra("city_name", this.city);
            startActivityForResult(intent2, 1000);
        }
    }

    /**
     * The exit transition runs after super.finish, matching the enter transition that onCreate
     * applied under the same flag.
     */
    @Override
    public void finish() {
        super.finish();
        if (this.enterAnimate) {
            ActivityUtils.onActivityFinish(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mapView.pauseLocation();
    }

    /**
     * Location updates are released on every pause. onResume turns them back on only in the modes
     * where initMap attached the listener.
     */
    @Override
    protected void onPause() {
        if (this.mapView != null) {
            this.mapView.onPause();
        }
        super.onPause();
        this.mapView.releaseLocation();
    }

    @Override
    protected void onResume() {
        if (this.mapView != null) {
            this.mapView.onResume();
        }
        super.onResume();
        if (!(this.mode == LocationMode2.WORKFLOW_LOCATION || this.mode == LocationMode2.LEGWORK_LOCATION)) {
            this.mapView.resumeLocation();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Requires a resolved address and a selected point. selectedLatLng comes from the camera or a
     * search pick, not from the device fix, so the point returned is the one under the map centre.
     */
    public void sendPosition(View v) {
        if (!this.addressReady || this.selectedLatLng == null || this.addressText == null) {
            showCenterToastById(R.string.prase_location);
            return;
        }
        double longitude = this.selectedLatLng.longitude;
        double latitude = this.selectedLatLng.latitude;
        // The visible tag text is preferred over the address field, so a search pick's name or an
        // address shown after a drag is what gets sent.
        String chosenAddress = !TextUtils.isEmpty(this.addressText.getText().toString()) ? this.addressText.getText().toString() : this.address;
        if (TextUtils.isEmpty(chosenAddress)) {
            showCenterToastById(R.string.prase_location);
            return;
        }
        // The same string goes into both "location" and "loc". For example, longitude 116.4,
        // latitude 39.9 and the text "Some Road" give "116.4,39.9,Some Road".
        String location = longitude + "," + latitude + "," + chosenAddress;
        Intent intent = new Intent();
        intent.putExtra("location", location);
        intent.putExtra("loc", location);
        intent.putExtra("city", this.city);
        intent.putExtra("province", this.province);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // -1 is RESULT_OK. Only a search result split into exactly three fields is applied, so
            // an address that itself contains a comma is ignored. Moving the map then triggers
            // onCameraChangeFinish, which re-resolves the city.
            case -1:
                if (data != null) {
                    this.locationArg = data.getStringExtra("location");
                    if (!TextUtils.isEmpty(this.locationArg)) {
                        String[] tempS = this.locationArg.split(",");
                        if (tempS.length == 3) {
                            this.searchResultApplied = true;
                            double longitude = Double.valueOf(tempS[0]);
                            double latitude = Double.valueOf(tempS[1]);
                            this.address = tempS[2];
                            this.selectedLatLng = new LatLng(latitude, longitude);
                            this.mapView.moveTo(this.selectedLatLng, false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 0:
            default:
                return;
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * Called when a camera move ends. The zoom is kept so that later mapView moves reuse it.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        this.mapView.zoomLevel = position.zoom;
        // While a passed location is being viewed, the camera is not tracked until a search result
        // is applied, so drags there change neither selectedLatLng nor the address.
        if (this.searchResultApplied || !hasSharedLocation()) {
            LatLng target = position.target;
            this.selectedLatLng = new LatLng(target.latitude, target.longitude);
            // Re-resolve the address when the user moved the map or the located point lacks an address
            boolean updateAddress = this.tagVisible && this.userTouched;
            // A device fix without a short or full address forces a city and address lookup, even
            // when the user did not move the map.
            if (this.currentPoint != null && TextUtils.isEmpty(this.currentPoint.shortAddress)) {
                updateAddress = true;
            }
            if (this.currentPoint != null && TextUtils.isEmpty(this.currentPoint.address)) {
                updateAddress = true;
            }
            if (updateAddress) {
                queryCityAsync(new LatLonPoint(target.latitude, target.longitude));
                this.addressText.setText(R.string.sign_update_address);
                this.addressReady = false;
            }
        }
    }

    /**
     * Any touch counts as a user move, so the next camera stop re-geocodes when the centre tag is
     * visible.
     */
    @Override
    public void onTouch(MotionEvent event) {
        this.userTouched = true;
    }
}
