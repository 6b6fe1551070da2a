/*
 * Starts the bar code scanner for a web page and relays the scanned text back as the reply.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

public class BarCodeScanCaller extends FetchBaseCaller {

    public BarCodeScanCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback callback) {
        // The caller registers itself under BAR_CODE_SCAN with this callback before the scanner
        // starts, and onResult below then answers the page.
        prepareEndCallback(NativeCallbackType.BAR_CODE_SCAN, callback, this);
        AppRouter.MiscIntents.startBarCodeLogin(this.getActivity(), 8485);
    }

    @Override
    public void onResult(Object data, ResultCallback callback) {
        super.onResult(data, callback);
        // A String result is passed through unchanged; anything else, including null, gets code 5.
        if (data instanceof String) {
            this.respond((String) data, false, callback);
        } else {
            this.respondWithCode("不合法调用", 5, callback);
        }
    }

}
