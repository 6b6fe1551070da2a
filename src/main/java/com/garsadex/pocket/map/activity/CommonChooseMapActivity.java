/*
 * Lets the user pick a location on a map with a center picker, a locate button and a search bar,
 * running in chooser mode with this activity as the pick listener. A pick is delivered in one of
 * two ways. If a ChooseListener came in the "extra_choose_listener" extra, the pick is passed to
 * it. Otherwise the activity returns RESULT_OK with "extra_choose_location" and the options, then
 * finishes. The right title item returns a null location and is shown only for a non-interactive
 * screen with a preset location.
 */
package com.garsadex.pocket.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.io.Serializable;

public class CommonChooseMapActivity extends BaseMapActivity implements InsMapView.OnLocationPickListener {

    /**
     * Set only when the intent carries the extra, and it decides which delivery path is used. The
     * listener is given the activity, so it decides whether and when the screen closes.
     */
    private ChooseListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_map;
    }

    @Override
    protected void initIntentData() {
        listener = (ChooseListener) getIntent().getSerializableExtra("extra_choose_listener");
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
                        returnResult();
                        break;
                }
            }
        }, getButtonClass(), getLeftButtonRes(), TitleBar.LEFT_MARKER, TextView.class, R.string.location_delete);
    }

    @Override
    protected void onMapCreated(Bundle savedInstanceState) {
        // The right item is hidden when the map is interactive or there is no preset location to
        // clear.
        if (getMapOptions().interactive || getMapOptions().location == null) {
            getTitleBar().hideRightItem(0);
        } else {
            getTitleBar().showRightItem(0);
        }
    }

    @Override
    protected PocketMapViewOptions createMapOptions() {
        // Passing this to setChooser makes picks arrive at onLocationPicked.
        return new PocketMapViewOptions().setShowMyLocation(true).setCenterPicker(true).setShowLocateButton(true)
                .setLocateOnStart(true).setChooser(true, this);
    }

    @Override
    protected boolean shouldShowSearchBar() {
        return true;
    }


    @Override
    public void onLocationPicked(LocationPointInfo locationPointInfo) {
        if (listener == null) {
            Intent intent = new Intent();
            intent.putExtra("extra_choose_location", locationPointInfo);
            intent.putExtra("extra_map_options", getMapOptions());
            setResult(RESULT_OK, intent);

            finish();
        } else {
            listener.onLocationChosen(this, locationPointInfo);
        }
    }

    private void returnResult() {
        if (listener == null) {
            Intent intent = new Intent();
            // The cast selects the putExtra overload for this null value, so the caller gets an
            // explicitly empty location along with the options.
            intent.putExtra("extra_choose_location", (LocationPointInfo) null);
            intent.putExtra("extra_map_options", getMapOptions());
            setResult(RESULT_OK, intent);

            finish();
        } else {
            listener.onLocationChosen(this, null);
        }
    }

    @Override
    public void onChooseClicked() {
        showCenterToastById(R.string.prase_location);
    }

    /**
     * Serializable so an instance can be passed in the intent extra; any fields in a subclass must
     * be serializable too.
     */
    public static abstract class ChooseListener implements Serializable {
        public abstract void onLocationChosen(CommonChooseMapActivity activity, LocationPointInfo point);
    }
}
