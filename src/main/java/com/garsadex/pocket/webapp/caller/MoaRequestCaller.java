/*
 * Forwards a web page's request to the server through RequestSender and returns the raw response
 * text. The work runs on a new thread, so every reply is sent from that thread. The request names
 * module and opt and may carry a params object. The result code chooses between a text reply, a
 * code 2 reply for a send failure, and a code 5 reply for an empty or unreadable response.
 */
package com.garsadex.pocket.webapp.caller;

import android.util.Log;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MoaRequestCaller extends FetchBaseCaller {

    public MoaRequestCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(final ResultCallback callback) {
        final String requestData = this.getRequestData();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject json = new JSONObject(requestData);
                    int module = json.getInt("module");
                    int opt = json.getInt("opt");
                    // Missing params fall back to an empty body rather than failing the request.
                    String params = "";
                    try {
                        params = json.getJSONObject("params").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    byte[] data = params.getBytes();
                    MoaResult retObject = new MoaResult();
                    // module is narrowed to short, so values outside -32768..32767 wrap; for
                    // example 40000 becomes -25536. A non-zero result is the error code resolved
                    // into the reply message.
                    int result = RequestSender.sendWithTimeout((short) module, opt, data, retObject, 60);
                    if (result == 0) {
                        ByteArrayInputStream is = retObject.objectBytes;
                        if (StreamUtils.isStreamNull(is)) {
                            respondWithCode(new ErrorMessages().resolveErrorString(getActivity(), 13), 5, callback);
                        } else {
                            // available on a ByteArrayInputStream is the full remaining length, so
                            // the buffer holds the whole body, which is decoded with the platform
                            // default charset.
                            byte[] b = new byte[is.available()];
                            try {
                                is.read(b);
                                String ret = new String(b);
                                respond(ret, false, callback);
                            } catch (IOException e) {
                                e.printStackTrace();
                                respondWithCode(new ErrorMessages().resolveErrorString(getActivity(), 13), 5, callback);
                            }
                        }
                    } else {
                        respondWithCode(new ErrorMessages().resolveErrorString(getActivity(), result), 2, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    respondWithError("json解析失败", callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    respondWithCode("位置错误", 5, callback);
                    AppLogger.info("app", "[FetchKdRequestCaller]exception!!!" + Log.getStackTraceString(e));
                }

            }
        }).start();
    }
}
