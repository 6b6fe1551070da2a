/*
 * Downloads a file by id for a web page and saves it through the download handler. The request's
 * file field goes to FileDownloadService.loadFileAsync. Its callback either maps an error to a
 * reply code or hands the content to the handler, whose finish listener then replies end. The
 * success reply therefore comes from the handler's listener, not from execute itself.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.file.relation.FileDownloadService;
import com.garsadex.pocket.utils.DownloadHandler;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadCaller extends FetchBaseCaller {

    public FileDownloadCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(final ResultCallback callback) {
        String requestData = this.getRequestData();
        try {
            JSONObject json = new JSONObject(requestData);
            String id = json.getString("file");
            final DownloadHandler handler = DownloadHandler.getInstance();
            // The listener is set on the handler before loading starts, so it is present by the
            // time save runs and finishes.
            handler.setListener(new DownloadHandler.DownloadListener() {
                @Override
                public void onFinish() {
                    FileDownloadCaller.this.respond("end", false, callback);
                }

            });
            CallbackWithType callback1 = new CallbackWithType(0) {

                @Override
                public void onResult(int actionId, CallbackInfo<?> resultInfo) {
                    if (resultInfo.error) {
                        // Positive error codes reply with code 2. Among the rest,
                        // ERROR_CODE_SPECIAL replies with 4 and anything else with 5. Because the
                        // special check sits in the else branch, it only matches when that
                        // constant is zero or negative. Each reply carries the message resolved
                        // for the error code.
                        if (resultInfo.errorCode > 0) {
                            FileDownloadCaller.this.respondWithCode(
                                    new ErrorMessages().resolveErrorString(
                                            FileDownloadCaller.this.getActivity(), resultInfo.errorCode),
                                    2, callback);
                        } else {
                            if (resultInfo.errorCode == ErrorCodes.ERROR_CODE_SPECIAL) {
                                FileDownloadCaller.this.respondWithCode(
                                        new ErrorMessages().resolveErrorString(
                                                FileDownloadCaller.this.getActivity(), resultInfo.errorCode),
                                        4, callback);
                            } else {
                                FileDownloadCaller.this.respondWithCode(
                                        new ErrorMessages().resolveErrorString(
                                                FileDownloadCaller.this.getActivity(), resultInfo.errorCode),
                                        5, callback);
                            }
                        }
                    } else {
                        // The data is cast to String; the handler keeps it and writes it out, and
                        // completion comes back through the listener above.
                        String content = (String) resultInfo.data;
                        handler.setContent(content);
                        handler.save();
                    }
                }

            };
            FileDownloadService service = new FileDownloadService();
            service.loadFileAsync(id, callback1);
        } catch (JSONException e) {
            e.printStackTrace();
            this.respondWithError("json解析失败", callback);

        }
    }

}
