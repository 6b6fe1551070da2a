/*
 * A diagnostic screen that times one-shot location requests and records their results. onCreate
 * creates and initialises a GarsadexLocationClient with locationListener and logs a distance
 * between two fixed points. It also wires four buttons: one starts locating and three open system
 * settings screens. startLocating records startTime and starts the client. The listener turns
 * startTime into elapsed milliseconds and appends a line to resultView with the network and GPS
 * state and the outcome. On destroy the client is released and the accumulated text is passed to
 * PhoneStatistics.appendLocation.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.PhoneStatistics;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TestLocation extends BaseFragmentActivity implements View.OnClickListener {

    private TextView resultView;

    private Button gpsButton;
    private Button wifiButton;
    private Button gprsButton;
    private Button locationButton;

    /**
     * startLocating stores the current time here, and the listener replaces it with the elapsed
     * milliseconds. For example, a start at 1000 and an answer at 3500 leaves 2500.
     */
    private long startTime;

    private GarsadexLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_location);
        locationClient = GarsadexLocationClient.create(this);
        locationClient.setLocationListener(locationListener);
        locationClient.init(this);
        Log.e("locdebug", "dis:" + LocationUtils.distance(new LatLng(31.131105, 121.540923), new LatLng(31.129758, 121.53642)));
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindViews() {
        gpsButton = (Button) findViewById(R.id.gps);
        wifiButton = (Button) findViewById(R.id.wifi);
        gprsButton = (Button) findViewById(R.id.gprs);
        locationButton = (Button) findViewById(R.id.location);
        resultView = (TextView) findViewById(R.id.time);
        gpsButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);
        gprsButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
    }


    /**
     * 定位回调
     */
    private GarsadexLocationClient.LocationListener locationListener = new GarsadexLocationClient.LocationListener() {
        @Override
        public void onLocationChanged(LocationPointInfo locationPoint) {
            // Results that arrive after the activity starts closing are ignored.
            if (isFinishing() || isActivityDestroyed())
                return;

            onRefresh();
            // From here on startTime holds a duration, which is printed with the "mis" suffix.
            startTime = System.currentTimeMillis() - startTime;
            // There are three outcomes: a null point; a point with success false, whose poiName is
            // printed as the error code; and a success, printed with coordinates, address and a
            // distance.
            if (locationPoint == null) {
                AppLogger.error("TestLocation", "location failed locationPointInfo is null");
                String line = "\n location failed " + describeGpsState() + startTime + "mis";
                resultView.append(line);
            } else if (!locationPoint.success) {
                AppLogger.error("TestLoc ation", "location failed:" + locationPoint.success + "result:" + locationPoint.poiName);
                String line = "\n location failed " + describeGpsState() + startTime + "mis result:" + "lat:" + locationPoint.latitude
                        + "lon:" + locationPoint.longitude + "address:" + locationPoint.address + "errCode:" + locationPoint.poiName;
                resultView.append(line);
            } else {
                String line = "\n location sucess " + describeGpsState() + startTime + "mis result:" + "lat:" + locationPoint.latitude
                        + "lon:" + locationPoint.longitude + "address:" + locationPoint.address;
                // LocationUtils.distance compares the fix with a fixed reference point.
                line += "\ndistance: " + LocationUtils.distance(new LatLng(locationPoint.latitude, locationPoint.longitude),
                        new LatLng(22.591638, 114.002535));
                resultView.append(line);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location:
                startLocating();
                break;
            case R.id.gps:
                openGpsSettings();
                break;
            case R.id.wifi:
                openWifiSettings();
                break;
            case R.id.gprs:
                openSettings();
                break;
        }
    }

    /**
     * Returns a one-element array equal to [{"id":"1","text":"2"}].
     */
    public JsonArray buildExtraPayload() {
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("id", "1");
        object.addProperty("text", "2");
        array.add(object);
        return array;
    }

    private void openGpsSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK is set on each settings intent before it goes to
        // IntentUtils.startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ExtraPayload payload = new ExtraPayload();
        Map<String, Object> values = new HashMap<String, Object>();
        // The array is stored as its JSON text, so the map holds only a String.
        values.put("key", buildExtraPayload().toString());
        payload.values = values;
        // The payload is added as a Serializable extra; the JSON array is stored as its string
        // form so that it serializes.
        intent.putExtra("name", payload);
        IntentUtils.startActivity(this, intent, true);
    }

    /**
     * Static nested class, so serializing it does not pull in the enclosing activity.
     */
    private static class ExtraPayload implements Serializable {
        private static final long serialVersionUID = 1886888277120420849L;
        /**
         * Holds only the key "key", with the payload JSON as its value.
         */
        public Map<String, Object> values;
    }

    private void openWifiSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startActivity(this, intent, true);
    }

    public void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startActivity(this, intent, true);
    }

    private void startLocating() {
        showProgress(R.string.sign_locationing);
        if (locationClient != null) {
            // startTime is set just before start(), so the measured time covers only the request.
            startTime = System.currentTimeMillis();
            locationClient.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is stopped before the result text is read and saved.
        stopLocationClient();
        try {
            // The whole text accumulated in resultView is handed over in one call. An IOException
            // is only printed.
            PhoneStatistics.appendLocation(this, resultView.getText().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopLocationClient() {
        if (locationClient != null) {
            // The listener is detached before release so that a late callback cannot reach this
            // activity's views.
            locationClient.setLocationListener(null);
            locationClient.release();
            locationClient = null;
        }
    }

    private String describeGpsState() {
        // Builds the prefix for each result line: the network state, then "gps is open" with true
        // or false, then a colon.
        return ActivityUtils.getNetworkState(this) + " gps is open " + ActivityUtils.isGpsEnabled(this) + ":  ";
    }

}
