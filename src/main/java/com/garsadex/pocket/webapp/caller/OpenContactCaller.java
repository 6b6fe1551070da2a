/*
 * Opens the detail screen for the contact whose id is given as "pid" in the JSON params.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenContactCaller extends FetchBaseCaller {
    public OpenContactCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jb = new JSONObject(data);
            long pid = jb.getLong("pid");
            // Only a parse failure, or a missing or non-numeric pid, produces an answer (code 3).
            // The success path and a dead activity send nothing back through ac.
            if(CollectionUtils.isActivityAlive(getActivity())) {
                RosterNavigator.openPersonDetail(getActivity(), pid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithCode("json解析失败", 3, ac);
        }
    }
}
