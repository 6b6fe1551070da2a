/*
 * Keeps proxy tasks alive in a long-lived Android service. A static map from action name to task
 * is guarded by its own monitor. onCreate fills it from the saved action list and
 * startProxyService adds to it, while checkProxyServices walks it to attach and start new tasks,
 * notify running ones and detach stopped ones. The check runs once a minute on a single-thread
 * scheduled executor and again whenever a ProxyServiceChangeEvent is posted. Each finished pass
 * stamps lastAliveTime, which isLoopDead checks against an 80-second limit so that a stalled loop
 * can be rescheduled. The pass also re-arms the fallback alarm and fires a pending special
 * wake-up.
 */
package com.garsadex.pocket.appservice.loop;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 后台常驻服务
 */
public class RealLoopService extends StrongService {

    /**
     * Created and replaced only by restartService, and shut down in onDestroy.
     */
    private ScheduledExecutorService loopExecutor;

    /**
     * Static, so entries outlive a single service instance within the process. onCreate,
     * onDestroy, start, stop and the check all lock on the map itself.
     */
    private final static SimpleArrayMap<String, ProxyService> proxyServices = new SimpleArrayMap<>();

    /**
     * Wall-clock time of the last completed loop pass; 0 means no pass yet, which isLoopDead
     * treats as dead.
     */
    private static long lastAliveTime = 0;

