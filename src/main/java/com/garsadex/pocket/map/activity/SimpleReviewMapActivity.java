/*
 * Review map centered on the parent's single location, with the locate button, center picker,
 * choose button and title bar right items hidden.
 */
package com.garsadex.pocket.map.activity;

import android.os.Bundle;

public class SimpleReviewMapActivity extends CommonReviewMapActivity {
    @Override
    protected PocketMapViewOptions createMapOptions() {
        return new PocketMapViewOptions().setShowLocateButton(false).setCenterPicker(false).setChooser(false, null).setCenterLocation(location);
    }

    @Override
    protected void onMapCreated(Bundle savedInstanceState) {
        super.onMapCreated(savedInstanceState);

        getTitleBar().hideAllRightItems();
    }
}
