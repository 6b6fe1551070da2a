package com.garsadex.pocket.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.pocket.main.activity2.LaunchActivity;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Activity helpers: the open/close transitions, a registry of open activities, running work on an
 * activity's UI thread while it lives, and facts about the app, the device and the network.
 */
public class ActivityUtils {

    /** Set by the base activity on resume/pause: whether one of the app's screens is shown. */
    public static boolean isForeground;

    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- transitions

    private static void transition(Activity activity, int enter, int exit) {
        if (activity != null) {
            activity.overridePendingTransition(enter, exit);
        }
    }

    /** Transition of a screen that opens. */
    public static void applyTransition(Activity activity) {
        transition(activity, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Transition of a screen that closes. */
    public static void onActivityFinish(Activity activity) {
        transition(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void startScaleInAnimation(Activity activity) {
        transition(activity, android.R.anim.fade_in, 0);
    }

    public static void startScaleOutAnimation(Activity activity) {
        transition(activity, 0, android.R.anim.fade_out);
    }

    /** Finishes the activity with the closing transition. */
    public static void finishWithAnimation(Activity activity) {
        if (activity != null) {
            activity.finish();
            onActivityFinish(activity);
        }
    }

    /** Back to the main screen, closing the screens above it. */
    public static void startHome(Activity activity) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        onActivityFinish(activity);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---- registry of open activities

    public static synchronized void addActivity(Activity activity) {
        removeActivity(activity);
        activities.add(new WeakReference<Activity>(activity));
    }

    public static synchronized void removeActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a == activity) it.remove();
        }
    }

    /** The registered activities still open, oldest first. */
    public static synchronized List<Activity> getActivities() {
        List<Activity> list = new ArrayList<Activity>();
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) list.add(a);
        }
        return Collections.unmodifiableList(list);
    }

    // ---- running on an activity

    private static boolean alive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Runs the task on the UI thread if the activity is still alive. */
    public static void runOnUiThread(final Activity activity, final Runnable task) {
        if (!alive(activity)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alive(activity)) task.run();
            }
        });
    }

    /** Posts the task to the main thread; it runs only if the activity is still alive then. */
    public static void postSafely(final Activity activity, final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (alive(activity)) task.run();
            }
        });
    }

    /** Runs the task once the main thread is idle, if the activity is still alive then. */
    public static void runWhenIdle(final Activity activity, final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        if (alive(activity)) task.run();
                        return false;
                    }
                });
            }
        });
    }

    // ---- app state

    public static boolean isForeground(Context context) {
        return isForeground || !isBackground(context);
    }

    /** Whether no process of the app is in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /** The app is exiting when none of its screens is open any more. */
    public static boolean isAppExiting(Context context) {
        return getActivities().isEmpty() && !isForeground;
    }

    /** Opening the login screen is blocked while a login screen is already open. */
    public static boolean isLoginBlocked(Context context) {
        for (Activity a : getActivities()) {
            if (a.getClass().getSimpleName().equals("LoginActivity")) return true;
        }
        ComponentName top = getTopActivity(context);
        return top != null && top.getClassName().endsWith(".LoginActivity");
    }

    public static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) return tasks.get(0).topActivity;
        } catch (SecurityException e) {
            // not allowed on this system
        }
        return null;
    }

    public static String getTopActivityName(Context context) {
        ComponentName top = getTopActivity(context);
        return top == null ? "" : top.getClassName();
    }

    /** Whether the developer option "don't keep activities" is on. */
    public static boolean isDontKeepActivities(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) com.garsadex.pocket.MoaApplication.getInstance2()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    // ---- versions

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo(com.garsadex.pocket.MoaApplication.getInstance2());
        return info == null ? 0 : info.versionCode;
    }

    /** Channel the build was published through (meta-data UMENG_CHANNEL), empty when unset. */
    public static String getChannelName(Context context) {
        try {
            android.content.pm.ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get("UMENG_CHANNEL");
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares dotted versions: negative when v1 is older than v2. */
    private static int compareVersions(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingInt(a[i]) : 0;
            int y = i < b.length ? leadingInt(b[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static int leadingInt(String s) {
        int n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) n = n * 10 + (s.charAt(i) - '0');
        return n;
    }

    /** Whether the latest version is newer than the local one. */
    public static boolean isNewerVersion(String localVersion, String latestVersion) {
        return compareVersions(localVersion, latestVersion) < 0;
    }

    public static boolean isSameVersion(String v1, String v2) {
        return compareVersions(v1, v2) == 0;
    }

    // ---- device and network

    public static Point getScreenSize(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Point getScreenSize(Context context) {
        return getScreenSize(context.getResources());
    }

    /** Screen density, sent with image requests so the server scales pictures. */
    public static float getAndroidMultiplier() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) return addr.getHostAddress();
                }
            }
        } catch (Exception e) {
            // no address
        }
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE" or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "NONE";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "NONE";
        String sub = info.getSubtypeName();
        return info.getTypeName() + (sub == null || sub.length() == 0 ? "" : "/" + sub);
    }

    /** Readable network state for logs. */
    public static String getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "no network" : info.getTypeName() + " " + info.getState();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isWifiPunchEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    // ---- further names callers use ----

    /** Whether the phone's ringer is off (silent or vibrate only). */
    public static boolean isSilent(Context context) {
        android.media.AudioManager am = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() != android.media.AudioManager.RINGER_MODE_NORMAL;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed package's version as {"versionName": ..., "versionCode": ...}; null when absent. */
    public static org.json.JSONObject getPacketData(Context context, String packageName) {
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("versionName", info.versionName);
            json.put("versionCode", info.versionCode);
            return json;
        } catch (android.content.pm.PackageManager.NameNotFoundException | org.json.JSONException e) {
            return null;
        }
    }

    /** The build number of the app (its version code). */
    public static String getSvnVersion() {
        return String.valueOf(getVersionCode());
    }
}
