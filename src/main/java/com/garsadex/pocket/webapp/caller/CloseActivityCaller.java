/*
 * Closes the hosting activity on request, answering the page first.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

/**
 * 关闭当前Activity
 */
public class CloseActivityCaller extends FetchBaseCaller {
    public CloseActivityCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        // If the activity is no longer alive, nothing is finished and no answer is sent. Otherwise
        // the answer goes out before finish() is called.
        if(CollectionUtils.isActivityAlive(getActivity())) {
            respondWithData("", ac);
            getActivity().finish();
        }
    }
}
