/*
 * Hides the first right-hand item of the browser title bar for a web page and replies with empty
 * data, or with an empty error when there is no activity.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

public class MenuHideCaller extends FetchBaseCaller {

    public MenuHideCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback callback) {
        // The cast requires the host to be a WebBrowserActivity; the null check only covers a
        // missing activity.
        WebBrowserActivity activity = (WebBrowserActivity) this.getActivity();
        if (activity != null) {
            activity.getTitleBar().hideRightItem(0);
            this.respondWithData("", callback);
        } else {
            this.respondWithError("", callback);
        }
    }
}
