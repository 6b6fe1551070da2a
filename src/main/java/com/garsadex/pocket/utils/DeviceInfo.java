package com.garsadex.pocket.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garsadex.pocket.BaseMoaApplication;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;

/**
 * 本机设备信息：品牌型号、系统版本、IMEI 与设备唯一码。
 */
public class DeviceInfo {

    private final Context context = BaseMoaApplication.getInstance();

    /** e.g. "Xiaomi MI 8" */
    public String describe() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Empty when the phone has no IMEI or the permission is missing.
     */
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The same id the login and ticket checks send (see DeviceUidUtils). */
    public String getUniqueCode() {
        return DeviceUidUtils.getUid(context);
    }

    /** e.g. "Xiaomi MI 8; Android 9 (API 28)" */
    @Override
    public String toString() {
        return describe() + "; Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
