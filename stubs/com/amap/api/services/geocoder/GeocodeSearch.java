// Stands in for the AMap (Gaode) search SDK, com.amap.api.services, a web service no registry serves
// and this machine cannot reach. Searches and geocoding answer through their listeners, on the main
// thread, with nothing found.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String GPS = "gps";
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** No address is found: every part of the answer is null. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        return new RegeocodeAddress();
    }

    /** No place of that name is found. */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        return new ArrayList<GeocodeAddress>();
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress()), AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onGeocodeSearched(new GeocodeResult(query, new ArrayList<GeocodeAddress>()), AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }
}
