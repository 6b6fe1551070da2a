/*
 * Drives the attendance home screen. loadData reads today's attendance and the admin privilege on
 * a worker thread, then hands both to the view's onResult. Meanwhile the location methods run a
 * repeating location client whose fixes reach onLocated or onError. Every view callback goes
 * through post, so it runs on the UI thread and is dropped once the view reports isCancelled.
 * After destroy, startLocation fetches and prepares a client again.
 */
package com.garsadex.pocket.workattendance.api.presenter;

import android.app.Activity;
import android.content.Context;

import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.pocket.workattendance.listener.LocationListener;

/**
 * 考勤首页: 在后台读当天的考勤交给 onResult, 并持续定位, 每个定位点交给 onLocated (失败交给 onError).
 * 回调都在界面线程上, 界面已结束 (isCancelled) 时不再回调.
 */
public class AttendPresenter {

    /** 定位间隔 */
    private static final long LOCATION_INTERVAL = 3000;

    /**
     * Same object as view: the constructor's type bound makes one screen serve as both the
     * Activity and the listener.
     */
    private final Activity activity;
    private final LocationListener view;
    private GarsadexLocationClient locationClient;
    /**
     * True between startLocation and stopLocation, so a second startLocation does not register the
     * listener again.
     */
    private boolean locating;

    /**
     * The location client may call this off the UI thread, so each fix is reposted. A null info
     * reports onError(null), and an unsuccessful one passes its poiName.
     */
    private final GarsadexLocationClient.LocationListener locationListener = new GarsadexLocationClient.LocationListener() {
        @Override
        public void onLocationChanged(final LocationPointInfo info) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (info != null && info.success) {
                        view.onLocated(info);
                    } else {
                        view.onError(info == null ? null : info.poiName);
                    }
                }
            });
        }
    };

    public <T extends Activity & LocationListener> AttendPresenter(T view) {
        this.activity = view;
        this.view = view;
    }

    /**
     * isCancelled is checked when the task runs on the UI thread, not when it is posted, so a
     * screen finished in between gets no callback.
     */
    private void post(final Runnable task) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!view.isCancelled()) {
                    task.run();
                }
            }
        });
    }

    /** 读当天的考勤 (本地库), 连同是否考勤管理员 (管理权限), 交给 onResult. */
    public void loadData() {
        // Each call starts a new thread, so the database read and the privilege check stay off the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AttendanceData data = AttendanceDataLoader.loadToday();
                final boolean isAdmin = com.garsadex.pocket.acl.service.PrivilegeChecker.hasPrivilege(
                        com.garsadex.pocket.acl.pojo.PrivilegeType.PRVLG_MNG_WORKATD);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // isConnectSync is read on the UI thread at delivery time, so the last
                        // argument is true when the last sync fell on today.
                        view.onResult(data, isAdmin, !isConnectSync());
                    }
                });
            }
        }, "AttendPresenter").start();
    }

    /** 准备定位客户端 (还不开始定位). */
    public void prepareLocation() {
        if (locationClient == null) {
            Context context = activity.getApplicationContext();
            locationClient = GarsadexLocationClient.getInstance(context);
            locationClient.prepare(context);
        }
    }

    /** 开始持续定位 (已在定位时不重复开始). */
    public void startLocation() {
        // Guarantees locationClient is non-null before startLocation uses it.
        prepareLocation();
        if (!locating) {
            locating = true;
            locationClient.startLocation(LOCATION_INTERVAL, true, locationListener);
        }
    }

    public void stopLocation() {
        // Cleared first, so a later startLocation starts again even when no client exists.
        locating = false;
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public void destroy() {
        stopLocation();
        if (locationClient != null) {
            // Detaching the listener keeps late fixes from reaching this presenter, and nulling
            // the client lets prepareLocation fetch and prepare one again.
            locationClient.setLocationListener((GarsadexLocationClient.LocationListener) null);
            locationClient = null;
        }
    }

    /** 打开自己的考勤统计 (我的考勤历史). */
    public void openStatistics(Activity from) {
        // Starts the history screen from the activity passed in, not from the presenter's own
        // activity.
        from.startActivity(new android.content.Intent(from,
                com.garsadex.pocket.workattendance.activity.MyAttendanceHistoryActivity.class));
    }

    /** 今天还没同步过考勤 (上次同步不在今天) 时要同步. */
    public boolean isConnectSync() {
        long last = com.garsadex.pocket.MoaApplication.getInstance2().getKvStore().getLong("wrk_sync_time");
        // Compares day starts. For example, a last sync at 08:00 today and now at 17:00 share a
        // day start and give false, while a sync at 23:50 yesterday gives true.
        return com.garsadex.pocket.utils.TimeUtils.getDayStart(last)
                != com.garsadex.pocket.utils.TimeUtils.getDayStart(System.currentTimeMillis());
    }
}
