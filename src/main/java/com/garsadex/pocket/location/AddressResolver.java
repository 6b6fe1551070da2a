/*
 * Reverse-geocodes one fixed coordinate through the AMap GeocodeSearch service. The full resolve
 * registers a search listener, starts an asynchronous query and turns the answer into a single
 * onResult call carrying success, error code and the address parts. The AddressCallback overload
 * wraps that call and passes on only the formatted address. Each resolve call creates its own
 * GeocodeSearch, so the calls share nothing but the coordinate.
 */
package com.garsadex.pocket.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 逆地址解析：把经纬度解析成地址，结果在主线程回调。
 */
public class AddressResolver {
    /** 只要地址文字的回调；解析失败时地址为空串 */
    public interface AddressCallback {
        void onAddressResolved(String address);
    }

    /** 完整结果的回调；实现 onResult，或实现参数顺序不同的 onResolved */
    public interface GeocodeListener {
        /**
         * The default forwards to onResolved with a different argument order: the short address
         * comes before the formatted address, and district moves after city. Overriding onResult
         * bypasses onResolved entirely.
         */
        default void onResult(LatLonPoint point, boolean success, int errorCode, String errorMsg, String address,
                              String shortAddress, String district, String province, String city) {
            onResolved(point, success, errorCode, errorMsg, shortAddress, address, province, city, district);
        }

        /**
         * Gets the same values as onResult. The default does nothing, so a listener that overrides
         * neither method receives no result.
         */
        default void onResolved(LatLonPoint point, boolean success, int errorCode, String errorMsg, String shortAddress,
                                String formatAddress, String province, String city, String district) {
        }
    }

    private final LatLonPoint point;

    public AddressResolver(double latitude, double longitude) {
        this.point = new LatLonPoint(latitude, longitude);
    }

    public void resolve(Context context, final AddressCallback callback) {
        resolve(context, new GeocodeListener() {
            @Override
            public void onResult(LatLonPoint p, boolean success, int errorCode, String errorMsg, String address,
                                 String shortAddress, String district, String province, String city) {
                if (callback != null) {
                    // Failure or a null address becomes an empty string, so the callback never
                    // sees null.
                    callback.onAddressResolved(success && address != null ? address : "");
                }
            }
        });
    }

    public void resolve(Context context, final GeocodeListener listener) {
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // With no listener the answer is dropped.
                if (listener == null) {
                    return;
                }
                RegeocodeAddress a = result == null ? null : result.getRegeocodeAddress();
                // Counts as failure when the code is not success, there is no address, or the
                // formatted address is empty. The message then embeds the code and all address
                // parts are null.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || a == null || TextUtils.isEmpty(a.getFormatAddress())) {
                    listener.onResult(point, false, rCode, "地址解析失败(" + rCode + ")", null, null, null, null, null);
                    return;
                }
                // The resolver's own point is passed back, not a point taken from the result.
                listener.onResult(point, true, rCode, null, a.getFormatAddress(), shortAddress(a),
                        a.getDistrict(), a.getProvince(), a.getCity());
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        // Searches within 200 meters of the point in AMap coordinates; the answer arrives in
        // onRegeocodeSearched.
        search.getFromLocationAsyn(new RegeocodeQuery(point, 200f, GeocodeSearch.AMAP));
    }

    /** 简短地址：最近的兴趣点名称，没有时去掉省市区前缀的完整地址 */
    private static String shortAddress(RegeocodeAddress a) {
        // Only the first POI is considered. If it has no title, the formatted address is trimmed
        // instead.
        if (a.getPois() != null && !a.getPois().isEmpty()) {
            PoiItem poi = a.getPois().get(0);
            if (!TextUtils.isEmpty(poi.getTitle())) {
                return poi.getTitle();
            }
        }
        String s = a.getFormatAddress();
        // Strips province, then city, then district, each only if it is a prefix and leaves text
        // behind. Example: formatted "ABCroad" with province "A", city "B" and district "C"
        // becomes "road". An address equal to a part stays whole.
        for (String prefix : new String[]{a.getProvince(), a.getCity(), a.getDistrict()}) {
            if (!TextUtils.isEmpty(prefix) && s.startsWith(prefix) && s.length() > prefix.length()) {
                s = s.substring(prefix.length());
            }
        }
        return s;
    }
}
