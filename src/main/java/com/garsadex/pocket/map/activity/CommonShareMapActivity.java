/*
 * Lets the user send the location under the map center, on a map with a center picker, a locate
 * button, locate-on-start and a search bar, without chooser mode. The send button reads the
 * center-picker location. If it is null, a toast appears and the screen stays open. Otherwise the
 * location is put into the launching intent together with the options, returned as RESULT_OK, and
 * the activity finishes.
 */
package com.garsadex.pocket.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class CommonShareMapActivity extends BaseMapActivity {

    @Override
    protected PocketMapViewOptions createMapOptions() {
        return new PocketMapViewOptions().setShowMyLocation(true).setCenterPicker(true).setShowLocateButton(true).
                setLocateOnStart(true).setChooser(false, null);
    }

    @Override
    protected boolean shouldShowSearchBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_map;
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected TitleBar createTitleBar() {
        return TitleBar.create(this, this, this, this, getMapOptions().iconResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                    case R.id.view_title_right:
                        shareCenterLocation();
                        break;
                }
            }
        }, getButtonClass(), getLeftButtonRes(), TitleBar.LEFT_MARKER, TextView.class, R.string.send);
    }

    private void shareCenterLocation() {
        LocationPointInfo locationPointInfo = getMapView().getCenterPickerLocation();

        // A null center location keeps the screen open and shows a toast instead of a result.
        if (null == locationPointInfo) {
            showCenterToastById(R.string.prase_location);
        } else {
            // Reuses the launching intent as the result, so its original extras go back to the
            // caller as well.
            Intent intent = getIntent().putExtra("extra_share_location", locationPointInfo);
            intent.putExtra("extra_map_options", getMapOptions());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
