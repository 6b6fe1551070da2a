/*
 * Answers a web page's request to check for, and open, another installed app by package name. The
 * request JSON must hold a packet field. When that package is not installed, the reply is
 * installed false. When it is installed, installed true is sent first. The app is then opened
 * through an intent built from the optional url field or through the package's launch intent, and
 * any failure on that path sends installed false.
 */
package com.garsadex.pocket.webapp.caller;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunchCaller extends FetchBaseCaller {

    public AppLaunchCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);

    }

    @Override
    public void execute(ResultCallback callback) {
        String requestData = this.getRequestData();
        JSONObject json;
        try {
            json = new JSONObject(requestData);
            String packet = json.getString("packet");
            JSONObject res = new JSONObject();
            // The installed reply goes out before the launch attempt, so the page hears about
            // installation whatever happens while launching.
            if (ActivityUtils.isPackageInstalled(this.getActivity(), packet)) {
                res.put("installed", true);
                this.respondWithData(res.toString(), callback);
                String url = null;
                // A missing or unreadable url leaves url null, which selects the launch-intent
                // branch below instead of failing the request.
                try {
                    if (json.has("url")) {
                        url = json.getString("url");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(url)) {
                    // Only the data URI is set on this intent; if no activity can handle it,
                    // startActivity throws and the catch blocks report installed false.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        AppLogger.error("WebView", e);
                        res.put("installed", false);
                        this.respondWithData(res.toString(), callback);
                    } catch (Error e) {
                        AppLogger.error("WebView", e);
                        res.put("installed", false);
                        this.respondWithData(res.toString(), callback);
                    }
                } else {
                    try {
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable entry, and that case is reported as not installed.
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packet);
                        if (intent != null) {
                            getActivity().startActivity(intent);
                        } else {
                            AppLogger.info("WebView", "getContext().getPackageManager().getLaunchIntentForPackage is null!!!");
                            res.put("installed", false);
                            this.respondWithData(res.toString(), callback);
                        }
                    } catch (Exception e) {
                        AppLogger.error("WebView", e);
                        res.put("installed", false);
                        this.respondWithData(res.toString(), callback);
                    } catch (Error e) {
                        AppLogger.error("WebView", e);
                        res.put("installed", false);
                        this.respondWithData(res.toString(), callback);
                    }
                }

            } else {
                res.put("installed", false);
                this.respondWithData(res.toString(), callback);
            }
        } catch (JSONException e1) {
            // A body that is not valid JSON or lacks packet ends here with code 3.
            e1.printStackTrace();
            this.respondWithCode("json解析失败", 3, callback);
        }
    }

}
