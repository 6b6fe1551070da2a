/*
 * Gets a file onto the device and tells the page when it is ready. If the manager does not report
 * the file as downloaded for hash and name, execute registers downloadHandler with it and starts
 * or resumes the download, and the reply comes later from that handler. If it does, the reply is
 * sent at once and the file is opened. Replies are JSON objects with success, msg and the
 * request's idx, and nothing is sent when hash is empty.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.download.service.DownloadService;
import com.garsadex.pocket.utils.FileOpener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从线上下载文件。
 */
public class DownloadFileCall extends BaseJsCall implements JsCallable {

    private String hash;
    private String name;

    /**
     * Defaults to -1 when data has no idx, and is echoed back unchanged in every reply.
     */
    private int idx = -1;


    public DownloadFileCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
        try {
            if (null != params) {
                JSONObject dataJson = params.getJSONObject("data");

                if (null != dataJson && dataJson.has("hash")) {
                    hash = dataJson.getString("hash");
                }

                if (null != dataJson && dataJson.has("name")) {
                    name = dataJson.getString("name");
                }

                if (null != dataJson && dataJson.has("idx")) {
                    idx = dataJson.getInt("idx");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String buildResult(Object result) {
        String str = "{}";
        try {
            str = ((JSONObject) result).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected String getCallbackName() {
        String name = "";
        try {
            name = params.getString("appCallBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public void execute() {
        try {
            if (!TextUtils.isEmpty(hash)) {
                DownloadManager downloadManager = DownloadManager.getInstance(context);
                if (!downloadManager.isDownloaded(hash, name)) {
                    // From here the reply depends on the manager posting a DownloadServiceParam to
                    // downloadHandler.
                    downloadManager.setHandler(downloadHandler);
                    downloadManager.resumeOrStartDownload(hash, name);
                } else {
                    // An already downloaded file is answered first, then opened from its download
                    // path.
                    JSONObject successJson = buildResult(true, hash, "", idx);
                    onResult(successJson);
                    String path = DownloadUtils.getDownloadFile(name).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        FileOpener.openFile(context, new File(path));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject buildResult(boolean success, String content, String msg, int idx) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", success);
            jsonObject.put("msg", msg);
            jsonObject.put("idx", idx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Created with the no-argument constructor while this object is built, so messages are handled
     * on that thread's Looper; as an inner class it reads this call's hash and idx.
     */
    Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (null != msg.obj) {
                DownloadService.DownloadServiceParam param = (DownloadService.DownloadServiceParam) msg.obj;
                // Only SUCCESS and FAILURE produce a reply; every other status is ignored.
                switch (param.getStatus()) {
                    case SUCCESS:
                        JSONObject successJson = buildResult(true, hash, "", idx);
                        onResult(successJson);
                        break;
                    case FAILURE:
                        Object[] objs = param.getArgs();
                        // A failure reply needs at least two args, the second being the error
                        // text; for idx 3 and a second arg of "timeout" the reply is
                        // {"success":false,"msg":"timeout","idx":3}. With fewer args no reply is
                        // sent, and a null or empty text becomes an empty msg.
                        if (null != objs && objs.length >= 2) {
                            String errMsg = (String) objs[1];
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = "";
                            }
                            JSONObject errorJson = buildResult(false, hash, errMsg, idx);
                            onResult(errorJson);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
