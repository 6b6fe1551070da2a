/*
 * Keeps the app-update state (target version, download URL and its MD5, Wi-Fi requirement,
 * notification and unfinished-download flags) in one process-wide instance and writes each change
 * straight into the preference store so it survives restarts. checkVersion asks the server in the
 * background, records a newer version and, unless silent, starts the download service. isApkReady,
 * resumeDownload and the cleanup methods compare the recorded version with the installed one to
 * decide whether to notify, resume or delete files in the download directory. The notification is
 * an ongoing status-bar entry whose tap opens the downloaded file.
 */
package com.garsadex.pocket.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.update.check.AppVersionUpdater;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.procuratorate.R;

import java.io.File;

public class UpdateManager {

	private static final String TAG = UpdateManager.class.getSimpleName();

	private static UpdateManager instance;

	/**
	 * The same id is passed on every showDownloadNotification call.
	 */
	private static int notificationId = Integer.MAX_VALUE;
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	private Notification notification;

	public static final String downloadDir = StoragePaths.DOWNLOAD_DIR;

	private PreferenceStore settings;

	private boolean mustWifi;

	private String updateUrl;
	private String updateVersion;
	private String updateUrlMd5;
	private int retryCount;
	private boolean downloadNotify;
	/**
	 * Holds the downloadNotify value from before the last setDownloadNotify, so
	 * restoreDownloadNotify can put it back.
	 */
	private boolean notifyBackup;

	private boolean silent;
	/**
	 * Volatile because checkVersion sets it on the calling thread and the server callback clears
	 * it.
	 */
	private volatile boolean checking;

	/**
	 * Stored negated: false, the value after a plain reset, means finished.
	 */
	private boolean downloadUnfinished;
	private boolean downloadNotifyFinished;

	private Context context;

	private UpdateManager(Context context) {
		this.context = context;
		this.settings = MoaApplication.getInstance2().getKvStore();
		loadSettings();
	}

	/**
	 * Overwrites every in-memory field from storage; notifyBackup is reset to downloadNotify, so
	 * restoreDownloadNotify changes nothing until the next setDownloadNotify.
	 */
	public void loadSettings() {
		updateUrl = settings.getString("app_update_url");
		updateVersion = settings.getString("app_update_version");
		mustWifi = settings.getBoolean("app_must_wifi");
		downloadNotify = settings.getBoolean("app_download_notify");
		notifyBackup = downloadNotify;
		downloadUnfinished = settings.getBoolean("app_download_unfinish");
		downloadNotifyFinished = settings.getBoolean("app_download_notify_finished");
		updateUrlMd5 = settings.getString("app_update_url_md5");
	}

	/**
	 * Built once from the application object, so the held context is the application rather than
	 * an activity.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {
			synchronized (UpdateManager.class) {
				if (instance == null) {
					instance = new UpdateManager(MoaApplication.getInstance2());
				}
			}
		}

		return instance;
	}

	/**
	 * @return if completed or not
	 */
	public boolean isDownloadFinished() {
		return !this.downloadUnfinished;
	}

	public void setDownloadFinished(boolean finished) {
		this.downloadUnfinished = !finished;
		settings.putBoolean("app_download_unfinish", !finished);
	}

	public void setMustWifi(boolean mustWifi) {
		this.mustWifi = mustWifi;
		settings.putBoolean("app_must_wifi", mustWifi);
	}

	public boolean isMustWifi() {
		return mustWifi;
	}

	/**
	 * Turning notification on also turns on the finished notification; turning it off leaves that
	 * flag as it was.
	 */
	public void setDownloadNotify(boolean notify) {
		notifyBackup = downloadNotify;
		downloadNotify = notify;

		settings.putBoolean("app_download_notify", notify);

		if (notify) {
			downloadNotifyFinished = notify;
			settings.putBoolean("app_download_notify_finished", notify);
		}
	}

	public boolean isDownloadNotify() {
		return downloadNotify;
	}

