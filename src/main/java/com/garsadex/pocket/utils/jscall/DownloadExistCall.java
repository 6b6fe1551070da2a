/*
 * Cancels a download that is in progress for the hash named in params.data and answers the page
 * with success true and the request's idx. The constructor copies hash, name and idx from data,
 * with idx left at -1 when it or data is absent. When the hash is empty or nothing is downloading
 * for it, execute sends no reply at all.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.download.service.DownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件正在下载时取消下载，并回调成功结果。
 */
public class DownloadExistCall extends BaseJsCall implements JsCallable {
    private String hash;
    private String name;

    private int idx = -1;


    public DownloadExistCall(Context context, JSONObject params, JsCallback callback) {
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

    /**
     * The JSON holds only success, msg and idx, for example {"success":true,"msg":"","idx":2} for
     * idx 2.
     */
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

    @Override
    protected String buildResult(Object result) {
        String str = "{}";
        try {
            // Expects the JSONObject from the private overload; any other value yields {}.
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
                // Cancel and reply happen only while the manager reports this hash as downloading.
                if (downloadManager.isDownloading(hash)) {
                    downloadManager.cancelDownload(hash);
                    JSONObject result = buildResult(true, hash, "", idx);
                    onResult(result);
                }
            }
        } catch (Exception e) {
            // Any failure from the download manager is only printed, and the page gets no reply.
            e.printStackTrace();
        }
    }
}
