/*
 * Calls runAfterPrecheck on the host activity and replies with empty data.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

public class PrecheckedRunCaller extends FetchBaseCaller {

    public PrecheckedRunCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(final ResultCallback callback) {
        // When the activity is no longer alive, nothing is called and no reply is sent.
        if (CollectionUtils.isActivityAlive(this.getActivity())) {
            this.getActivity().runAfterPrecheck();
            this.respondWithData("", callback);
        }
    }

}
