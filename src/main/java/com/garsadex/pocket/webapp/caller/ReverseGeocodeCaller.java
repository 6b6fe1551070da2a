/*
 * Turns a latitude and longitude from the JSON params into an address through AddressResolver, and
 * answers asynchronously from its listener.
 */
package com.garsadex.pocket.webapp.caller;

import com.amap.api.services.core.LatLonPoint;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逆地理编码
 */
public class ReverseGeocodeCaller extends FetchBaseCaller {
    public ReverseGeocodeCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(final ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jo = new JSONObject(data);
            // Both coordinates are required doubles. A missing or non-numeric value ends in the
            // parse-failure error before any lookup starts.
            double latitude = jo.getDouble("latitude");
            double longitude = jo.getDouble("longitude");
            AddressResolver resolver = new AddressResolver(latitude, longitude);
            resolver.resolve(getActivity(), new AddressResolver.GeocodeListener() {
                @Override
                public void onResult(LatLonPoint latLonPoint, boolean success,
                                     int errorCode, String msg, String address,
                                     String cityCode, String adcode,
                                     String province, String city) {
                    // On success only address, province and city are returned. The point, cityCode
                    // and adcode passed to the listener are left out.
                    if(success) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("address", address);
                            obj.put("province", province);
                            obj.put("city", city);

                            respondWithData(obj.toString(), ac);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            respondWithError("json解析失败", ac);
                        }
                    } else {
                        // A failed lookup reports the resolver's own msg with code 2, escaped into
                        // a quoted literal by respondWithCode.
                        respondWithCode(msg, 2, ac);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithError("json解析失败", ac);
        }
    }
}
