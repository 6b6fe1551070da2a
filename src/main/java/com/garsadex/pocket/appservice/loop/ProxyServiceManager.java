/*
 * Acts as a singleton front end for the long-running RealLoopService and the proxy services it
 * hosts, each identified by an action string. getServiceByAction turns an action into a fresh
 * service object. startAction and stopAction forward the action to RealLoopService and then make
 * sure the loop itself is running. The remaining methods look up a hosted service by action and
 * call into it only when it is attached.
 */
package com.garsadex.pocket.appservice.loop;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.ServiceController;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.autosignin.AutoPlanWorkService;
import com.garsadex.pocket.appservice.autosignin.AutoSignInController;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 管理代理服务
 */
public class ProxyServiceManager {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static ProxyServiceManager instance = new ProxyServiceManager();

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProxyServiceName {
    }

    private ProxyServiceManager() {

    }

    public static ProxyServiceManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance and an unknown action returns null. Callers must pass a
     * non-null action, since a switch on a null String throws.
     */
    public ProxyService getServiceByAction(@NonNull String action) {
        ProxyService result = null;
        switch (action) {
            case "garsadex.action.WT_UPLOAD":
                result = new WtUploadLoop();
                break;
            case "garsadex.action.AUTO_SIGN_IN":
                result = new AutoSignInController();
                break;
            case "garsadex.action.AUTO_PLAN_WORK":
                result = new AutoPlanWorkService();
                break;
        }
        return result;
    }

    /**
     * The action is registered with RealLoopService first. The loop is then started only if it is
     * dead, because forceToStart is false.
     */
    public void startAction(Context context, @NonNull String action) {
        RealLoopService.startProxyService(action);
        startLoopService(false);
    }

    public void stopAction(Context context, @NonNull String action) {
        RealLoopService.stopProxyService(action);
        startLoopService(false);
    }

    /**
     * Defaults to true, so a dead loop, a missing service or a detached service all mean a start
     * is needed. Only an attached service changes the answer, to the inverse of its isRunning.
     */
    public boolean needsStart(@NonNull String action) {
        boolean result = true;
        if (RealLoopService.isLoopDead()){
            result = true;
        }else {
            ProxyService service = RealLoopService.getProxyService(action);
            if (service != null && service.isAttached()) {
                result = !service.isRunning();
            }
        }
        return result;
    }

    public void startLoopService(boolean forceToStart) {
        // Starts the service when the loop is dead, or when forced and ServiceController does not
        // report REAL_LOOP running. The currently running services are logged before the start
        // attempt.
        if (RealLoopService.isLoopDead()
                || ((forceToStart) && (!ServiceController.getInstance().isRunning(ServiceTarget.REAL_LOOP))))
        {
            logServiceInfo();
            Intent intent = new Intent(MoaApplication.getInstance2(), RealLoopService.class);
            try {
                ComponentName componentName = MoaApplication.getInstance2().startService(intent);
                // startService returns null when the service cannot be found. Exceptions, such as
                // a refused start while the app is in the background, are caught and logged.
                if (componentName != null) {
                    AppLogger.info("Moaloop.ProxyServiceManager", "尝试启动后台常驻服务 结果为 " + componentName.toString());
                }else{
                    AppLogger.info("Moaloop.ProxyServiceManager", "尝试启动后台常驻服务 结果为 null");
                }
            } catch (Exception e) {
                AppLogger.error("启动后台常驻服务务异常", e);
            }
        }
    }

    private void logServiceInfo() {
        List<ActivityManager.RunningServiceInfo> serviceList = FragmentUtils.getRunningServices(MoaApplication.getInstance2());
        // A null or empty list is logged and nothing else is written.
        if (!CollectionUtils.isNotEmpty(serviceList)) {
            AppLogger.info("Moaloop.ProxyServiceManager", "logServiceInfo  " + "找不到serviceList");
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {

            // Null entries are recorded as text rather than skipped, so each running service
            // yields one line.
            if (runningServiceInfo == null) {
                sb.append("runningServiceInfo == null");
            } else if (runningServiceInfo.service == null) {
                sb.append("runningServiceInfo.service == null");
            } else {
                sb.append(" ClassName = ").append(runningServiceInfo.service.getClassName()).append(" PackageName = ")
                        .append(runningServiceInfo.service.getPackageName());
            }
            sb.append("\n");
        }
        AppLogger.info("Moaloop.ProxyServiceManager", "logServiceInfo " + sb.toString());
    }

    /**
     * The WT upload helpers share one pattern. Each finds the hosted service by action and returns
     * silently unless it is attached and is a WtUploadLoop, then calls one method on it.
     */
    public void startWtUpload() {
        ProxyService service = RealLoopService.getProxyService("garsadex.action.WT_UPLOAD");
        if (service == null || !service.isAttached()) {
            return;
        }
        if (!(service instanceof WtUploadLoop)) {
            return;
        }
        ((WtUploadLoop) service).openGpsLive();
    }

    /**
     * Whatever the method name suggests, this calls openWakeLock on the hosted loop.
     */
    public void stopWtUpload() {
        ProxyService service = RealLoopService.getProxyService("garsadex.action.WT_UPLOAD");
        if (service == null || !service.isAttached()) {
            return;
        }
        if (!(service instanceof WtUploadLoop)) {
            return;
        }
        ((WtUploadLoop) service).openWakeLock();
    }

    /**
     * Calls closeWakeLock on the hosted loop.
     */
    public void refreshWtUpload() {
        ProxyService service = RealLoopService.getProxyService("garsadex.action.WT_UPLOAD");
        if (service == null || !service.isAttached()) {
            return;
        }
        if (!(service instanceof WtUploadLoop)) {
            return;
        }
        WtUploadLoop wtUploadLoop = (WtUploadLoop)service;
        wtUploadLoop.closeWakeLock();
    }

    /**
     * Unlike the other helpers, this one also requires isRunning before triggering.
     */
    public void triggerSignIn() {
        ProxyService service = RealLoopService.getProxyService("garsadex.action.AUTO_SIGN_IN");
        if (service == null || !service.isAttached() || !service.isRunning()) {
            return;
        }
        ((AutoSignInController)service).trigger();
    }

    /**
     * Requires attachment but, unlike triggerSignIn, not isRunning, and the instanceof check
     * guards the cast.
     */
    public void triggerPlanWork() {
        ProxyService service = RealLoopService.getProxyService("garsadex.action.AUTO_PLAN_WORK");
        if (service == null || !service.isAttached()) {
            return;
        }
        if (!(service instanceof AutoPlanWorkService)) {
            return;
        }
        ((AutoPlanWorkService) service).trigger();
    }

}
