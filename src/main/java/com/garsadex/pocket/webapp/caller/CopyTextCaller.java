/*
 * Copies the string under the "text" key of the JSON params to the clipboard and answers with
 * empty data.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复制文本到粘贴板
 */
public class CopyTextCaller extends FetchBaseCaller {
    public CopyTextCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jb = new JSONObject(data);
            // getString throws when "text" is missing, so such a request gets the parse-failure
            // error (code 3, via respondWithError) and nothing is copied.
            ClipboardUtils.copy((CharSequence) jb.getString("text"));
            respondWithData("", ac);
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithError("json解析失败", ac);
        }
    }
}
