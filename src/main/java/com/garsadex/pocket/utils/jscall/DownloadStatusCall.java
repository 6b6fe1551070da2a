/*
 * Tells the page, for a list of file hashes, whether each is already downloaded, as a JSON array
 * of 1 and 0 in request order. The constructor fills the static hashes and names lists from the
 * data and names arrays. execute pairs them by index, asks the download manager about each pair
 * and sends the array string as the result.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.download.service.DownloadManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上层服务器文件在本地的状况，已下载返回1，未下载返回0
 */
public class DownloadStatusCall extends BaseJsCall implements JsCallable {

    /**
     * Static, so every instance shares these lists and each constructor clears them; building a
     * second call before the first one executes replaces the first one's input.
     */
    public static ArrayList<String> hashes = new ArrayList<String>();
    public static ArrayList<String> names = new ArrayList<String>();

    public DownloadStatusCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
        hashes.clear();
        names.clear();
        try {
            if (null != params) {

                // A missing data array throws here and names is then not read, so the lists stay
                // empty and execute replies with [].
                JSONArray jsonArray = params.getJSONArray("data");
                if (null != jsonArray && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object key = jsonArray.get(i);
                        if (null != key) {
                            hashes.add((String) key);
                        }
                    }
                }
                JSONArray namesJson = params.getJSONArray("names");
                if (null != namesJson && namesJson.length() > 0) {
                    for (int k = 0; k < namesJson.length(); k++) {

                        Object key = namesJson.get(k);
                        if (null != key) {
                            names.add((String) key);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the values with commas inside brackets, so the values 1, 0, 1 become [1,0,1]; an empty
     * array gives [] and a null array gives an empty string.
     */
    private String toJsonArray(int[] results) {
        String str = "";
        try {
            StringBuffer value = new StringBuffer();
            if (null != results) {
                value.append("[");
                for (int i = 0; i < results.length; i++) {
                    value.append(results[i]);

                    if (i < results.length - 1) {
                        value.append(",");
                    }
                }
                value.append("]");
            }
            str = value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected String buildResult(Object result) {
        String str = "[]";
        try {
            // Expects the string from toJsonArray; a non-string result leaves [].
            str = (String) result;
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

            if (null != hashes) {
                String hash = null;
                int size = hashes.size();
                int[] results = new int[size];
                for (int i = 0; i < size; i++) {
                    hash = hashes.get(i);
                    String name = "";
                    // When names is shorter than hashes, the remaining hashes are checked with an
                    // empty name.
                    if (i < names.size()) {
                        name = names.get(i);
                    }

                    // An empty hash skips the lookup and keeps the array's default 0; for data
                    // ["h1","","h3"] with only h1 downloaded the reply is [1,0,0].
                    if (!TextUtils.isEmpty(hash)){
                        DownloadManager downloadManager = DownloadManager.getInstance(context);
                        if (downloadManager.isDownloaded(hash, name)) {
                            results[i] = 1;
                        } else {
                            results[i] = 0;
                        }
                    }
                }

                String json = toJsonArray(results);
                onResult(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
