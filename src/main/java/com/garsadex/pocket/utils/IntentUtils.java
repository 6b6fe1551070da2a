/*
 * Wraps Android intents for calling, texting, mail, contacts, URLs, camera capture, settings
 * screens and launching the packages listed in qqPackageNames. Most starts go through
 * startSystemActivity, startSystemActivityWithCallback or startActivityForResultSafe. Each of
 * these first calls suppressBackgroundSwitch on the application, and the two catch-based helpers
 * call resumeBackgroundSwitch when the start throws. Phone calls try ACTION_CALL first; when that
 * start throws, dialPhoneWithErrorToast falls back to ACTION_DIAL and shows a toast if that fails
 * too. CallCallback results arrive synchronously, and onSuccess only means that startActivity
 * returned without throwing.
 */
package com.garsadex.pocket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

    private static final String TAG = "AndroidIntentUtils";

    /** qq 相关包名 */
    public static final String[] qqPackageNames = new String[] {
        "com.tencent.mobileqq",
        "com.tencent.qqlite",
        "com.tencent.mobileqqi",
        "com.tencent.minihd.qq"
    };

    /**
     * 拨打电话的回调listener
     */
    public interface PhoneCallListener {
        /**
         * Called by confirmDialPhoneWithCallback with the phone string, and only after the
         * ACTION_CALL start returned without throwing.
         */
        public void onCall(String phoneNum);
    }

    /**
     * Receives the outcome of startSystemActivityWithCallback on the calling thread: onSuccess
     * when startActivity returns, onFailure when it throws. Neither one reports what the started
     * screen does afterwards.
     */
    public interface CallCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * With confirm set, this hands off to confirmDialPhone, so the call starts only after the user
     * taps confirm. Otherwise it issues ACTION_CALL at once and falls back to the dialer through
     * dialPhoneWithErrorToast when that start throws, for example when the call permission is not
     * granted.
     */
    public static void dialPhone(final Context context, final String phone, boolean confirm) {
        AppLogger.info(TAG, "拨打电话:" + phone + " isalert:" + confirm);
        if (phone.contains("-")) {
            phone.replace("-", "");
        }
        if (confirm) {
            confirmDialPhone(context, phone);
        } else {
            // The tel: URI is built from the phone string as passed in, e.g. "12345" gives
            // tel:12345.
            Uri uri = Uri.parse("tel:" + phone);
            startSystemActivityWithCallback(context, new Intent("android.intent.action.CALL", uri), new CallCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    dialPhoneWithErrorToast(context, phone);
                }

            });
        }
    }

    /**
     * Shows a ConfirmDialog with the number as its message and the confirm and cancel labels from
     * resources. The intent is only built inside the tap handler, so nothing starts until the user
     * confirms. Labels are read from the application instance, not from the passed context.
     */
    public static void confirmDialPhone(final Context context, final String phone) {
        AppLogger.info(TAG, "拨打电话:" + phone);
        if (phone.contains("-")) {
            phone.replace("-", "");
        }

        Resources res = MoaApplication.getInstance2().getResources();
        ConfirmDialog.show(context, phone, res.getString(R.string.phone_alert_call), res
                .getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + phone);

                AppLogger.info(TAG, "电话转换成uri：" + uri);

                Intent intent = new Intent("android.intent.action.CALL", uri);

                startSystemActivityWithCallback(context, intent, new CallCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        dialPhoneWithErrorToast(context, phone);
                    }

                });
            }
        });
    }

    /**
     * Same flow as confirmDialPhone, but through ConfirmDialog.showConfirm, which also takes a
     * title; the trailing null fills showConfirm's last parameter.
     */
    public static void confirmDialPhoneWithTitle(final Context context, final String title, final String phone) {
        AppLogger.info(TAG, "拨打电话:" + phone);
        if (phone.contains("-")) {
            phone.replace("-", "");
        }

        Resources res = MoaApplication.getInstance2().getResources();
        ConfirmDialog.showConfirm(context, title, phone, res.getString(R.string.phone_alert_call), res
                .getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + phone);

                AppLogger.info(TAG, "电话转换成uri：" + uri);

                Intent intent = new Intent("android.intent.action.CALL", uri);

                startSystemActivityWithCallback(context, intent, new CallCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        dialPhoneWithErrorToast(context, phone);
                    }

                });
            }
        }, null);
    }

    /**
     * For callers that need to know a call was placed: listener.onCall runs only after ACTION_CALL
     * starts without throwing. A failed start neither falls back to the dialer nor notifies the
     * listener. listener must be non-null, because it is dereferenced on success.
     */
    public static void confirmDialPhoneWithCallback(final Context context, final String phone, final PhoneCallListener listener) {
        if (phone.contains("-")) {
            phone.replace("-", "");
        }

        Resources res = MoaApplication.getInstance2().getResources();
        ConfirmDialog.show(context, phone, res.getString(R.string.phone_alert_call), res
                .getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + phone);

                Intent intent = new Intent("android.intent.action.CALL", uri);

                startSystemActivityWithCallback(context, intent, new CallCallback() {
                    @Override
                    public void onSuccess() {
                        listener.onCall(phone);
                    }

                    @Override
                    public void onFailure() {
                    }

                });
            }
        });
    }

    /**
     * 拨打电话失败时提示
     */
    public static void dialPhoneWithErrorToast(final Context context, final String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and needs no call
        // permission, which makes it the fallback for ACTION_CALL. The toast appears only when
        // even this start throws.
        Uri uri = Uri.parse("tel:" + phone);
        startSystemActivityWithCallback(context, new Intent("android.intent.action.DIAL", uri), new CallCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                Toast.makeText(context, "拨打电话出错,请检查您的权限设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发送短信
     */
    public static void sendSms(Context context, String phone) {
        // Opens an SMS compose screen for one number via ACTION_SENDTO. Because attemptSettings is
        // false, a failed start is only logged and not retried.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(Uri.parse("sms:" + phone));
        startSystemActivity(context, intent, false);
    }

    /**
     * Opens an SMS compose screen with no recipient (a bare smsto: URI) and the body prefilled
     * through the sms_body extra. The callback toasts a plain success text when the start returns
     * and the msg_mode_not_found string when it throws.
     */
    public static void sendSmsWithBody(final Context context, String smsBody) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);

        mIntent.putExtra("sms_body", smsBody);
        startSystemActivityWithCallback(context, mIntent, new CallCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(context, R.string.msg_mode_not_found, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 群发短信
     */
    public static void sendSmsToMany(Context context, String smsBody, ArrayList<String> phoneList) {
        // Each recipient is followed by ';', e.g. ["123","456"] gives "123;456;" and the URI
        // sms:123;456;. A null or empty list leaves the URI as a bare sms:.
        String phoneStr = "";

        if (phoneList != null && phoneList.size() > 0) {
            for (String phone : phoneList) {
                phoneStr += phone + ";";
            }

        }

        Uri uri = Uri.parse("sms:" + phoneStr);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsBody);
        // Started directly on the context instead of through startSystemActivity, so no
        // background-switch suppression happens and any exception from startActivity reaches the
        // caller.
        context.startActivity(intent);
    }

    /**
     * open url with callback.
     */
    public static void openUrlWithCallback(Context context, String url, CallCallback callback) {
        // The string is parsed as-is into an ACTION_VIEW intent, and whether any app accepted it
        // is reported through callback.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startSystemActivityWithCallback(context, intent, callback);
    }

    /**
     * open url.
     */
    public static void openUrl(Context context, String url) {
        // Same intent as openUrlWithCallback, but a failed start is only logged, with no settings
        // fallback and no callback.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startSystemActivity(context, intent, false);
    }

    /**
     * 添加联系人
     */
    public static void insertContact(Context context, String phone) {
        // Opens the contact-insert screen with the number prefilled through the phone extra and
        // phone_type set to the text Mobile.
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
                Uri.parse("content://com.android.contacts"), "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra("phone_type", "Mobile");
        intent.putExtra("phone", phone);
        startSystemActivity(context, intent, false);
    }

    /**
     * 编辑联系人
     */
    public static void editContact(Context context, String phone) {
        // ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create a new one; the
        // number goes in the phone extra with the work phone type constant.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        intent.putExtra("phone", phone);
        intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

        startSystemActivity(context, intent, false);
    }

    /**
     * 发邮件
     *
     * @param address 邮箱地址
     */
    public static void sendEmail(Context context, String address) {
        // Wraps the mailto ACTION_SENDTO intent in a chooser titled with the choose_mail_type
        // string, so the user picks the mail app each time. It is the chooser intent that
        // startSystemActivity starts.
        Uri uri = Uri.parse("mailto:" + address);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it = Intent.createChooser(it, context.getResources().getString(R.string.choose_mail_type));
        startSystemActivity(context, it, false);
    }

    /**
     * 照相返回result
     */
    public static File captureImage(Context context, int requestCode, boolean gc) {
        // Returns the file the camera is asked to write to before the capture happens; the picture
        // is only there once the activity receives its result for requestCode. Returns null when
        // external storage is not mounted (a toast is shown) or the image file cannot be created.
        // context must be an Activity, because it is cast for startActivityForResult.
        File photo = null;

        // With gc set, System.gc is requested on a separate thread, so the caller does not wait on
        // it before the camera opens.
        if (gc) {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    System.gc();
                }
            }.start();
        }

        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtils.show(context, R.string.workflow_tip_add_prove_sdcard);
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            try {
                photo = FileUtils2.createImageFile();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                intent.putExtra("return-data", true);
                IntentUtils.startActivityForResultSafe((Activity) context, intent, requestCode);
            } catch (IOException e) {
                e.printStackTrace();
                // Resetting to null tells the caller that no capture was started.
                photo = null;
            }
        }

        return photo;
    }

    /**
     * Like captureImage, but the caller supplies the target file. No storage check or file
     * creation happens here.
     */
    public static void captureImageTo(Activity activity, int requestCode, File file) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResultSafe(activity, intent, requestCode);
    }

    /**
     * Open location setting page. If it fails and showAlert is set, the main
     * settings page is opened instead.
     */
    public static void openLocationSettings(Context context, boolean showAlert) {
        // Uses no NEW_TASK flag; to start from a non-Activity context, call
        // openLocationSettingsWithFlags with withNewTask set.
        openLocationSettingsWithFlags(context, showAlert, false);
    }

    /**
     * Open location setting activity with specified flags
     *
     * @param withNewTask 是否在新的task中启动
     */
    public static void openLocationSettingsWithFlags(Context context, boolean showAlert, boolean withNewTask) {
        Intent it = new Intent();
        it.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (withNewTask) {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // showAlert is passed as attemptSettings: if the location screen cannot be started, the
        // same intent is retried with the main settings action.
        startSystemActivity(context, it, showAlert);
    }

    public static void openWifiSettings(Context context, boolean showAlert) {
        startSystemActivity(context, new Intent(Settings.ACTION_WIFI_SETTINGS), showAlert);
    }

    /**
     * 打开系统界面
     */
    public static void startSystemActivity(Context context, Intent intent, boolean attemptSettings) {
        // Suppression is switched on before each start attempt and switched off only when the last
        // attempt throws, so after a successful start it stays on.
        try {
            MoaApplication.getInstance2().suppressBackgroundSwitch();
            context.startActivity(intent);
        } catch (Exception e) {
            if (attemptSettings) {
                // try main settings
                intent.setAction(Settings.ACTION_SETTINGS);
                // The retry reuses the same intent with only its action changed, so its data,
                // extras and flags such as NEW_TASK carry over to the settings screen.
                try {
                    MoaApplication.getInstance2().suppressBackgroundSwitch();
                    context.startActivity(intent);
                } catch (Exception e1) {
                    // stop suppressing
                    MoaApplication.getInstance2().resumeBackgroundSwitch();

                    AppLogger.error("openSystemActivity setting", e1);
                }
            } else {
                // stop suppressing
                MoaApplication.getInstance2().resumeBackgroundSwitch();

                AppLogger.error("openSystemActivity", e);
            }
        }
    }

    /**
     * 打开系统界面with callback
     */
    public static void startSystemActivityWithCallback(Context context, Intent intent, CallCallback callback) {
        // onSuccess is called inside the try, so an exception thrown by the callback itself is
        // caught below, logged, and followed by onFailure.
        try {
            MoaApplication.getInstance2().suppressBackgroundSwitch();
            context.startActivity(intent);

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // Suppression is undone here because no screen was started.
            MoaApplication.getInstance2().resumeBackgroundSwitch();
            AppLogger.error("openSystemActivity", e);

            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * start activity for result with safe API.
     */
    public static void startActivityForResultSafe(Activity activity, Intent intent, int requestCode) {
        // Nothing is caught here: suppression is set first, and any exception from
        // startActivityForResult propagates to the caller.
        MoaApplication.getInstance2().suppressBackgroundSwitch();
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * check if QQ is installed.
     */
    public static boolean isQQInstalled(Context context) {
        // Compares every installed package with qqPackageNames and returns true on the first
        // match. A null PackageManager gives false, while a null or empty package list gives true.
        boolean isInstalledQQ = false;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            AppLogger.info(TAG, "checkInstallQQ: packageManager is null");
            return isInstalledQQ;
        }

        List<PackageInfo> mPackageInfoList = packageManager.getInstalledPackages(0);
        if (mPackageInfoList == null || mPackageInfoList.isEmpty()) {
            AppLogger.info(TAG, "checkInstallQQ: List<PackageInfo> is null");
            isInstalledQQ = true;
            return isInstalledQQ;
        }

        // The outer loop runs over the installed packages and the inner one over the four known
        // names, returning as soon as one matches.
        for (int i = 0; i < mPackageInfoList.size(); i++) {
            PackageInfo packageInfo = mPackageInfoList.get(i);
            String packageName = packageInfo.packageName;
            for (String name : qqPackageNames) {
                if (name.equals(packageName)) {
                    AppLogger.info(TAG, "packageName = " + packageName);
                    isInstalledQQ = true;
                    return isInstalledQQ;
                }
            }
        }

        return isInstalledQQ;
    }

    /**
     * open QQ.
     */
    public static void openQQ(Context context) {
        // Tries each name in qqPackageNames in order. getLaunchIntentForPackage returns null for
        // packages that are not installed or have no launcher activity, and those are skipped.
        if (context.getPackageManager() == null) {
            AppLogger.info(TAG, "openQQ: packageManager is null");
            return;
        }

        // The loop does not stop after a start, so each listed package that has a launch intent
        // gets started. An exception for one name is logged and the next name is tried.
        for (String packageName : qqPackageNames) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    AppLogger.info(TAG, "startActivity packageName = " + packageName);
                    MoaApplication.getInstance2().suppressBackgroundSwitch();
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Log.i(TAG, "openQQ", e);
            }
        }
    }

    // ---- further names callers use ----

    /** Starts the screen; with animate the open transition plays when context is an activity. */
    public static void startActivity(Context context, Intent intent, boolean animate) {
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK; note that the caller's intent is modified.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The transition is applied only for Activity contexts, after the start, and is skipped
        // when animate is false.
        if (animate && context instanceof Activity) {
            ActivityUtils.applyTransition((Activity) context);
        }
    }

    /**
     * Places the call with no confirmation; same as dialPhone with confirm false.
     */
    public static void dial(Context context, String phone) {
        dialPhone(context, phone, false);
    }
}
