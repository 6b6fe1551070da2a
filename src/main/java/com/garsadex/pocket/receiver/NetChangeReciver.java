/*
 * Reads the device's network state and reacts to network change broadcasts. isNetworkConnected
 * decides availability by scanning every NetworkInfo for a CONNECTED state. getNetworkClass maps
 * the active network to 2G, 3G, 4G or WiFi, first from the numeric mobile subtype and then from
 * the subtype name. When a broadcast finds a connection, onReceive uses that class to decide
 * whether to restart automatic message resending, resumes an unfinished update download and logs
 * the class.
 */
package com.garsadex.pocket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.exception.CommonException;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.update.UpdateManager;

public class NetChangeReciver extends BroadcastReceiver {
    static String TAG = "NetChangeReciver";

    /**
     * Network generations returned by getNetworkClass; UNKNOWN also covers no active network and
     * any connection type other than mobile or WiFi.
     */
    public static enum NetworkClass {
        NETWORK_CLASS_UNKNOWN,
        NETWORK_CLASS_2_G,
        NETWORK_CLASS_3_G,
        NETWORK_CLASS_4_G,
        NETWORK_WIFI;
    }

    /**
     * Returns UNKNOWN when the service or active network is missing or the type is neither mobile
     * nor WiFi. For mobile it tries the subtype table first and falls back to name matching only
     * when that yields UNKNOWN; the fallback can return null, so callers must allow for a null
     * result.
     */
    public static NetworkClass getNetworkClass(Context context) {
        NetworkClass rtClass = NetworkClass.NETWORK_CLASS_UNKNOWN;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                AppLogger.info(TAG, "ConnectivityManager is null , system status error");
                return rtClass;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return rtClass;
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                rtClass = getNetworkClassFromSubtype(info.getSubtype());
                if (rtClass == NetworkClass.NETWORK_CLASS_UNKNOWN) {
                    rtClass = getNetworkClassFromInfo(info);
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                rtClass = NetworkClass.NETWORK_WIFI;
            }
        } catch (CommonException e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }
        return rtClass;
    }

    /**
     * The variable subTypeName holds the type name and name holds the subtype name. Matching
     * happens only when the type name is "mobile" in any case; otherwise, or when the subtype name
     * is empty, null is returned. EDGE gives 2G, LTE gives 4G, and every other non-empty name,
     * TDS_HSDPA and HSPA+ included, gives 3G.
     */
    private static NetworkClass getNetworkClassFromInfo(NetworkInfo info) {
        NetworkClass result = null;
        String subTypeName = info.getTypeName();
        String name = info.getSubtypeName();
        if (!TextUtils.isEmpty(subTypeName) && subTypeName.equalsIgnoreCase("mobile")) {
            if (TextUtils.isEmpty(name)) {
                return result;
            }
            if (name.equalsIgnoreCase("EDGE")) {
                result = NetworkClass.NETWORK_CLASS_2_G;
            } else if (name.equalsIgnoreCase("TDS_HSDPA")) {
                result = NetworkClass.NETWORK_CLASS_3_G;
            } else if (name.equalsIgnoreCase("LTE")) {
                result = NetworkClass.NETWORK_CLASS_4_G;
            } else if (name.equalsIgnoreCase("HSPA+")) {
                result = NetworkClass.NETWORK_CLASS_3_G;
            }else{
            	result = NetworkClass.NETWORK_CLASS_3_G;
            }
        }
        return result;
    }

    /**
     * Groups TelephonyManager subtype codes: 1xRTT, CDMA, EDGE, GPRS and iDEN are 2G; the EVDO
     * revisions, eHRPD, the HSPA family and UMTS are 3G; LTE is 4G. Any other code gives UNKNOWN,
     * which sends the caller to name matching.
     */
    private static NetworkClass getNetworkClassFromSubtype(int subType) {
        NetworkClass rtClass;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                rtClass = NetworkClass.NETWORK_CLASS_2_G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                rtClass = NetworkClass.NETWORK_CLASS_3_G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                rtClass = NetworkClass.NETWORK_CLASS_4_G;
                break;
            default:
                rtClass = NetworkClass.NETWORK_CLASS_UNKNOWN;
                break;
        }
        return rtClass;
    }

    /**
     * 判断网络是否连接
     */
    protected static boolean isNetworkConnected(Context context) {
        // Counts the device as online if any network, active or not, reports CONNECTED. A missing
        // service, a null array or a NullPointerException from getAllNetworkInfo all give false.
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivity != null) {
            NetworkInfo[] pNetInfos = null;
            try {
                pNetInfos = mConnectivity.getAllNetworkInfo();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
            if (pNetInfos != null) {
                for (int i = 0; i < pNetInfos.length; i++) {
                    if (pNetInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same check on the application context, for callers without a Context; a RuntimeException,
     * such as one from a null application context, is logged and read as offline.
     */
    public static boolean isNetworkAvailable() {
        try {
            return isNetworkConnected(MoaApplication.getInstance2());
        } catch (RuntimeException e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Availability is checked with the broadcast's own context before the fallback to the
        // application context below.
        boolean isAvaliable = isNetworkConnected(context);
        if (isAvaliable) {
            if (context == null) {
                context = MoaApplication.getInstance2();
            }
            if (context == null) {
                return;
            }
            NetworkClass networkClass = getNetworkClass(context);
            // Resending restarts only for a recognised network class and while a current contact
            // is set.
            if (networkClass != NetworkClass.NETWORK_CLASS_UNKNOWN && AppSession.getCurrentContact() != null) {
                MessageAutoResender.getInstance().startLoading();
            }
            UpdateManager updateManager = MoaApplication.getInstance2().getUpdateManager();
            // Every connected broadcast resumes an unfinished update download, passing null to
            // startDownloadIfMatched.
            if (!updateManager.isDownloadFinished()) {
                updateManager.startDownloadIfMatched(null);
            }
            // The name fallback in getNetworkClass can yield null, so the class name is logged
            // only when one exists.
            if (networkClass != null) {
                AppLogger.info(TAG, "net info type = " + networkClass.name());
            }
        } else {
            AppLogger.info(TAG, "net interrupt");
        }
    }
}
