/*
 * Downloads an app update in the background as a started service, using settings read from the
 * application's UpdateManager. Each start command checks connectivity and the Wi-Fi-only setting,
 * then either reuses a file that is already downloaded or builds a FileDownloader whose listener
 * reports progress, completion and failure back here. The transfer runs on a DownloadThread. The
 * listener callbacks update one status-bar notification, which initNotification builds and the
 * show methods replace under a single id. On completion the service broadcasts the file path,
 * opens the file and stops; the nested DownloadNetReceiver asks UpdateManager to restart an
 * unfinished download when a connection returns.
 */
package com.garsadex.pocket.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.io.File;

public class AppDownService extends Service {

    private static final String TAG = AppDownService.class.getSimpleName();
    private Context context;
    private DownloadNetReceiver netReceiver = new DownloadNetReceiver();
    /**
     * Built on the first progress update and reused for every later one, so all progress
     * notifications share one tap action.
     */
    private PendingIntent pendingIntent;
    /**
     * Worker for the current download; kept so that a later start command can cancel it before
     * starting another.
     */
    private DownloadThread thread;
    private FileDownloader downloader;
    private String downloadUrl;
    /**
     * Legacy Notification object that every show method changes in place; initNotification sets it
     * and notificationManager together, so a non-null notification means the manager is also set.
     */
    private Notification notification;
    private PreferenceStore settings;
    /**
     * Copied from UpdateManager on each start command; every notification step checks it, so when
     * it is false the download runs with no visible status.
     */
    private boolean showNotification;
    private boolean openWhenDone;
    private NotificationManager notificationManager;
    /**
     * One id for every notification this service shows, so each show call replaces the previous
     * one instead of adding another; startForeground uses the same id.
     */
    private static int NOTIFICATION_ID = Integer.MAX_VALUE;
    private RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService and
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        settings = MoaApplication.getInstance2().getKvStore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Total-size label such as "10.00M", computed on the first progress update of this service
     * instance; totalSizeSet stops it from being recomputed on later updates.
     */
    private String totalSizeText;
    private boolean totalSizeSet;

