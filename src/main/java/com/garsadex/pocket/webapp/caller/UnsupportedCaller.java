/*
 * Ignores the request data and always answers with error code 1 and a fixed message saying the
 * operation is unsupported and asking for an upgrade.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

public class UnsupportedCaller extends FetchBaseCaller {
    public UnsupportedCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        respondWithCode("不支持的操作，请升级最新版本再使用", 1, ac);
    }
}
