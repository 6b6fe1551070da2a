/*
 * Review map that shows the parent's location and a target location from the intent as two markers
 * fitted into one view, with a tip giving the distance between them.
 */
package com.garsadex.pocket.map.activity;

import android.os.Bundle;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.procuratorate.R;

public class PwReviewWithTwoPointMapActivity extends CommonReviewMapActivity {

    protected LocationPointInfo targetLocation;
    protected boolean isSignin;

    @Override
    protected PocketMapViewOptions createMapOptions() {
        // Both points go into options.points, so the map fits them together on load. This reads
        // targetLocation, which initIntentData fills.
        return new PocketMapViewOptions().setShowLocateButton(false).setCenterPicker(false)
                .setChooser(false, null).setPoints(new LocationPointInfo[]{location, targetLocation});
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();

        targetLocation = getIntent().getParcelableExtra("extra_target_location");
        // Defaults to true when the extra is absent.
        isSignin = getIntent().getBooleanExtra("extra_is_signin", true);
    }

    @Override
    protected void onMapCreated(Bundle savedInstanceState) {
        getTitleBar().hideAllRightItems();

        if (location != null) {
            BaseMapView.AddressPoint point = new BaseMapView.AddressPoint();
            point.latitude = location.latitude;
            point.longitude = location.longitude;
            point.address = location.address;
            point.title = getString(R.string.planwork_two_location_loca_title);
            point.iconRes = R.drawable.map_center_tag;
            getMapView().addPointMarker(point);
        }

        if (targetLocation != null) {
            BaseMapView.IconPoint targetPoint = new BaseMapView.IconPoint();
            targetPoint.latitude = targetLocation.latitude;
            targetPoint.longitude = targetLocation.longitude;
            targetPoint.iconRes = R.drawable.map_target_center;
            getMapView().addTargetMarker(targetPoint);
        }

        double distance = LocationUtils.getDistance(location, targetLocation);
        // Distances over 1000 m are shown in km: 2500 becomes 2.5, passed to the formatter with
        // precision 1, followed by the km string. A distance of 1000 or less stays in meters with
        // precision 0.
        String distanceStr = distance > 1000
                ? MoneyFormatter.format(distance / 1000, 1) + getString(R.string.km)
                : MoneyFormatter.format(distance, 0) + getString(R.string.m);
        showTip(getString(R.string.planwork_two_location_tips, distanceStr));
    }
}
