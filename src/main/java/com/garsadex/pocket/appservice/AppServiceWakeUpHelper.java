/*
 * Routes start, stop, pause and resume requests for each ServiceTarget to the manager that handles
 * it, with sign-in and plan-work work delegated to ServiceController. Most requests run on a fresh
 * thread, so the caller returns before any work is done; starting REAL_LOOP or MAINTAIN and
 * resuming REAL_LOOP or WT_UPLOAD run on the caller's thread instead. Resume requests go through a
 * Throttle object kept for each target. Lock push, sign-in and plan-work starts first require a
 * session, as checked by isLoggedIn.
 */
package com.garsadex.pocket.appservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.loop.ProxyServiceManager;
import com.garsadex.pocket.appservice.loop.RealLoopService;
import com.garsadex.pocket.appservice.maintain.MaintainController;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.utils.Throttle;
import com.garsadex.pocket.worktrack.sync.WtUploadHelper;

import java.util.concurrent.Callable;

public class AppServiceWakeUpHelper {
    
    /**
     * Each resumable target has its own Throttle, all built with 40000L, so resume calls for one
     * target go through a different Throttle object than those for another.
     */
    private static Throttle lockPushThrottle = new Throttle(40000L);
    private static Throttle autoSignInThrottle = new Throttle(40000L);
    private static Throttle autoPlanWorkThrottle = new Throttle(40000L);
    private static Throttle wtUploadThrottle = new Throttle(40000L);
    private static Throttle realLoopThrottle = new Throttle(40000L);

    /**
     * Supplies the application context from MoaApplication, so callers without a Context can start
     * a target; resume uses it to restart WT_UPLOAD.
     */
    public static void start2(ServiceTarget target) {
        Application app = MoaApplication.getInstance2();
        Context context = app.getApplicationContext();
        startTarget(context, target);
    }
    
