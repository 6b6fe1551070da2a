/*
 * Shows one location read from the "extra_review_location" extra, with no search bar. The map is
 * centered on that location, shows and follows the user's own position, and does not locate on
 * start. onMapCreated adds an address marker for the location. The right title item, labeled
 * navigation, opens route guidance from the last known own position to the reviewed location, and
 * it is hidden when no location was given.
 */
package com.garsadex.pocket.map.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.MapUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class CommonReviewMapActivity extends BaseMapActivity {

    /**
     * Filled in initIntentData, which runs before createMapOptions, createTitleBar and
     * onMapCreated, so all three see it. It may be null.
     */
    protected LocationPointInfo location;

    @Override
    protected PocketMapViewOptions createMapOptions() {
        return new PocketMapViewOptions().setShowMyLocation(true).setFollowMyLocation(true, false).setShowLocateButton(true).
                setLocateOnStart(false).setChooser(false, null).setCenterLocation(location);
    }

    @Override
    protected boolean shouldShowSearchBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_map;
    }

    @Override
    protected void initIntentData() {
        location = getIntent().getParcelableExtra("extra_review_location");
    }

    @Override
    protected TitleBar createTitleBar() {
        // An iconResId of 0 falls back to the check_location title.
        TitleBar titleBar = TitleBar.create(this, this, this, this, getMapOptions().iconResId == 0 ?
                R.string.check_location : getMapOptions().iconResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                    case R.id.view_title_right:
                        startNavigation();
                        break;
                }
            }
        }, getButtonClass(), getLeftButtonRes(), TitleBar.LEFT_MARKER, TextView.class, R.string.navigation);

        if (location == null) {
            // Hidden because startNavigation reads location's coordinates.
            titleBar.getRightView(0).setVisibility(View.GONE);
        }

        return titleBar;
    }

    private void startNavigation() {
        // Null until a fix is known; the toast asks the user to wait instead of navigating.
        LocationPointInfo point = getMapView().getLastedLocation();

        if (null == point) {
            showCenterToastById(R.string.please_wait_while_locating);
        } else {
            MapUtils.openNavigation(this, new LatLng(point.getLatitude(), point.getLongitude()),
                    new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    protected void onMapCreated(Bundle savedInstanceState) {
        super.onMapCreated(savedInstanceState);
        if (location != null) {
            BaseMapView.AddressPoint addressPoint = new BaseMapView.AddressPoint();
            addressPoint.latitude = location.latitude;
            addressPoint.longitude = location.longitude;
            addressPoint.address = location.address;
            // The marker text falls back from address to shortAddress to district; for example, an
            // empty address with shortAddress "X" gives "X". An empty string left at the end
            // becomes null.
            if (TextUtils.isEmpty(addressPoint.address)) {
                addressPoint.address = location.shortAddress;
            }
            if (TextUtils.isEmpty(addressPoint.address)) {
                addressPoint.address = location.district;
            }
            if ("".equals(addressPoint.address)) {
                addressPoint.address = null;
            }
            addressPoint.iconRes = (R.drawable.map_center_tag);
            getMapView().addPointMarker(addressPoint);
        }
    }
}