	public void setDownloadNotifyFinished(boolean notify) {
		downloadNotifyFinished = notify;
		settings.putBoolean("app_download_notify_finished", notify);
	}

	public boolean isDownloadNotifyFinished() {
		return downloadNotifyFinished;
	}

	public void restoreDownloadNotify() {
		downloadNotify = notifyBackup;
		settings.putBoolean("app_download_notify", downloadNotify);
	}

	public void setUpdateUrl(String url) {
		updateUrl = url;
		settings.putString("app_update_url", url);
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrlMd5(String md5) {
		this.updateUrlMd5 = md5;
		settings.putString("app_update_url_md5", md5);
	}

	public void setUpdateVersion(String version) {
		updateVersion = version;
		settings.putString("app_update_version", version);
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Kept only in memory, so the count starts at 0 in each process.
	 */
	public void incrementRetryCount() {
		retryCount++;
	}

	/**
	 * The manager is cached, but a fresh ongoing Notification is created on every call.
	 */
	private void initNotification() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		notification = new Notification();
		notification.icon = R.drawable.status_bar_download;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
	}

	public void showDownloadNotification(String file) {
		initNotification();
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_status_bar_post);
		notification.contentView = remoteViews;
		// May be null when the file is missing or has no known MIME type, leaving the entry with
		// no tap action.
		PendingIntent contentIntent = createInstallIntent(file);
		notification.contentIntent = contentIntent;

		FragmentUtils.showNotification(notificationId, notification);
	}

	/**
	 * Builds a VIEW intent for the file with its MIME type. It returns null when the file does not
	 * exist, or when MimeTypes gives null or an empty string.
	 */
	private PendingIntent createInstallIntent(String apkName) {
		Intent i = new Intent();
		PendingIntent contentIntent = null;
		File file = new File(apkName);

		if (!file.exists()) {
			AppLogger.warn(TAG, "File " + apkName + " does not exist");
			return null;
		}

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(android.content.Intent.ACTION_VIEW);
		String mimeType = MimeTypes.getMimeType(file.getName());
		if (mimeType != null && !mimeType.equals("")) {
			i.setDataAndType(Uri.fromFile(file), mimeType);
			contentIntent = PendingIntent.getActivity(context, 1, i, 0);
		}

		return contentIntent;
	}

	public void startDownloadService(UpdateCallback callback, boolean openIfAlreadyExist) {
		Intent intent = new Intent(context, AppDownService.class);
		// The callback is not placed in the intent; only this flag reaches the service.
		intent.putExtra("extra_open_if_already_exist", openIfAlreadyExist);
		context.startService(intent);
	}

	public void startDownload(UpdateCallback callback) {
		startDownloadService(callback, true);
	}

	/**
	 * @param callback
	 * @return true if the download was started, false if no download is
	 *         needed
	 */
	public boolean startDownloadIfMatched(UpdateCallback callback) {
		// Starts the download only when a URL and version are recorded and isSameVersion reports
		// the installed and recorded versions as the same.
		boolean ret = false;
		if (updateUrl != null && updateVersion != null) {
			String curVersion = ActivityUtils.getVersionName(context);
			if (ActivityUtils.isSameVersion(curVersion, updateVersion)) {
				ret = true;
				startDownload(callback);
			}
		}

		return ret;
	}

	public String getApkFileName() {
		// Version "2.1" with MD5 "abc" gives "MOA2.1_abc.APK"; a null field appears as "null".
		return "MOA" + this.updateVersion + "_" + this.updateUrlMd5 + ".APK";
	}

	/**
	 * Looks for "MOA" + version + ".APK" without the MD5 part, for example "MOA2.1.APK", and
	 * deletes that file when the versions do not match.
	 */
	public boolean isApkReady() {
		boolean ret = false;

		if (this.updateVersion != null) {
			File file = new File(downloadDir, "MOA" + updateVersion + ".APK");
			boolean fileExist = file.exists();
			String curAppVersion = ActivityUtils.getVersionName(context);
			boolean versionMatch = ActivityUtils.isSameVersion(curAppVersion, this.updateVersion);
			if (versionMatch && fileExist) {
				ret = true;

				// A ready file also triggers the notification when either notify flag is set, so
				// isApkReady has this side effect.
				if (downloadNotifyFinished || downloadNotify) {
					MoaApplication.getInstance2().getUpdateManager().showDownloadNotification(file.getAbsolutePath());
				}
			} else {
				// 尝试删除
				if (!versionMatch && fileExist) {
					file.delete();
				}
			}
		}

		return ret;
	}

