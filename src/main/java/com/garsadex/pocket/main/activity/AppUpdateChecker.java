/*
 * Checks in the background whether the server reports a newer app version and, based on the
 * reported update level, either shows an update dialog or quietly resumes a Wi-Fi-only apk
 * download. checkUpdate stores the activity and hands updateCallback to AppVersionUpdater; the
 * callback reads a positional dataList and pushes the version, URL and URL digest into the
 * UpdateManager singleton and the PreferenceStore. hasNewVersion later compares the installed
 * version name with the "lastest_version_new" value the callback saved. checkUpdate must run
 * before the callback is delivered, because the callback dereferences the activity field.
 */
package com.garsadex.pocket.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.update.check.AppVersionUpdater;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.update.UpdateManager;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * app版本检测
 */
public class AppUpdateChecker {
    /**
     * Set only by checkUpdate; the callback uses it for the UI thread, resources, the dialog and
     * the broadcast.
     */
    private Activity activity;
    private final String logTag = AppUpdateChecker.class.getSimpleName();

    /**
     * Going by the casts, dataList holds the version string at index 0, the download URL at 1, a
     * list of release-note strings at 2 and an Integer update level at 3.
     */
    private Callback updateCallback = new Callback() {
        @Override
        public <T> void deliver(Callback.CallbackInfo<T> ci) {
            if (ci == null) {
                return;
            }
            if (ci.error) {
                AppLogger.info(logTag, "check update occure error");
            } else {
                // A null or empty version at index 0 means there is nothing to update, so the UI
                // work is skipped and only the stale-apk cleanup below runs.
                if (ci.dataList.get(0) != null && !TextUtils.isEmpty((String) ci.dataList.get(0))) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean highLevelUpdate = false;
                            // Levels other than 0 and 1 leave highLevelUpdate false, so the silent
                            // download branch is taken.
                            Integer updateLevel = (Integer) ci.dataList.get(3);
                            PreferenceStore pStore = MoaApplication.getInstance2().getKvStore();
                            UpdateManager updateManager = UpdateManager.getInstance();
                            // 0: 一周内最多提示一次; 1: 每次都提示
                            if (updateLevel == 0) {
                                long lastShowTime = pStore.getLong("last_show_update_time");
                                // The window is 7*24*60*60*1000 = 604,800,000 ms; if the dialog
                                // last showed three days ago, this call falls through to the
                                // silent branch. The timestamp is written only when the dialog is
                                // chosen.
                                if (System.currentTimeMillis() - lastShowTime >= 7 * 24 * 60 * 60 * 1000L) {
                                    highLevelUpdate = true;
                                    pStore.put("last_show_update_time", System.currentTimeMillis());
                                }
                            } else if (updateLevel == 1) {
                                highLevelUpdate = true;
                            }

                            // UpdateManager gets the version, URL and the MD5 of the URL string on
                            // both branches, so a later download or resume has a target either
                            // way.
                            updateManager.setUpdateVersion((String) ci.dataList.get(0));
                            updateManager.setUpdateUrl((String) ci.dataList.get(1));
                            updateManager.setUpdateUrlMd5(BytesDigest.md5((String) ci.dataList.get(1)));

                            if (highLevelUpdate) {
                                MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(
                                        activity);
                                // The release notes are joined into one message, and a string
                                // resource is used when the joined text is empty.
                                String resultMessage = StringUtils
                                        .join((List<String>) ci.dataList.get(2));
                                if (TextUtils.isEmpty(resultMessage)) {
                                    resultMessage = activity.getResources().getString(
                                            R.string.update_info_empty);
                                }
                                // Read before being overwritten below: the settings marker is
                                // raised only when the remote version differs from both the
                                // installed one and the previously saved one, so reporting the
                                // same new version twice does not raise it again.
                                String lastVersion = pStore.getString("lastest_version_new");
                                // 检查到新版本的应用标志
                                if (!ActivityUtils.getVersionName(activity).equals((String) ci.dataList.get(0))
                                        && (lastVersion == null || !lastVersion.equals((String) ci.dataList.get(0)))) {
                                    pStore.put("setting_marker_visible", true);
                                }
                                pStore.put("lastest_version_new", ci.dataList.get(0));
                                pStore.put("app_update_url", ci.dataList.get(1));
                                builder.setMessage(resultMessage)
                                        .setTitle(activity.getString(R.string.update_tip))
                                        .setPositiveListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                // Accepting turns on the download notification and
                                                // starts a Wi-Fi-only download.
                                                updateManager.setDownloadNotify(true);
                                                updateManager.setMustWifi(true);
                                                updateManager.startDownload(null);
                                            }
                                        });
                                builder.setPositiveText(activity.getString(R.string.update))
                                        .setNegativeText(activity.getString(R.string.cancel));
                                builder.setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Declining hides the notification but still resumes the
                                        // download in the background unless the apk is already
                                        // ready.
                                        updateManager.setDownloadNotify(false);
                                        if (!updateManager.isApkReady()) {
                                            updateManager.resumeDownload();
                                        }
                                    }
                                });
                                // The preferences are already written at this point; for a
                                // finishing activity, only the dialog and the NEW_VERSION
                                // broadcast are skipped.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                builder.show();
                                // 检查到新版本的应用
                                Intent intent = new Intent(BroadcastActions.NEW_VERSION);
                                activity.sendBroadcast(intent);
                            } else { //补充WIFI环境自动下载apk
                                updateManager.setMustWifi(true);
                                if (!updateManager.isApkReady()) {
                                    updateManager.resumeDownload();
                                }
                            }
                        }
                    });
                }
                // Runs on every non-error delivery, including ones that report no version.
                UpdateManager.getInstance().cleanStaleApks();
            }
        }
    };

    public void checkUpdate(Activity activity) {
        this.activity = activity;
        AppVersionUpdater.requestUpdateInBackground(activity, updateCallback);
    }

    /**
     * 判断是否有新版本
     */
    public boolean hasNewVersion() {
        String localVersion = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2());
        // With nothing saved, the installed version is the default, so both arguments to
        // isNewerVersion are the same string.
        String lastversion = preferenceStore.getString("lastest_version_new", localVersion);
        AppLogger.info(logTag, "hasNewVersion localVersion:" + localVersion
                + " lastVersion:" + lastversion);
        return ActivityUtils.isNewerVersion(localVersion, lastversion);
    }
}
