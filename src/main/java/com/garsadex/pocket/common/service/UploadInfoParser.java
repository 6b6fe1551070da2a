package com.garsadex.pocket.common.service;

import android.text.TextUtils;

import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Reads the description of a file to upload that a web page passes: either the local path, or a
 * JSON object with "path" (or "filePath") and optionally "key" (or "fileKey").
 */
public class UploadInfoParser {

    /** The upload of the described file; null when the text names no existing file. */
    public UploadInfo parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String path = text;
        String key = null;
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                path = json.optString("path", json.optString("filePath", null));
                key = json.optString("key", json.optString("fileKey", null));
            } catch (JSONException e) {
                return null;
            }
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        UploadInfo info = new UploadInfo();
        info.path = path;
        info.key = !TextUtils.isEmpty(key) ? key : MoaClient.getInstance().getJni().getFileHash(path);
        info.size = file.length();
        info.detectMimeType();
        return info;
    }
}
