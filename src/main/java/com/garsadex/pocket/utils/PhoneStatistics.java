/*
 * Keeps two local logs under StoragePaths.BASE_DIR: a location text file that grows by raw
 * appends, and a JSON statistics file holding one object whose phone_json array gains one record
 * per recordPhoneEvent call. recordPhoneEvent builds a record of time, model, app version, svn
 * value, network and GPS state, reads the whole file through readStatFile, appends the record and
 * rewrites the file through writeStatFile. Text is encoded and decoded with the platform default
 * charset.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.garsadex.pocket.action.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneStatistics {
    private static String statFile = StoragePaths.BASE_DIR + File.separator + "statist.json";
    private static String locationFile = StoragePaths.BASE_DIR + File.separator + "location.txt";

    /** 写入记录文件 */
    public static void appendLocation(Context context, String location) throws IOException {
        File f = new File(locationFile);
        // Bytes are appended with no separator, so callers must include their own delimiter
        // between entries.
        OutputStream os = new FileOutputStream(f, true); // 最后的true表示追加内容
        os.write(location.getBytes());
        os.close();
    }

    /** 写入记录文件 */
    public static void writeStatFile(Context context, String data) throws IOException {
        File f = new File(statFile);
        // Opened without append, so the previous content is replaced.
        OutputStream os = new FileOutputStream(f);
        os.write(data.getBytes());
        os.close();
    }

    /** 读取记录文件内容 */
    public static String readStatFile(Context context) {
        // A missing or unreadable file yields the empty string, which recordPhoneEvent treats as
        // no previous records.
        String result = "";
        try {
            File f = new File(statFile);
            InputStream is = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bb = new byte[1024];
            int len = 0;
            while ((len = is.read(bb)) != -1) {
                baos.write(bb, 0, len);
            }

            byte[] data = baos.toByteArray();
            baos.close();
            is.close();
            result = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /** 记录手机基本信息 */
    public static void recordPhoneInfo(Context context) {
        // Shorthand for recordPhoneEvent with event class 1.
        recordPhoneEvent(context, 1);
    }

    /** 记录手机基本信息 */
    public static void recordPhoneEvent(Context context, int eventClass) {
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("phone_time", System.currentTimeMillis()); // 时间
            dataObject.put("phone_model", SystemProperties.get("ro.product.model", "")); // 型号
            dataObject.put("phone_version", ActivityUtils.getVersionName(context)); // 版本
            dataObject.put("phone_svn", ActivityUtils.getSvnVersion()); // svn
            dataObject.put("phone_net", ActivityUtils.getNetworkState(context)); // 网络情况
            dataObject.put("phone_gps", "" + ActivityUtils.isGpsEnabled(context)); // GPS开关
            dataObject.put("phone_class", eventClass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String readData = PhoneStatistics.readStatFile(context);

            JSONObject newUpdateData = new JSONObject();
            // Example: a file holding {"phone_json":[A]} is rewritten as {"phone_json":[A,B]},
            // where B is the new record. If the text is not valid JSON or lacks phone_json, the
            // JSONException is swallowed and the file is left as it was.
            if (!TextUtils.isEmpty(readData)) {
                JSONObject updateData = new JSONObject(readData);
                JSONArray updateArray = updateData.getJSONArray("phone_json"); // 获得以前的记录

                updateArray.put(dataObject); // 添加新的记录
                newUpdateData.put("phone_json", updateArray);
            } else {
                JSONArray updateArray = new JSONArray();
                updateArray.put(dataObject);
                newUpdateData.put("phone_json", updateArray);
            }
            PhoneStatistics.writeStatFile(context, newUpdateData.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
        }
    }
}
