/*
 * Hosts a map screen and gives its subclasses a fixed startup order. onCreate reads
 * CommonMapOptions from the "extra_map_options" extra, using default options if that extra is
 * absent, and then lets the subclass read its own extras. It then wires up the map view, the tip
 * bar, the search bar and the title bar, and calls the onMapCreated hook last. Those steps and
 * later callbacks all read getMapOptions(), so the options must be set first. The resume, pause
 * and destroy lifecycle methods are final and forward to the map view; subclasses extend them
 * through the onMapResume and onMapPause hooks. The listener callbacks give default handling for
 * location errors, address picks and city searches.
 */
package com.garsadex.pocket.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.map.CommonMapOptions;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

public abstract class BaseMapActivity extends BaseFragmentActivity implements InsMapView.CenterPickerListener,
        InsMapView.LocationChangeListener, InsMapView.MapLoadedListener, PocketLocationSearchView.CitySearchListener {

    private InsMapView mapView;
    private PocketLocationSearchView searchBar;
    private TitleBar titleBar;
    private TextView tipBar;

    /**
     * Assigned in initMapOptions before any other init step runs. The later init steps, finish()
     * and the title button helpers all read it through getMapOptions().
     */
    private CommonMapOptions mapOptions;

    protected InsMapView getMapView() {
        return mapView;
    }

    protected TitleBar getTitleBar() {
        return titleBar;
    }

    protected abstract int getLayoutId();

    protected abstract void initIntentData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.map_view_main and R.id.map_tip_bar. R.id.map_search_bar is
        // optional.
        setContentView(getLayoutId());

        // Must run first, because initMapView, initTipBar and initTitleBar all read
        // getMapOptions().
        initMapOptions();

        initMapView(savedInstanceState);

        initTipBar();

        initSearchBar();

        initTitleBar();

        // In showLocation mode the screen gets an entry transition here and a matching exit step
        // in finish().
        if (getMapOptions().showLocation) {
            ActivityUtils.applyTransition(this);
        }

        // Runs last, so overrides can already use getMapView() and getTitleBar().
        onMapCreated(savedInstanceState);
    }

    private void initTipBar() {
        tipBar = (TextView) findViewById(R.id.map_tip_bar);
        // Starts hidden and is made visible only through showTip.
        tipBar.setVisibility(View.GONE);
        // A tip of 0 keeps the tip bar hidden; a positive value is passed to showTip as a string
        // resource id.
        if (getMapOptions().tip > 0) {
            showTip(getMapOptions().tip);
        }
    }

    private void initSearchBar() {
        searchBar = (PocketLocationSearchView) findViewById(R.id.map_search_bar);

        if (searchBar != null) {
            // Both branches register this activity as the second listener. The first listener slot
            // is filled only when the bar is shown.
            if (!shouldShowSearchBar()) {
                searchBar.setVisibility(View.GONE);
                searchBar.setListener(null, this);
            } else {
                searchBar.setVisibility(View.VISIBLE);
                searchBar.setListener(this, this);
            }
        }
    }

    private void initMapView(Bundle savedInstanceState) {
        View map = findViewById(R.id.map_view_main);
        if (map == null) {
            // Having no map view in the layout stops creation here.
            throw new IllegalArgumentException("should contain R.id.mapview");
        }
        mapView = (InsMapView) map;

        // The subclass supplies the base options. A preset location from the common options turns
        // off auto-locating and centers the map on that point.
        PocketMapViewOptions options = createMapOptions();
        // a preset location replaces locating on start
        if (getMapOptions().location != null) {
            options.autoLocate = false;
            options.centerLocation = getMapOptions().location;
        }
        // Receives the same bundle that onSaveInstanceState filled, so the map can restore its
        // state.
        getMapView().init(savedInstanceState, options);
        getMapView().setOnLocationChangeListener(this);
        getMapView().setOnCenterPickerListener(this);
        getMapView().setOnMapLoadedListener(this);
    }

    private void initMapOptions() {
        Intent intent = getIntent();
        if (intent != null) {
            mapOptions = intent.getParcelableExtra("extra_map_options");
            if (mapOptions == null) {
                // If the extra is missing, default builder options are used, so getMapOptions() is
                // non-null from here on.
                mapOptions = new CommonMapOptions.Builder().build();
            }

            // Runs after mapOptions is set, so subclasses may read getMapOptions() while parsing
            // their own extras.
            initIntentData();
        }
    }

    private void initTitleBar() {
        titleBar = createTitleBar();

        if (shouldShowSearchBar()) {
            // The bottom line is dropped when the search bar sits under the title.
            titleBar.hideBottomLine();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        mapView.onResume();
        onMapResume();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        mapView.onPause();
        onMapPause();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        if (getMapOptions().showLocation) {
            ActivityUtils.onActivityFinish(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the search bar.
        searchBar.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract PocketMapViewOptions createMapOptions();

    protected abstract TitleBar createTitleBar();

    protected abstract boolean shouldShowSearchBar();

    protected void onMapCreated(Bundle savedInstanceState) {
    }

    protected void onMapResume() {
    }

    protected void onMapPause() {
    }

    public CommonMapOptions getMapOptions() {
        return mapOptions;
    }

    @Override
    public void onMapReady() {
    }

    @Override
    public void onLocationFound() {
    }

    @Override
    public void onLocationFailed(int errCode, String msg) {
        showToast(msg);
    }

    @Override
    public void onCityMissing() {
        showCenterToastById(R.string.parse_city_err);
    }

    @Override
    public void onAddressPicked(String province, String city, String address) {
        searchBar.setCity(city);
    }

    @Override
    public void onAddressError(int errCode, String msg) {
        showToast(getString(R.string.parse_address_err, msg));
    }

    @Override
    public void onLocationSearched(String city, double lat, double lng) {
        // A searched city always moves the map to zoom 17, whatever the current zoom is.
        mapView.moveTo(lat, lng, 17.0F);
    }

    protected int getLeftButtonRes() {
        // Paired with getButtonClass so the resource fits the view. In showLocation mode the
        // string cancel goes into a TextView; otherwise the back drawable goes into an
        // ImageButton.
        return getMapOptions().showLocation ? R.string.cancel : R.drawable.new_back_btn;
    }

    @NonNull
    protected Class<? extends View> getButtonClass() {
        return getMapOptions().showLocation ? TextView.class : ImageButton.class;
    }

    /**
     * Makes the tip bar visible and sets its text from a string resource id. The CharSequence
     * overload below does the same with literal text.
     */
    protected void showTip(int resId) {
        if (tipBar != null) {
            tipBar.setVisibility(View.VISIBLE);
            tipBar.setText(resId);
        }
    }

    protected void showTip(CharSequence tip) {
        if (tipBar != null) {
            tipBar.setVisibility(View.VISIBLE);
            tipBar.setText(tip);
        }
    }
}