    private DownloadThread createDownloadThread(FileDownloader downloader) {
        return new DownloadThread(downloader);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Default result for the branches that end without downloading: the system will not
        // recreate the service after killing it.
        int re = START_NOT_STICKY;
        // With no intent there is no request to serve, so the service stops at once.
        if (intent == null) {
            this.stopSelf();
            return re;
        }

        UpdateManager mgr = MoaApplication.getInstance2().getUpdateManager();
        String remoteVersion = mgr.getUpdateVersion();
        showNotification = mgr.isDownloadNotify();

        // No connection: the retry notification is shown (its tap broadcasts reason retry) and the
        // service stops without starting a thread.
        if (!NetChangeReciver.isNetworkAvailable()) {
            if (showNotification) {
                if (notification == null) {
                    initNotification();
                }
                showRetryNotification();
            }
            stopSelf();
        }
        // wifi下载提示信息
        else if (MoaApplication.getInstance2().getUpdateManager().isMustWifi() && NetChangeReciver.isNetworkAvailable() && NetChangeReciver.getNetworkClass(context) != NetChangeReciver.NetworkClass.NETWORK_WIFI) {
            // Reached when the update must come over Wi-Fi but the current network class is
            // something else; with notifications on, the prompt is shown and the service stays
            // alive without downloading.
            if (showNotification) {
                showWifiPromptNotification();
            } else {
                stopSelf();
            }
        } else {
            // 下载
            openWhenDone = mgr.isDownloadNotifyFinished();
            // The notification is built once per service instance; later start commands reuse it
            // and overwrite its views.
            if (showNotification && notification == null) {
                initNotification();
            }

            String downloadUrl = mgr.getUpdateUrl();
            this.downloadUrl = remoteVersion;
            String fileName = mgr.getApkFileName();
            // suppressBackgroundSwitch is called before any download or open; openDownloadedFile
            // makes the same call before launching the viewer and calls resumeBackgroundSwitch if
            // the launch fails.
            MoaApplication.getInstance2().suppressBackgroundSwitch();
            // A repeated start command cancels the running worker first, because otherwise two
            // threads would write into the same .DOWNLOADING file. Cancellation is a flag checked
            // before each read, so the old thread may still write one more buffer.
            if (thread != null) {
                thread.cancel();
            }
            // onStartCommand runs on the main thread, so the new downloader's Handler takes the
            // main looper and every listener callback below runs on the main thread.
            downloader = new FileDownloader(new File(UpdateManager.downloadDir), fileName, downloadUrl);
            // The final file already exists, so the download is marked finished before the code
            // decides whether to show it, open it or fetch it again.
            if (downloader.isDownloaded()) {
                MoaApplication.getInstance2().getUpdateManager().setDownloadFinished(true);
                MoaApplication.getInstance2().getUpdateManager().restoreDownloadNotify();
                // 是否要直接打开问价
                if (!showNotification && !openWhenDone) {
                    stopSelf();
                    return START_REDELIVER_INTENT;
                }
                // With the extra false, only the completed notification is shown. With it true and
                // the viewer failing to start, control falls through and the file is fetched again
                // from byte 0, because the earlier rename left no .DOWNLOADING or info file to
                // resume from.
                boolean needOpenIfExist = intent.getBooleanExtra("extra_open_if_already_exist", false);
                // 已下载且无需打开或打开成功时只显示完成通知，打开失败则重新下载
                if (!needOpenIfExist || downloader.openDownloadedFile()) {
                    showCompletedNotification(downloader.getFilePath());
                    stopSelf();
                    return START_REDELIVER_INTENT;
                }
            }

            downloader.setListener(new FileDownloader.DownloadListener() {

                @Override
                public void onStarted(long length) {
                }

                @Override
                public void onProgress(long progress, long max) {
                    if (showNotification) {
                        // Called on every throttled progress report while notifications are on, so
                        // it runs at most about once a second during a transfer.
                        MoaApplication.getInstance2().getUpdateManager().incrementRetryCount();
                        // Truncates to two decimals: 5,500,000 bytes is 5.245 MiB, times 100 cast
                        // to int is 524, divided by 100 is 5.24, giving "5.24M".
                        String txt = String.format("%.2f", (int) (progress / 1024f / 1024f * 100) / (float) 100) + "M";
                        if (!AppDownService.this.totalSizeSet) {
                            AppDownService.this.totalSizeText = String.format("%.2f", (int) (max / 1024f / 1024f * 100) / (float) 100) + "M";
                            AppDownService.this.totalSizeSet = true;
                        }
                        // A fresh RemoteViews is built on each update and installed as the content
                        // view, replacing the preparing layout.
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_status_bar_downloading);
                        // Byte counts are cast to int for the progress bar, which fills as
                        // progress nears max.
                        remoteViews.setProgressBar(R.id.pb_downloading, (int) max, (int) progress, false);
                        remoteViews.setTextViewText(R.id.tv_download_status, txt + "/" + totalSizeText);
                        // Percent from the double ratio, truncated: 5,500,000 of 11,000,000 bytes
                        // gives 50%.
                        remoteViews.setTextViewText(R.id.tv_percent, (long) ((progress * 1.0d / max) * 100) + "%");
                        // update notification
                        if (pendingIntent == null) {
                            pendingIntent = createTestIntent();
                        }
                        notification.contentIntent = pendingIntent;
                        notification.contentView = remoteViews;
                        FragmentUtils.showNotification(NOTIFICATION_ID, notification);
                    }
                }

                @Override
                public void onCompleted(String file) {
                    // Called after the partial file has been renamed to its final name; it marks
                    // the update finished and clears the notify flag whether or not notifications
                    // were shown.
                    UpdateManager umgr = MoaApplication.getInstance2().getUpdateManager();
                    umgr.setDownloadFinished(true);
                    umgr.setDownloadNotify(false);
                    if (showNotification) {
                        // Removes the progress notification, sends APP_DOWNLOAD_NOTIFY with reason
                        // finish and the file path, then starts the viewer on the file.
                        notificationManager.cancel(NOTIFICATION_ID);
                        Intent completedIntent = new Intent(BroadcastActions.APP_DOWNLOAD_NOTIFY);
                        completedIntent.putExtra(BroadcastActions.APP_UPDATE_REASON, "finish");
                        completedIntent.putExtra(BroadcastActions.APP_UPDATE_FINISHED_PATH, file);
                        AppDownService.this.sendBroadcast(completedIntent);
                        downloader.openDownloadedFile();
                        // Drops foreground state without removing a notification, since it was
                        // already cancelled above.
                        AppDownService.this.stopForeground(false);
                        // Records whether completion was shown to the user; the next
                        // onStartCommand reads this flag back as openWhenDone.
                        umgr.setDownloadNotifyFinished(true);
                    } else {
                        umgr.setDownloadNotifyFinished(false);
                    }
                    stopSelf();
                }

                @Override
                public void onFailed() {
                    // Failure only replaces the view with the retry layout, whose tap broadcasts
                    // reason retry.
                    if (showNotification) {
                        showRetryNotification();
                    }
                }
            });

            thread = createDownloadThread(downloader);
            // Marked unfinished before the thread starts, so DownloadNetReceiver sees a download
            // that may need restarting.
            MoaApplication.getInstance2().getUpdateManager().setDownloadFinished(false);
            if (showNotification) {
                // The preparing view goes up first, and the same notification object is passed to
                // startForeground; it is non-null because it was built at the start of this
                // branch.
                showPreparingNotification();
                startForeground(NOTIFICATION_ID, notification);
            }
            // Network I/O runs off the main thread; run returns when the download completes, fails
            // or sees the cancel flag.
            thread.start();
            // Only the download branch asks for redelivery: if the process dies, the same intent
            // starts the download again, and it resumes from the .DOWNLOADING file with a Range
            // request.
            re = START_REDELIVER_INTENT;
        }

