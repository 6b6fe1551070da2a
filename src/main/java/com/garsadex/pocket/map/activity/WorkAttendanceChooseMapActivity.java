/*
 * Choose-map screen that keeps the parent's map options but swaps the screen-center icon for the
 * target icon.
 */
package com.garsadex.pocket.map.activity;

import com.garsadex.procuratorate.R;

public class WorkAttendanceChooseMapActivity extends CommonChooseMapActivity implements InsMapView.ChooseListener {
    @Override
    protected PocketMapViewOptions createMapOptions() {
        PocketMapViewOptions mapOptions = super.createMapOptions();
        mapOptions.setCenterIconRes(R.drawable.map_target_center);
        return mapOptions;
    }
}