    @Override
    public void onCreate() {
        // super.onCreate already registers the tick receiver and schedules the loop through
        // restartService, before the saved names below are loaded.
        super.onCreate();
        // Clears a timestamp left in the static field by an earlier instance in the same process.
        lastAliveTime = 0;
        List<String> actionNames = null;
        String json = MoaApplication.getInstance2().getKvStore().getString("save_proxy_services_state");
        if (!TextUtils.isEmpty(json)) {
            actionNames = GsonUtils.parseJsonList(json, new TypeToken<List<String>>() {
            }.getType());
        }

        if (actionNames != null && !actionNames.isEmpty()) {
            synchronized (proxyServices) {
                for (String actionName : actionNames) {
                    // Names already in the static map keep their existing objects. New ones are
                    // put in unattached, and the next check attaches and starts them.
                    if (!TextUtils.isEmpty(actionName) && !proxyServices.containsKey(actionName)) {
                        ProxyService proxyService = ProxyServiceManager.getInstance().getServiceByAction(actionName);
                        if (proxyService == null) {
                            AppLogger.info("Moaloop.RealLoopService", "onCreate() \u65e0\u6cd5\u627e\u5230\u5bf9\u5e94\u7684server \u8bf7\u5728registerService\u65b9\u6cd5\u6ce8\u518c action=" + actionName);
                            continue;
                        }
                        AppLogger.info("Moaloop.RealLoopService", "onCreate() \u6dfb\u52a0\u5e76\u5f00\u59cb\u4ee3\u7406\u670d\u52a1" + actionName);
                        proxyServices.put(actionName, proxyService);
                    }
                }
            }
        }
        try {
            // Needed for onEventMainThread to receive events; a failure is logged and creation
            // continues.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            AppLogger.error("Moaloop.RealLoopService", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 计时器挂掉时重启循环任务
        if (needsRestart()) {
            restartService();
        }

        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and restores the tasks from the saved list.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // From here on isLoopDead reports dead until a new loop pass completes.
        lastAliveTime = 0;
        synchronized (proxyServices) {
            List<String> workToRemove = new ArrayList<String>();
            for (int i = 0; i < proxyServices.size(); i++) {
                ProxyService service = proxyServices.valueAt(i);
                if (service != null && service.isAttached()) {
                    // Running tasks are stopped and detached but stay in the map, so the next
                    // instance's check attaches and starts them again; tasks that were already
                    // stopped are dropped. Unattached tasks are left as they are.
                    if (service.isRunning()) {
                        service.stop();
                    } else {
                        workToRemove.add(proxyServices.keyAt(i));
                    }

                    service.onDetach(this);
                }
            }

            // Removal waits until after the loop because removing by index inside it would shift
            // the later entries.
            if (CollectionUtils.isNotEmpty(workToRemove)) {
                for (String name : workToRemove) {
                    if (name != null) {
                        proxyServices.remove(name);
                    }
                }
            }
        }

        if (loopExecutor != null && !loopExecutor.isShutdown()) {
            // Interrupts a pass in progress and cancels the later ones.
            loopExecutor.shutdownNow();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            AppLogger.error("Moaloop.RealLoopService", e);
        }
        super.onDestroy();
    }


    /**
     * 外部调用该方法启动一个定制常驻代理服务
     *
     * @param actionName 该代理服务在ProxyServiceManager中注册的action
     */
    public static void startProxyService(String actionName) {
        if (TextUtils.isEmpty(actionName)) {
            AppLogger.info("Moaloop.RealLoopService", "addProxyService name is empty");
        } else {
            synchronized (proxyServices) {
                ProxyService mService = proxyServices.get(actionName);
                // A new task is only put in the map here. The change event makes
                // checkProxyServices attach and start it, at once if this service is registered
                // for events, otherwise on the next minute pass.
                if (mService == null) {
                    mService = ProxyServiceManager.getInstance().getServiceByAction(actionName);
                    if (mService == null) {
                        AppLogger.info("Moaloop.RealLoopService", "startService \u65e0\u6cd5\u627e\u5230\u5bf9\u5e94\u7684server \u8bf7\u5728registerService\u65b9\u6cd5\u6ce8\u518c action=" + actionName);
                        return;
                    } else {
                        AppLogger.info("Moaloop.RealLoopService", "\u6dfb\u52a0\u5e76\u5f00\u59cb\u4ee3\u7406\u670d\u52a1" + actionName);
                        proxyServices.put(actionName, mService);
                        EventBus.getDefault().post(new ProxyServiceChangeEvent());
                    }
                } else {
                    AppLogger.info("Moaloop.RealLoopService", "\u5df2\u7ecf\u5b58\u5728\u4ee3\u7406\u670d\u52a1 " + actionName);
                    // A task that was stopped but not yet detached by a check is restarted in
                    // place; an unattached one waits for the next check.
                    if (mService.isAttached()) {
                        if (!mService.isRunning()) {
                            AppLogger.info("Moaloop.RealLoopService", "\u53d1\u73b0\u4ee3\u7406\u670d\u52a1\u5df2\u505c\u6b62 \u91cd\u65b0\u542f\u52a8");
                            mService.start();
                            EventBus.getDefault().post(new ProxyServiceChangeEvent());
                        }
                    }

                }
            }

            // Reached only when the action resolved to a task. The name is saved so that onCreate
            // restores it after the service is recreated.
            saveServiceName(actionName);
        }
    }

    /**
     * 外部调用该方法停止一个定制常驻代理服务
     *
     * @param actionName 该代理服务在ProxyServiceManager中注册的action
     */
    public static void stopProxyService(String actionName) {
        if (TextUtils.isEmpty(actionName)) {
            AppLogger.info("Moaloop.RealLoopService", "stopProxyService name is empty");
        } else {
            synchronized (proxyServices) {
                ProxyService mService = proxyServices.get(actionName);
                if (mService == null) {
                    AppLogger.info("Moaloop.RealLoopService", "stopService \u65e0\u6cd5\u627e\u5230\u5bf9\u5e94\u7684server");
                } else {
                    AppLogger.info("Moaloop.RealLoopService", "\u505c\u6b62\u4ee3\u7406\u670d\u52a1" + actionName);
                    // Only stopped here; the next checkProxyServices pass detaches it and removes
                    // it from the map. One that was never attached is removed right away.
                    mService.stop();
                    if (!mService.isAttached()) {
                        proxyServices.remove(actionName);
                    }
                    EventBus.getDefault().post(new ProxyServiceChangeEvent());
                }
            }

            // Dropped from the saved list even when no task was found, so it is not restored on
            // the next onCreate.
            removeServiceName(actionName);
        }
    }

    /**
     * 每分钟定时任务 用于清理已停止的代理服务以及激活
     */
    private void checkProxyServices() {

        // Runs on the executor thread each minute and on the posting thread for change events, and
        // the lock keeps the two from overlapping. Posts from startProxyService and
        // stopProxyService arrive while that thread already holds this lock, which Java monitors
        // allow it to take again.
        synchronized (proxyServices) {
            long now = System.currentTimeMillis();
            List<String> workToRemove = new ArrayList<String>();
            for (int i = 0; i < proxyServices.size(); i++) {
                ProxyService proxyService = proxyServices.valueAt(i);
                String name = proxyServices.keyAt(i);
                if (proxyService == null) {
                    AppLogger.info("Moaloop.RealLoopService", "\u53d1\u73b0\u810f\u6570\u636e proxyService == null name = " + name);
                    workToRemove.add(name);
                    continue;
                }

                // Attached but stopped tasks are detached and dropped. Unattached ones are
                // attached, started and notified in the same pass, and attached running ones are
                // only notified.
                if (proxyService.isAttached() && !proxyService.isRunning()) {
                    AppLogger.info("Moaloop.RealLoopService", "\u53d1\u73b0\u5df2\u505c\u6b62\u4ee3\u7406\u670d\u52a1 \u8fdb\u884c\u9500\u6bc1 name" + name);
                    proxyService.onDetach(this);

                    workToRemove.add(name);
                } else {
                    if (!proxyService.isAttached()) {
                        AppLogger.info("Moaloop.RealLoopService", "\u53d1\u73b0\u672a\u6fc0\u6d3b\u4ee3\u7406\u670d\u52a1 \u8fdb\u884c\u6fc0\u6d3b name" + name);
                        proxyService.onAttach(this);

                        proxyService.start();
                    }

                    // now is read once per pass, so every task in the pass sees the same time.
                    proxyService.noticePerMinute2(now);
                }

            }
            if (CollectionUtils.isNotEmpty(workToRemove)) {
                for (String name : workToRemove) {
                    if (name != null) {
                        proxyServices.remove(name);
                    }
                }
            }
        }

    }

    private static void saveServiceName(String name) {
        List<String> actionNames = null;
        String json = MoaApplication.getInstance2().getKvStore().getString("save_proxy_services_state");
        if (!TextUtils.isEmpty(json)) {
            actionNames = GsonUtils.parseJsonList(json, new TypeToken<List<String>>() {
            }.getType());
        }
        if (actionNames == null) {
            actionNames = new ArrayList<String>();
        }

        // A name is never added twice, so the single List.remove in removeServiceName clears it
        // fully.
        if (!actionNames.contains(name)) {
            actionNames.add(name);
            MoaApplication.getInstance2().getKvStore().putString("save_proxy_services_state", GsonUtils.toJson(actionNames));
        }
    }

    private static void removeServiceName(String name) {
        List<String> actionNames = null;
        String json = MoaApplication.getInstance2().getKvStore().getString("save_proxy_services_state");
        if (!TextUtils.isEmpty(json)) {
            actionNames = GsonUtils.parseJsonList(json, new TypeToken<List<String>>() {
            }.getType());
        }
        if (actionNames == null) {
            actionNames = new ArrayList<String>();
        }
        actionNames.remove(name);

        // Written back even when the name was not in the list.
        MoaApplication.getInstance2().getKvStore().putString("save_proxy_services_state", GsonUtils.toJson(actionNames));
    }

    @Override
    public void restartService() {
        AppLogger.warn("Moaloop.RealLoopService", "\u540e\u53f0\u5e38\u9a7b\u670d\u52a1\u91cd\u542f");
        // A live executor is replaced, so only one fixed-rate loop exists at a time; its first
        // pass runs at once, then every 60000 ms.
        if (loopExecutor == null) {
            loopExecutor = Executors.newSingleThreadScheduledExecutor();
        } else {
            if (!loopExecutor.isShutdown()) {
                loopExecutor.shutdownNow();
                loopExecutor = Executors.newSingleThreadScheduledExecutor();
            }
        }
        try {
            loopExecutor.scheduleAtFixedRate(createAliveTask(), 0, 60 * 1000, TimeUnit.MILLISECONDS);
        } catch (Error e) {
            AppLogger.warn("Moaloop.RealLoopService", "\u6267\u884cscheduleAtFixedRat\u9519\u8bef");
            System.gc();
            try {
                loopExecutor.scheduleAtFixedRate(createAliveTask(), 0, 60 * 1000, TimeUnit.MILLISECONDS);
            } catch (Exception e1) {
                AppLogger.error("Moaloop.RealLoopService", e1);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                AppLogger.warn("Moaloop.RealLoopService", "\u6267\u884cscheduleAtFixedRate \u7684 OOM\u9519\u8bef");
                stopSelf();
            }
        } catch (Exception e) {
            AppLogger.error("Moaloop.RealLoopService", e);
        }
    }

    @Override
    protected boolean needsRestart() {
        return isLoopDead();
    }

    /**
     * 轮训校验计时器
     *
     * @return false 计数器正常, true 计时器挂掉
     */
    public static boolean isLoopDead() {

        // Example: with a pass at T, a check at T+70 s gives 70000 and the loop is alive, while
        // T+81 s gives 81000 > 80000 and it is dead. That allows one 60-second period plus 20 s of
        // slack. Math.abs also flags a clock moved back by more than 80 s.
        long detal = (System.currentTimeMillis() - lastAliveTime);
        boolean died = Math.abs(detal) > 80000;

        if (died) {
            AppLogger.warn("Moaloop.RealLoopService", "\u540e\u53f0\u5e38\u9a7b\u670d\u52a1RealLoopService\u6302\u6389\u4e86!!!");
        }
        return died;
    }

    private Runnable createAliveTask() {
        return new Runnable() {
            @Override
            public void run() {
                //循环任务启动
                AppLogger.info("Moaloop.RealLoopService", "\u540e\u53f0\u5e38\u9a7b\u670d\u52a1RealLoopService\u8fd8\u6d3b\u7740!!!");
                //取消成功后重新设置唤醒闹钟
                if (StrongService.cancelAlarm(RealLoopService.this)) {
                    StrongService.scheduleAlarm(RealLoopService.this);
                }
                long nextAlarmTime = ProxyServiceAlarmReceiver.loadNextAlarmTime();
                if (nextAlarmTime > 0 && System.currentTimeMillis() > nextAlarmTime) {
                    //已过特殊唤醒时间 清除并执行唤醒
                    ProxyServiceAlarmReceiver.clearAlarmTime();
                    AppLogger.info("Moaloop.RealLoopService", "\u542f\u52a8\u7279\u6b8a\u5524\u9192\u903b\u8f91 ");
                    AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
                }
                checkProxyServices();
                // Stamped last. If a pass throws, the scheduled executor suppresses later runs and
                // this value stops advancing, so isLoopDead soon reports the loop dead and the
                // next tick reschedules it.
                lastAliveTime = System.currentTimeMillis();
            }
        };
    }

    public static ProxyService getProxyService(@NonNull String action) {
        return proxyServices.get(action);
    }

    @Subscribe
    public void onEventMainThread(ProxyServiceChangeEvent changeEvent) {
        AppLogger.warn("Moaloop.RealLoopService", "onEventMainThread() ProxyServiceChangeEvent");
        checkProxyServices();
    }

}