    /**
     * REAL_LOOP and MAINTAIN are handled on the caller's thread, every other target on a new
     * thread.
     */
    public static void startTarget(final Context context, final ServiceTarget target) {
        if (ServiceTarget.REAL_LOOP == target) {
            Intent serviceIntent = new Intent(context, RealLoopService.class);
            // sres ends as "-1" when startService throws, "null" when it returns no component, and
            // otherwise the component's text; it only feeds the debug log below.
            String sres = "-1";
            try {
                ComponentName cname = context.startService(serviceIntent);
                sres = cname == null ? "null" : cname.toString();
            } catch (Exception e) {
                AppLogger.error("启动后台常驻服务务异常", e);
            }
            AppLogger.debug("Moaloop", "AppServiceWakeUpHelper startTarget 开启" + " 后台常驻服务 " + "结果：" + sres);
        } else if (ServiceTarget.MAINTAIN == target) {
            MaintainController.getInstance().start();
        } else {
            // Inside this thread the REAL_LOOP and MAINTAIN cases are unreachable, since both were
            // handled above; DOWNLOAD has no start action.
            Thread thread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    switch (target) {
                        case REAL_LOOP:
                            break;
                        case LOCK_PUSH:
                            if (isLoggedIn()) {
                                LockPushManager.getInstance().start();
                            }
                            break;

                        case WT_UPLOAD:
                            AppLogger.debug("Moaloop", "AppServiceWakeUpHelper startTarget 开启" + " 上报位置");
                            // Without a ticket the case breaks before refreshState, so
                            // WtUploadHelper state is not refreshed for a user without one.
                            if (!new LoginUtils().hasTicket()) {
                                AppLogger.info("Moaloop", "!new LoginUtils().hasTicket()");
                                break;
                            }
                            // The upload action starts only when all three track checks pass, but
                            // refreshState still runs; for example, on a day that is not a track
                            // day it runs with no action started.
                            if (WtUploadHelper.isTrackOpen() && WtUploadHelper.isTrackDay() && WtUploadHelper.isTrackTime()) {
                                ProxyServiceManager.getInstance().startAction(context, "garsadex.action.WT_UPLOAD");
                            }
                            WtUploadHelper.refreshState();
                            break;

                        case AUTO_SIGN_IN:
                            // A logged-in user whose sign-in checks fail only gets a log entry; a
                            // logged-out user gets nothing.
                            if (isLoggedIn()) {
                                if (ServiceController.canAutoSignIn()) {
                                    ServiceController.getInstance().start(ServiceTarget.AUTO_SIGN_IN);
                                } else {
                                    AppLogger.info("auto_sign_in","没有开启自动签到开关或者没有关联考勤 startService");
                                }
                            }
                            break;
                        case AUTO_PLAN_WORK:
                            if (isLoggedIn()) {
                                if (ServiceController.canAutoPlanWork()) {
                                    ServiceController.getInstance().start(ServiceTarget.AUTO_PLAN_WORK);
                                } else {
                                    AppLogger.info("plan_work_auto","没有开启排班自动打卡开关startService");
                                }
                            }
                            break;
                        case MAINTAIN:
                            break;
                        case DOWNLOAD:
                            break;
                        default:
                            break;
                    }
                }
            });

            thread.start();
        }
    }
    
    /**
     * All work runs on a new thread, so a stop followed quickly by a start for the same target has
     * no guaranteed order. Stop does not check login, and REAL_LOOP has no stop action.
     */
    public static void stop(final ServiceTarget target) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Application app = MoaApplication.getInstance2();
                Context context = app.getApplicationContext();

                switch (target) {
                    case REAL_LOOP:
                        break;
                    case LOCK_PUSH:
                        LockPushManager.getInstance().stop();
                        break;

                    case AUTO_SIGN_IN:
                        ServiceController.getInstance().stop(ServiceTarget.AUTO_SIGN_IN);
                        break;

                    case AUTO_PLAN_WORK:
                        ServiceController.getInstance().stop(ServiceTarget.AUTO_PLAN_WORK);
                        break;

                    // Adding a break here would leave the upload action running after maintenance
                    // stops.
                    case MAINTAIN:
                        MaintainController.getInstance().stop();
                        // 继续关闭上报位置
                    case WT_UPLOAD:
                        AppLogger.debug("Moaloop", "AppServiceWakeUpHelper stopTarget" + " 关闭" + " 上报位置");
                        ProxyServiceManager.getInstance().stopAction(context, "garsadex.action.WT_UPLOAD");
                        WtUploadHelper.refreshState();
                        break;

                    case DOWNLOAD:
                        DownloadManager.getInstance(MoaApplication.getInstance2()).shutdown();
                        break;
                    default:
                        break;
                }
            }
        });
        thread.start();
        
    }
    
    /**
     * Only AUTO_SIGN_IN and AUTO_PLAN_WORK have a pause action; for every other target the thread
     * ends without doing anything.
     */
    public static void pause(final ServiceTarget target) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                switch (target) {
                    case REAL_LOOP:
                        break;
                    case LOCK_PUSH:
                        break;

                    case WT_UPLOAD:

                        break;

                    case AUTO_SIGN_IN:
                        ServiceController.getInstance().pause(ServiceTarget.AUTO_SIGN_IN);
                        break;

                    case AUTO_PLAN_WORK:
                        ServiceController.getInstance().pause(ServiceTarget.AUTO_PLAN_WORK);
                        break;

                    case MAINTAIN:
                        break;
                    case DOWNLOAD:
                        break;
                    default:
                        break;
                }
            }
        });
        thread.start();
    }
    
    /**
     * REAL_LOOP and WT_UPLOAD call their Throttle directly. LOCK_PUSH, AUTO_SIGN_IN and
     * AUTO_PLAN_WORK first move to a new thread and call their Throttle there. The second execute
     * argument is always null.
     */
    public static void resume(final ServiceTarget target) {
        if (target == ServiceTarget.REAL_LOOP) {
            realLoopThrottle.execute(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ProxyServiceManager.getInstance().startLoopService(true);
                    return null;
                }
            }, null);
        } else if (target == ServiceTarget.WT_UPLOAD) {
            wtUploadThrottle.execute(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // start2 runs only when ProxyServiceManager reports that the action needs
                    // starting, and start2 then applies the ticket and track checks again.
                    if (ProxyServiceManager.getInstance().needsStart("garsadex.action.WT_UPLOAD")) {
                        start2(ServiceTarget.WT_UPLOAD);
                    }
                    return null;
                }
            }, null);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Here REAL_LOOP and WT_UPLOAD are unreachable, as both were handled before
                    // the thread.
                    switch (target) {
                    case REAL_LOOP:
                        break;
                    case LOCK_PUSH:
                        lockPushThrottle.execute(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // Login is checked when the callable runs, not when resume was
                                // called.
                                if (isLoggedIn()) {
                                    ServiceController.getInstance().resume(ServiceTarget.LOCK_PUSH);
                                }
                                return null;
                            }
                        }, null);
                        break;

                    case WT_UPLOAD:

                        break;

                    case AUTO_SIGN_IN:
                        
                        autoSignInThrottle.execute(new Callable<Void>() {

                            @Override
                            public Void call() throws Exception {
                                if (isLoggedIn()) {
                                    if (ServiceController.canAutoSignIn()) {
                                        ServiceController.getInstance().resume(ServiceTarget.AUTO_SIGN_IN);
                                    } else {
                                        AppLogger.info("auto_sign_in","没有开启自动签到开关或者没有关联考勤 resumeService");
                                    }
                                }
                                return null;
                            }
                        }, null);
                        break;
                        
                    case AUTO_PLAN_WORK:
                        
                        autoPlanWorkThrottle.execute(new Callable<Void>() {
                            
                            @Override
                            public Void call() throws Exception {
                                if (isLoggedIn()) {
                                    if (ServiceController.canAutoPlanWork()) {
                                        ServiceController.getInstance().resume(ServiceTarget.AUTO_PLAN_WORK);
                                    } else {
                                        AppLogger.info("plan_work_auto","没有开启自动签到开关或者没有关联考勤 resumeService");
                                    }
                                }
                                return null;
                            }
                        }, null);
                        break;
                    case MAINTAIN:
                        break;
                    case DOWNLOAD:
                        break;
                    default:
                        break;
                }
            }
            });
            thread.start();
        }
    }
    
    /**
     * Logged in means only that session bytes exist, so any non-null array counts, even an empty
     * one.
     */
    private static boolean isLoggedIn() {
        byte[] tickBytes = ApplicationUtils.getSessionBytes();
        return tickBytes != null;
    }
}
