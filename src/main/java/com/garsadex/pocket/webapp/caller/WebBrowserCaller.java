/*
 * Sets the title visibility of the hosting browser activity from the closeAfter flag and answers
 * with empty data.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

public class WebBrowserCaller extends FetchBaseCaller {
    /**
     * Stays false when the two-argument constructor is used.
     */
    private boolean closeAfter;

    public WebBrowserCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    public WebBrowserCaller(LightAppBaseActivity activity, CallRequest request, boolean closeAfter) {
        this(activity, request);
        this.closeAfter = closeAfter;
    }

    @Override
    public void execute(ResultCallback ac) {
        // The hosting activity must be a WebBrowserActivity, or the cast throws. A null activity
        // answers with an empty-message error (code 3).
        WebBrowserActivity activity = (WebBrowserActivity) getActivity();
        if(activity != null) {
            activity.setTitleVisible(closeAfter);
            respondWithData("", ac);
        } else {
            respondWithError("", ac);
        }
    }
}
