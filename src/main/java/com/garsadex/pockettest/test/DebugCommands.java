/*
 * Recognises chat text debug commands and runs them. isDebugCommand filters messages first: it
 * rejects the server's own number, builds that are not in debug logging, and text without the
 * marker, then checks for an exact match with one of 19 commands. executeCommand takes the same 19
 * commands and runs the matching action: uploading logs or a data bundle, turning service switches
 * on or off, changing the push type, or toggling work-track upload options. Both upload commands
 * share one rule: a timestamp in the key-value store limits each of them to one run per ten
 * minutes.
 */
package com.garsadex.pockettest.test;

import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.AppServiceSwitches;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.LogUploader;
import com.garsadex.pocket.moapush.service.PushType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.DebugDataCollector;
import com.garsadex.pocket.worktrack.sync.WtUploadHelper;

public class DebugCommands {


    /**
     * Callers can use this as a guard before executeCommand, since it accepts only the commands
     * that executeCommand handles.
     */
    public static boolean isDebugCommand(String msg, long numberId) {
        // Messages from the server's own number never count, and none count at all unless debug
        // logging is on.
        if (numberId == ApplicationUtils.getServerId() || !AppLogger.isDebug()) {
            return false;
        }
        // Cheap pre-check: text that is empty or lacks the marker is rejected before the string
        // comparisons, which also keeps null away from the equals calls below.
        if (TextUtils.isEmpty(msg) || !msg.contains("_()_")) {
            return false;
        }

        if (isUploadLogCommand(msg)
                || isUploadDbCommand(msg)
                || isCloseCoreCommand(msg)
                || isOpenCoreCommand(msg)
                || isClosePushCommand(msg)
                || isOpenPushCommand(msg)
                || isCloseMockCommand(msg)
                || isOpenMockCommand(msg)
                || isCloseAlarmCommand(msg)
                || isOpenAlarmCommand(msg)
                || isSwitchDefaultPushCommand(msg)
                || isSwitchBaiduPushCommand(msg)
                || isSwitchXiaomiPushCommand(msg)
                || isSwitchHuaweiPushCommand(msg)
                || isSwitchMeizuPushCommand(msg)
                || isOpenWtUploadGpsLiveCommand(msg)
                || isCloseWtUploadGpsLiveCommand(msg)
                || isOpenWtUploadWakeLockCommand(msg)
                || isCloseWtUploadWakeLockCommand(msg)
                ) {

            return true;
        }

        return false;
    }

    public static boolean isUploadDbCommand(String msg) {
        // Matching is exact and case-sensitive; surrounding spaces or extra text make it fail.
        return msg.equals("upld_()_db");
    }

    public static boolean isUploadLogCommand(String msg) {
        return msg.equals("upld_()_log");
    }

    public static boolean isCloseCoreCommand(String msg) {
        return msg.equals("close_()_core");
    }

    public static boolean isOpenCoreCommand(String msg) {
        return msg.equals("open_()_core");
    }

    public static boolean isClosePushCommand(String msg) {
        return msg.equals("close_()_push");
    }

    public static boolean isOpenPushCommand(String msg) {
        return msg.equals("open_()_push");
    }

    public static boolean isCloseMockCommand(String msg) {
        return msg.equals("close_()_mock");
    }

    public static boolean isOpenMockCommand(String msg) {
        return msg.equals("open_()_mock");
    }

    public static boolean isCloseAlarmCommand(String msg) {
        return msg.equals("close_()_alarm");
    }

    public static boolean isOpenAlarmCommand(String msg) {
        return msg.equals("open_()_alarm");
    }

    public static boolean isSwitchDefaultPushCommand(String msg) {
        return msg.equals("switch_()_default_push");
    }

    public static boolean isSwitchBaiduPushCommand(String msg) {
        return msg.equals("switch_()_baidu_push");
    }

    public static boolean isSwitchXiaomiPushCommand(String msg) {
        return msg.equals("switch_()_xiaomi_push");
    }

    public static boolean isSwitchHuaweiPushCommand(String msg) {
        return msg.equals("switch_()_huawei_push");
    }

    public static boolean isSwitchMeizuPushCommand(String msg) {
        return msg.equals("switch_()_meizu_push");
    }

    public static boolean isOpenWtUploadGpsLiveCommand(String msg) {
        return msg.equals("open_()_wtupload_gps_live");
    }

    public static boolean isCloseWtUploadGpsLiveCommand(String msg) {
        return msg.equals("close_()_wtupload_gps_live");
    }

    public static boolean isOpenWtUploadWakeLockCommand(String msg) {
        return msg.equals("open_()_wtupload_wake_lock");
    }

    public static boolean isCloseWtUploadWakeLockCommand(String msg) {
        return msg.equals("close_()_wtupload_wake_lock");
    }

