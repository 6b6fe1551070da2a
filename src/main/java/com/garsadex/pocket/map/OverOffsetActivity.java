/*
 * Shows two tappable rows that open the system location settings or the Wi-Fi settings through
 * IntentUtils, under a title bar whose back button finishes the activity. initViews looks the rows
 * up before bindListeners attaches a listener to each.
 */
package com.garsadex.pocket.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

public class OverOffsetActivity extends BaseFragmentActivity {

    private LinearLayout gpsLayout;
    private LinearLayout wifiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_offset);

        initViews();
        bindListeners();
    }

    private void initViews() {

        // The title text and back icon come from resources, and the click handler only finishes
        // the activity.
        TitleBar.create(this, this, this, this, R.string.location_over_offset,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn));

        gpsLayout = (LinearLayout) findViewById(R.id.ll_open_gps);
        wifiLayout = (LinearLayout) findViewById(R.id.ll_open_wifi);
    }

    private void bindListeners() {
        // Each row gets its own listener instance, and both pick their action from the view id.
        gpsLayout.setOnClickListener(new OnControlClickListener());
        wifiLayout.setOnClickListener(new OnControlClickListener());
    }

    class OnControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Any id other than the two rows does nothing.
            switch (v.getId()) {
                case R.id.ll_open_gps:
                    IntentUtils.openLocationSettings(OverOffsetActivity.this, true);
                    break;
                case R.id.ll_open_wifi:
                    IntentUtils.openWifiSettings(OverOffsetActivity.this, true);
                    break;
            }
        }

    }

}
