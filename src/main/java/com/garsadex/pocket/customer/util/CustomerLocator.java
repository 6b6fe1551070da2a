/*
 * Requests a device location and reports success or failure through LocationResultCallback.
 * startLocating attaches an internal listener to the shared location client. A good reading gets a
 * looked-up address if it has none, is stored as a MapPosition, and the client is then stopped.
 * Bad readings are counted and reported as failures, and after enough of them the client is reset.
 * getPosition returns null until the first success.
 */
package com.garsadex.pocket.customer.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;

public class CustomerLocator {
    private Context context;
    protected GarsadexLocationClient locationClient;
    protected MapPosition position;
    private LocationResultCallback callback;

    private boolean locating;

    public CustomerLocator(Context context) {
        this.context = context;
        locationClient = GarsadexLocationClient.getInstance(context);
    }

    public void setCallback(LocationResultCallback callback) {
        this.callback = callback;
    }

    public MapPosition getPosition() {
        return position;
    }

    private GarsadexLocationClient.LocationListener locationListener = new GarsadexLocationClient.LocationListener() {
        // The counter lives as long as this locator, so failures add up across requests. A success
        // does not reset it; only the restart branch does.
        private int failCount;
        private void applyPosition(LocationPointInfo info) {
            // Stopping first detaches the listener, so no further readings arrive while the result
            // is delivered.
            stopLocating();
            if (info != null) {
                position = new MapPosition(info.latitude, info.longitude, info.shortAddress);
                // Success is reported only after startLocating has set locating.
                if (locating) {
                    notifyCallback(true);
                }
            } else {
                notifyCallback(false);
            }
        }

        private void resolveAddress(final LocationPointInfo info) {
            // When the reading has no short address, the address is looked up from the coordinates
            // and the position is applied in the resolver's callback, so success is reported
            // later.
            if (TextUtils.isEmpty(info.shortAddress)) {
                new AddressResolver(info.latitude, info.longitude).resolve(context, new AddressResolver.AddressCallback() {
                    @Override
                    public void onAddressResolved(String address) {
                        info.shortAddress = address;
                        applyPosition(info);
                    }
                });
            } else {
                applyPosition(info);
            }
        }

        @Override
        public void onLocationChanged(LocationPointInfo info) {
            // A reading counts as failed when it is null, flagged unsuccessful, or exactly at 0,0,
            // which is taken as no position. Example: failCount at 5 becomes 6 on the next
            // failure, which exceeds 5, so the client is reset and the count goes back to 0.
            if (info == null || !info.success || (info.longitude == 0 && info.latitude == 0)) {
                failCount++;
                // after repeated failures the client is reset and locating restarts
                if (failCount > 5) {
                    locationClient.reset(context);
                    failCount = 0;
                    startLocating();
                }
                stopLocating();
                notifyCallback(false);
                if (info != null) {
                    // Only a non-null failed reading has text to show.
                    Toast.makeText(context, info.poiName, Toast.LENGTH_LONG).show();
                }
            } else {
                resolveAddress(info);
            }
        }
    };

    protected void stopLocating() {
        if (locationClient != null) {
            // Clearing the listener before stop keeps late readings from reaching this locator.
            locationClient.setLocationListener((GarsadexLocationClient.LocationListener) null);
            locationClient.stop();
        }
    }

    public void startLocating() {
        if (locationClient != null) {
            locating = true;
            // The client is prepared and given the listener before the request, so the first
            // reading has a receiver.
            locationClient.prepare(context);
            locationClient.setLocationListener(locationListener);
            locationClient.requestLocation(2000L);
        }
    }

    private void notifyCallback(boolean succeed) {
        if (callback != null) {
            callback.onLocationResult(succeed);
        }
    }

    public static interface LocationResultCallback {
        public void onLocationResult(boolean succeed);
    }
}
