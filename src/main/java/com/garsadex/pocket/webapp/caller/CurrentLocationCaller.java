/*
 * Answers a location request asynchronously. execute reads the optional hasAddress flag, stores
 * the callback and starts the activity's location client with this object as listener.
 * onLocationChanged later turns the reported point into the answer. The two methods share state
 * through the hasAddress and callback fields, so execute must run before any location arrives.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;
import com.garsadex.procuratorate.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前位置
 */
public class CurrentLocationCaller extends FetchBaseCaller implements GarsadexLocationClient.LocationListener {
    private boolean hasAddress;
    private ResultCallback callback;

    public CurrentLocationCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jb = new JSONObject(data);
            // A missing or unreadable hasAddress key is tolerated: the inner catch leaves the flag
            // false, so only latitude and longitude are returned.
            hasAddress = false;
            try {
                hasAddress = jb.getBoolean("hasAddress");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Kept in a field because the answer is sent later from onLocationChanged, not from
            // execute.
            callback = ac;
            GarsadexLocationClient client = getActivity().getLocationClient();
            client.init(getActivity());
            client.setLocationListener(this);
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithError("json解析失败", ac);
        }
    }

    @Override
    public void onLocationChanged(LocationPointInfo info) {
        if(CollectionUtils.isActivityAlive(getActivity())) {
            if (info != null && info.success) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("latitude", info.latitude);
                    jo.put("longitude", info.longitude);
                    if (hasAddress) {
                        jo.put("address", info.address);
                        jo.put("province", info.province);
                        jo.put("city", info.city);
                    }
                    respondWithData(jo.toString(), callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    respondWithError("json解析失败", callback);
                }
            } else {
                // A null point answers with the localized location_error text and code 5. A point
                // whose success is false answers with its poiName as the message and code 2.
                if (info == null) {
                    respondWithCode(getActivity().getString(R.string.location_error),
                            5, callback);
                } else {
                    respondWithCode(info.poiName, 2, callback);
                }
            }
        }
    }
}
