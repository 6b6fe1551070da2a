/*
 * Reports the current Wi-Fi network to a web page as name (the SSID) and identify (the BSSID), or
 * an empty error when there is no current network.
 */
package com.garsadex.pocket.webapp.caller;

import android.text.TextUtils;

import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.utils.WifiUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiInfoCaller extends FetchBaseCaller {

    public WifiInfoCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(final ResultCallback callback) {

        WifiInfo wifiInfo = WifiUtils.getCurrentWifi(getActivity());
        if (wifiInfo != null) {
            JSONObject json = new JSONObject();
            try {
                // Both values must be non-empty; a network with either one blank gets the same
                // empty error as having no network.
                if (!TextUtils.isEmpty(wifiInfo.ssid) && !TextUtils.isEmpty(wifiInfo.bssid)) {
                    json.put("name", wifiInfo.ssid);
                    json.put("identify", wifiInfo.bssid);
                    this.respondWithData(json.toString(), callback);
                } else {
                    this.respondWithError("", callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.respondWithError("json解析失败", callback);
            }
        } else {
            this.respondWithError("", callback);
        }

    }
}
