/*
 * Clears the shared download cache when the page asks and answers with empty data. The params must
 * first parse as a JSON object.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.utils.DownloadHandler;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearCacheCaller extends FetchBaseCaller {
    public ClearCacheCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jo = new JSONObject(data);

            // This runs only after the params have parsed. Malformed input therefore leaves the
            // cache untouched and answers with code 5 instead.
            DownloadHandler.getInstance().clearCache();

            respondWithData("", ac);
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithCode("json解析失败", 5, ac);
        }
    }
}