    /**
     * msg must be non-null, because each matcher calls msg.equals. Returns true when a known
     * command was handled, including an upload that was skipped by the ten-minute limit, and false
     * for any other text.
     */
    public static boolean executeCommand(String msg, final Contact contact, final long numberId) {

        boolean consumed = false;//判断指令是否能接受类型

        if (isUploadLogCommand(msg)) {
            long lastTime = MoaApplication.getInstance2().getKvStore().getLong("upload_log_time");
            long currentTime = System.currentTimeMillis();
            // Skips when the stored time is not earlier than now, for example after the clock was
            // set back, or when at most 600000 ms have passed: a command five minutes after the
            // last one gives a difference of 300000 and is skipped.
            if (lastTime >= currentTime || currentTime - lastTime <= 10 * 60 * 1000) {
                // 10分钟内只能触发一次, 防止重复触发
                return true;
            }
            // The time is stored before the upload starts, so an upload that fails still blocks a
            // retry for ten minutes.
            MoaApplication.getInstance2().getKvStore().putLong("upload_log_time", System.currentTimeMillis());
            LogUploader uploader = new LogUploader();
            uploader.uploadLog(contact, numberId);

            consumed = true;

        } else if (isUploadDbCommand(msg)) {
            // Uses its own key, so the log and data uploads are limited separately.
            long lastTime = MoaApplication.getInstance2().getKvStore().getLong("upload_data_time");
            long currentTime = System.currentTimeMillis();
            if (lastTime >= currentTime || currentTime - lastTime <= 10 * 60 * 1000) {
                // 10分钟内只能触发一次, 防止重复触发
                return true;
            }
            MoaApplication.getInstance2().getKvStore().putLong("upload_data_time", System.currentTimeMillis());
            // The export and upload run on a new thread, so this method returns true before the
            // bundle is built or sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Steps run in order: the database and preferences are exported, then the
                    // files are packed, and only then is the upload made.
                    DebugDataCollector collector = new DebugDataCollector();
                    collector.exportDatabase();
                    collector.exportPreferences();
                    collector.packFiles();
                    LogUploader uploader = new LogUploader();
                    uploader.uploadLog(contact, numberId);
                }
            }).start();

            consumed = true;

        } else if (isCloseCoreCommand(msg)) {
            // The first argument turns the switch on or off; the second is passed as true for
            // every switch command here.
            AppServiceSwitches.getInstance().setCoreEnabled(false, true);

            consumed = true;

        } else if (isOpenCoreCommand(msg)) {
            AppServiceSwitches.getInstance().setCoreEnabled(true, true);

            consumed = true;

        } else if (isClosePushCommand(msg)) {
            AppServiceSwitches.getInstance().setPushEnabled(false, true);

            consumed = true;

        } else if (isOpenPushCommand(msg)) {
            AppServiceSwitches.getInstance().setPushEnabled(true, true);

            consumed = true;

        } else if (isCloseMockCommand(msg)) {
            AppServiceSwitches.getInstance().setMockEnabled(false, true);

            consumed = true;

        } else if (isOpenMockCommand(msg)) {
            AppServiceSwitches.getInstance().setMockEnabled(true, true);

            consumed = true;

        } else if (isCloseAlarmCommand(msg)) {
            AppServiceSwitches.getInstance().setAlarmEnabled(false, true);

            consumed = true;

        } else if (isOpenAlarmCommand(msg)) {
            AppServiceSwitches.getInstance().setAlarmEnabled(true, true);

            consumed = true;

        } else if (isSwitchDefaultPushCommand(msg)) {
            // Each switch command picks one PushType constant; the choice itself is made in
            // AppServiceSwitches.
            AppServiceSwitches.getInstance().switchPushType(PushType.DEFAULT);

            consumed = true;

        } else if (isSwitchBaiduPushCommand(msg)) {
            AppServiceSwitches.getInstance().switchPushType(PushType.BAIDU);

            consumed = true;

        } else if (isSwitchXiaomiPushCommand(msg)) {
            AppServiceSwitches.getInstance().switchPushType(PushType.XIAOMI);

            consumed = true;

        } else if (isSwitchHuaweiPushCommand(msg)) {
            AppServiceSwitches.getInstance().switchPushType(PushType.HUAWEI);

            consumed = true;

        } else if (isSwitchMeizuPushCommand(msg)) {
            AppServiceSwitches.getInstance().switchPushType(PushType.MEIZU);

            consumed = true;

        } else if (isOpenWtUploadGpsLiveCommand(msg)) {
            // Work-track options are static toggles on WtUploadHelper and need no switch instance.
            WtUploadHelper.enableGpsKeepAlive();

            consumed = true;

        } else if (isCloseWtUploadGpsLiveCommand(msg)) {
            WtUploadHelper.disableGpsKeepAlive();

            consumed = true;

        } else if (isOpenWtUploadWakeLockCommand(msg)) {
            WtUploadHelper.enableWakeLock();

            consumed = true;

        } else if (isCloseWtUploadWakeLockCommand(msg)) {
            WtUploadHelper.disableWakeLock();

            consumed = true;
        }

        return consumed;
    }

}
