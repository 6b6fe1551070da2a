/*
 * Keeps the auto sign-in switches and the device binding state in a preference store scoped to the
 * current device id and server id. It combines them into the decisions callers use:
 * isTotalAutoSignOn needs the global switch, the personal switch and the binding check all to
 * pass, and isSignAppEnabled depends on a login ticket and the app center state. Bound info is
 * stored as Gson JSON and the bound status as an enum ordinal, so readers and writers must agree
 * on that encoding. Readers catch any exception and return a default, while writers let exceptions
 * propagate.
 */
package com.garsadex.pocket.workattendance.api;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.protobuf.PB_WaBoundStatus;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;
import com.garsadex.pocket.workattendance.pojo.BoundInfo;

/**
 * @class desc:管理自动签到及设备绑定的配置（本地保存）
 */
public class AutoSignConfig {
    public static final String TAG = AutoSignConfig.class.getSimpleName();

    public static boolean isAutoSignEnabled() {
        boolean autoSign = true;
        String spkey = null;
        try {
            // The store name joins a fixed prefix, the device id, an underscore and the server id.
            // For example, did "d7" and server id "3" give "twiceattend_datad7_3". Every method
            // here builds it the same way, so they all see the same values.
            spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
            PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
            // Defaults to true when the key was never written, and the initial true also stands if
            // building the store throws.
            autoSign = preferenceStore.getBoolean("auto_sign_flag", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return autoSign;
    }

    public static void setAutoSignEnabled(boolean value) {
        String spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
        PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
        preferenceStore.putBoolean("auto_sign_flag", value);
    }

    public static boolean isPersonAutoSignEnabled() {
        boolean autoSignState = true;
        String spkey = null;
        try {
            spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
            PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
            // Same store as the global switch but a separate key, so the personal choice and the
            // global flag are set independently.
            autoSignState = preferenceStore.getBoolean("person_auto_sign_value", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return autoSignState;
    }

    public static void setPersonAutoSignEnabled(boolean value) {
        String spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
        PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
        preferenceStore.putBoolean("person_auto_sign_value", value);
    }

    /**
     * 存储设备绑定信息
     */
    public static void saveBoundInfo(BoundInfo boundInfo) {
        String spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
        PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
        // Null is stored as an empty string, which getBoundInfo reads back as null, so saving null
        // clears the binding.
        if (boundInfo == null) {
            preferenceStore.putString("bound_info", "");
        } else {
            Gson gson = new Gson();
            String infostr = gson.toJson(boundInfo);
            preferenceStore.putString("bound_info", infostr);
        }


    }

    /**
     * 获取设备绑定信息
     */
    public static BoundInfo getBoundInfo() {
        String infostr = null;
        try {
            String spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
            PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
            infostr = preferenceStore.getString("bound_info");
            // An empty or null string yields null, and malformed JSON throws inside the try and
            // also ends in null.
            if (!TextUtils.isEmpty(infostr)) {
                Gson gson = new Gson();
                return gson.fromJson(infostr, BoundInfo.class);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    // 保存设备绑定状态
    public static void saveBoundStatus(int boundStatus) {
        String spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
        PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
        preferenceStore.putInt("bound_status", boundStatus);
    }

    public static int getBoundStatus() {
        // The status is kept as the protobuf enum's ordinal, so the default and every comparison
        // use ordinal() rather than the enum itself. An unset key reads as disabled.
        int boundStatus = PB_WaBoundStatus.WA_BOUND_STATUS_DISABLE.ordinal();
        try {
            String spkey = "twiceattend_data" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
            PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2(), spkey);
            boundStatus = preferenceStore.getInt("bound_status", PB_WaBoundStatus.WA_BOUND_STATUS_DISABLE.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return boundStatus;
    }

    /**
     * @return 本机是否为绑定设备（未启用绑定或无绑定信息时为 true）
     */
    public static boolean isBoundToDevice() {

        int status = getBoundStatus();
        boolean result = true;
        // 如果设备绑定状态为禁用，则不需要做唯一码判断
        if (status != PB_WaBoundStatus.WA_BOUND_STATUS_DISABLE.ordinal()) {
            BoundInfo boundInfo = getBoundInfo();
            String boundUid = DeviceUidUtils.getUid(MoaApplication.getInstance2());
            if (null != boundInfo) {
                // A null device uid is compared as an empty string. With binding enabled, a stored
                // uniqueCode "A1" and a current uid "B2" give false, while a matching uid keeps
                // true. A null stored uniqueCode never equals the string, so it also gives false.
                String currentUid = boundUid == null ? "" : boundUid;
                if (!currentUid.equals(boundInfo.uniqueCode)) {
                    result = false;
                }
            }
        }

        return result;
    }

    public static String getDeviceInfoJson() {

        JsonObject jsonObject = new JsonObject();
        // deviceType joins the raw manufacturer and model with "||", so manufacturer "Xiaomi" and
        // model "M2" give "Xiaomi||M2". The "name" member gets the mapped display name instead.
        String brandName = BrandNames.getBrandName(Build.MANUFACTURER);
        String boundUid = DeviceUidUtils.getUid(MoaApplication.getInstance2());

        String deviceType = Build.MANUFACTURER + "||" + Build.MODEL;
        jsonObject.addProperty("deviceType", deviceType);
        jsonObject.addProperty("uuid", boundUid);
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("name", brandName);

        return jsonObject.toString();
    }

    public static boolean isTotalAutoSignOn() {
        // All three flags are read before they are combined, so the log line records each one, and
        // the binding check runs even when a switch is off.
        boolean autoSignFlag = AutoSignConfig.isAutoSignEnabled();
        boolean personAutoSignFlag = AutoSignConfig.isPersonAutoSignEnabled();
        boolean bindFlag = AutoSignConfig.isBoundToDevice();
        AppLogger.debug("auto_sign_in", new StringBuffer().append("getTotalAutoSignFlag()").append(",autoSignFlag:")
                .append(autoSignFlag).append(",personAutoSignValue:").append(personAutoSignFlag).append(",boundAutoSign:").append(bindFlag)
                .toString());

        return autoSignFlag && personAutoSignFlag && bindFlag;
    }

    public static boolean isSignAppEnabled() {


        boolean hasTicket = new LoginUtils().hasTicket();
        // Without a login ticket the app center state is not consulted.
        if (!hasTicket) {
            AppLogger.debug("auto_sign_in", "getSignAppFlag() has no Ticket");
            return false;
        }
        boolean isSyncApp = AppCenterService.isAppCenterSynced();
        boolean isOpenWorkAttendanceApp = AppCenterService.isOpenWorkAttendanceApp();
        AppLogger.debug("auto_sign_in", new StringBuffer().append("getSignAppFlag()").append(",isSyncApp:")
                .append(isSyncApp).append(",isOpenWorkAttendanceApp：").append(isOpenWorkAttendanceApp)
                .toString());
        // Returns true while the app center has not synced; after that it returns true only when
        // the work attendance app is open. Synced and closed gives false.
        return !isSyncApp || isOpenWorkAttendanceApp;
    }

    /**
     * 唤起自动签到服务
     */
    public static void wakeUpAutoSign() {
        AppLogger.debug("auto_sign_in", "try to wakeUpAutoSignIn");
        AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
    }
}