	/**
	 * An unfinished download with a matching version is restarted with Wi-Fi required and
	 * openIfAlreadyExist false. Otherwise the unfinished flag is cleared and temporary files are
	 * removed.
	 */
	public boolean resumeDownload() {
		boolean ret = false;
		if (this.updateVersion != null) {
			String curVersion = ActivityUtils.getVersionName(context);
			boolean versionMatch = ActivityUtils.isSameVersion(curVersion, this.updateVersion);

			if (downloadUnfinished && versionMatch) {
				setMustWifi(true);
				startDownloadService(null, false);
				ret = true;
			} else {
				// reset state
				if (downloadUnfinished) {
					setDownloadFinished(true);
				}
				cleanTempFiles();
			}
		}

		return ret;
	}

	/**
	 * Deletes every name ending in upper-case ".APK", keeping only the getApkFileName file and
	 * only when the versions match. The check is case-sensitive, so ".apk" files stay.
	 */
	public void cleanStaleApks() {
		File dir = new File(downloadDir);
		if (dir.exists() && dir.isDirectory()) {
			String apkname = getApkFileName();
			String curVersion = ActivityUtils.getVersionName(context);
			boolean apkRelated = ActivityUtils.isSameVersion(curVersion, updateVersion);
			File[] foundFiles = dir.listFiles();
			if (foundFiles != null) {
				for (File f : foundFiles) {
					String fName = f.getName();
					if (!apkRelated || !apkname.equals(fName)) {
						if (fName.endsWith(".APK")) {
							f.delete();
						}
					}
				}
			}
		}
	}

	/*
	 * 清除下载时的临时文件
	 */
	public void cleanTempFiles() {
		File dir = new File(downloadDir);
		if (dir.exists() && dir.isDirectory()) {
			File[] foundFiles = dir.listFiles();
			if (foundFiles != null) {
				for (File f : foundFiles) {
					String fName = f.getName();
					// "INFO" has no dot, so any name ending in those letters is removed.
					if (fName.endsWith(".DOWNLOADING") || fName.endsWith("INFO")) {
						f.delete();
					}
				}
			}
		}
	}

	/** A silent check only records the latest version; it starts no download. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isChecking() {
		return checking;
	}

	/**
	 * Asks the server for the latest version off the main thread and records it. Unless silent, a
	 * newer version is downloaded at once (on Wi-Fi only when mustWifi is set).
	 */
	public void checkVersion() {
		checking = true;
		// The callback expects the version at index 0 and the URL at index 1. An error or a null
		// list only logs, and finally clears checking on every path, early returns included.
		AppVersionUpdater.requestUpdateInBackground(context, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				try {
					if (info.error || info.dataList == null) {
						AppLogger.info(TAG, "check version failed: " + info);
						return;
					}
					String version = (String) info.dataList.get(0);
					String url = (String) info.dataList.get(1);
					if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url)
							|| !ActivityUtils.isNewerVersion(ActivityUtils.getVersionName(context), version)) {
						return;
					}
					setUpdateVersion(version);
					setUpdateUrl(url);
					// The URL's MD5 feeds getApkFileName, so a new URL gives a new file name.
					setUpdateUrlMd5(BytesDigest.md5(url));
					settings.putString("lastest_version_new", version);
					// isApkReady may post the notification here even when no download starts.
					if (!silent && !isApkReady()) {
						startDownload(null);
					}
				} finally {
					checking = false;
				}
			}
		});
	}

	public static interface UpdateCallback {
	}

}