        return re;
    }

    // 处理通知
    private void initNotification() {
        // Fetched once and kept; onCompleted cancels through it whenever notifications are on.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Uses the legacy mutable Notification fields; FLAG_ONGOING_EVENT keeps the user from
        // swiping the notification away.
        notification = new Notification();
        notification.icon = R.drawable.status_bar_download;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    private void showPreparingNotification() {
        if (notification == null) {
            initNotification();
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_status_bar_pre);
        notification.contentView = remoteViews;
        notification.contentIntent = PendingIntent.getActivity(context, 99999, new Intent(), 0); // 点击无反应
        FragmentUtils.showNotification(NOTIFICATION_ID, notification);
    }

    private void showWifiPromptNotification() {
        if (notification == null) {
            initNotification();
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_status_bar_wifi_prompt);
        notification.contentView = remoteViews;
        // Tapping the Wi-Fi prompt broadcasts APP_DOWNLOAD_NOTIFY with reason ignore.
        notification.contentIntent = createIgnoreIntent();
        FragmentUtils.showNotification(NOTIFICATION_ID, notification);
    }

    /**
     * The ignore, retry and test intents share request code 1 and one action, and Android matches
     * PendingIntents without looking at extras. They are therefore one PendingIntent, and
     * FLAG_UPDATE_CURRENT sets its reason extra to whichever was created last.
     */
    private PendingIntent createIgnoreIntent() {
        Intent intent = new Intent(BroadcastActions.APP_DOWNLOAD_NOTIFY);
        intent.putExtra(BroadcastActions.APP_UPDATE_REASON, "ignore");
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when the file is missing or MimeTypes gives no type; showCompletedNotification
     * then sets a null content intent, so tapping the notification does nothing.
     */
    private PendingIntent createOpenFileIntent(String path) {
        Intent intent = new Intent();
        File f = new File(path);
        if (!f.exists()) {
            AppLogger.info(TAG, "File " + path + " does not exist");
            return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = MimeTypes.getMimeType(f.getName());
        if (type == null || type.equals("")) {
            return null;
        }
        intent.setDataAndType(Uri.fromFile(f), type);
        return PendingIntent.getActivity(context, 1, intent, 0);
    }

    private  void showRetryNotification() {
        if (notification == null) {
            initNotification();
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_status_bar_retry);
        notification.contentView = remoteViews;
        notification.contentIntent = createRetryIntent();
        FragmentUtils.showNotification(NOTIFICATION_ID, notification);
    }

    private  PendingIntent createRetryIntent() {
        Intent intent = new Intent(BroadcastActions.APP_DOWNLOAD_NOTIFY);
        intent.putExtra(BroadcastActions.APP_UPDATE_REASON, "retry");
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private  PendingIntent createTestIntent() {
        Intent intent = new Intent(BroadcastActions.APP_DOWNLOAD_NOTIFY);
        intent.putExtra(BroadcastActions.APP_UPDATE_REASON, "test");
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows the finished layout; its tap opens the file through the view intent from
     * createOpenFileIntent.
     */
    private void showCompletedNotification(String file) {
        if (notification == null) {
            initNotification();
        }
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_status_bar_post);
        notification.contentView = remoteViews;
        PendingIntent intent = createOpenFileIntent(file);
        notification.contentIntent = intent;
        FragmentUtils.showNotification(NOTIFICATION_ID, notification);
    }

    /**
     * Wraps one FileDownloader: run performs the whole blocking download, and cancel only sets the
     * downloader's flag.
     */
    private class DownloadThread extends Thread {

        private FileDownloader downloader;

        public DownloadThread(FileDownloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public void run() {
            super.run();
            downloader.download();
        }

        public void cancel() {
            downloader.cancel();
        }
    }

    /**
     * Reacts to connectivity changes by ignoring disconnections and, on any connection, restarting
     * the update through UpdateManager unless it is already marked finished; the network type is
     * only logged.
     */
    private class DownloadNetReceiver extends NetChangeReciver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isNetworkConnected(context)) {
                AppLogger.info(TAG, "net interrupt");
                return;
            }
            if (context == null) {
                // A null context falls back to the application instance.
                context = MoaApplication.getInstance2();
            }
            if (context != null) {
                NetworkClass type = NetChangeReciver.getNetworkClass(context);
                UpdateManager mgr = MoaApplication.getInstance2().getUpdateManager();
                if (!mgr.isDownloadFinished()) {
                    mgr.startDownloadIfMatched(null);
                }
                if (type != null) {
                    AppLogger.info(TAG, "net info type = " + type.name());
                }
            }
        }

    }

}
