/*
 * Opens the "url" value from the JSON params through IntentUtils and answers with empty data.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlCaller extends FetchBaseCaller {
    public OpenUrlCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jb = new JSONObject(data);
            String url = jb.getString("url");
            // A missing url fails in getString and answers with the parse-failure error. If the
            // activity is no longer alive, nothing is opened and no answer is sent.
            if(CollectionUtils.isActivityAlive(getActivity())) {
                IntentUtils.openUrl(getActivity(), url);
                respondWithData("", ac);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithError("json解析失败", ac);
        }
    }
}
