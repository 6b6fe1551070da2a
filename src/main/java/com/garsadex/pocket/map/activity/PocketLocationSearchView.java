/*
 * A tappable search bar that opens the map search screen for a city and turns the returned result
 * into a searched location for the listener. The host must call setListener with an activity,
 * which starts the search, and must forward onActivityResult here.
 */
package com.garsadex.pocket.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.map.MapSearchActivity;
import com.garsadex.procuratorate.R;

/**
 *地图搜索View.作为起点
 *
 */
public class PocketLocationSearchView extends FrameLayout implements View.OnClickListener {
    private String city;
    private CitySearchListener listener;
    private Activity activity;

    public PocketLocationSearchView(Context context) {
        super(context);
        initView();
    }

    public PocketLocationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PocketLocationSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_map_search, this, true);

        setOnClickListener(this);
    }

    public void setListener(CitySearchListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void onClick(View v) {
        // With no city set, the one stored under city_name in the application's key-value store is
        // used and kept in the field for later taps.
        if (TextUtils.isEmpty(city)) city = MoaApplication.getInstance2().getKvStore().getString("city_name");

        if (TextUtils.isEmpty(city)) {
            if (listener != null) listener.onCityMissing();
        } else {
            Intent intent = new Intent(getContext(), MapSearchActivity.class);
            intent.putExtra("city_name", city);

            if (activity != null) {
                // 41120 is the request code that onActivityResult checks; with no activity set, a
                // tap does nothing.
                activity.startActivityForResult(intent, 41120);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode || 41120 != requestCode) {
            return;
        }

        String locationInfo = data.getStringExtra("location");
        if (!TextUtils.isEmpty(locationInfo)) {
            // Expects longitude, latitude and name separated by commas: 120.1,30.2,Gate gives
            // longitude 120.1 and latitude 30.2. A name containing a comma gives more than three
            // parts, and the result is ignored.
            String[] infos = locationInfo.split(",");
            if (3 == infos.length) {
                double longitude = Double.valueOf(infos[0]);
                double latitude = Double.valueOf(infos[1]);
                String poiName = infos[2];

                // The listener must be set by now, since it is called without a null check.
                listener.onLocationSearched(poiName, latitude, longitude);
            }
        }
    }

    interface CitySearchListener {
        void onLocationSearched(String title, double latitude, double longitude);

        void onCityMissing();
    }
}
