/*
 * Shared lifecycle for the auto sign-in services run by ProxyLoopService. On attach it builds a
 * LocationHelper2 from the subclass's getLastWorkTime provider and an AutoSignInScheduler from its
 * getLastWorkKey state, then registers the subclass's receiver. Starting the service, each loop
 * pass and trigger all reset subclass state through onSignCancelled and have the scheduler check
 * whether signing is due. On detach the receiver is unregistered and both helpers are stopped.
 * Both helpers call back into this object, so the subclass's LocationCallback and SignInCallback
 * methods get their results.
 */
package com.garsadex.pocket.appservice.autosignin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.loop.ProxyLoopService;
import com.garsadex.pocket.log.AppLogger;

/**
 * 签到服务基类
 */
public abstract class AutoSignInServiceBase extends ProxyLoopService implements LocationHelper2.LocationCallback, AutoSignInScheduler.SignInCallback {

    /** 广播接收器 */
    private BroadcastReceiver alarmReceiver;

    /** 定位辅助 */
    protected LocationHelper2 signer;
    /** 调度器 */
    protected AutoSignInScheduler scheduler;

    @Override
    public void onAttach(Service context) {
        super.onAttach(context);
        AppLogger.info(getTag(), "自动服务创建成功");

        // start, doWork and onDetach use signer and scheduler without null checks, so these must
        // be created here first. Only trigger guards against null.
        signer = new LocationHelper2(context, getTag(), getLastWorkTime());
        signer.setCallback(this);

        scheduler = new AutoSignInScheduler(context, this, getTag(), getServiceType(), getLastWorkKey());
        scheduler.setCallback(this);

        // 注册各广播
        registerReceiver(context);

        // false means the next-day alarm is set up without its time being recorded.
        setAutoSignEnabled(false);
    }

    @Override
    public void onDetach(Service context) {
        AppLogger.info(getTag(), "自动服务进行销毁");

        // 反注册各广播
        unregisterReceiver(context);

        // 取消轮询
        signer.stop();
        scheduler.stop();
        super.onDetach(context);
    }

    @Override
    public void start() {
        super.start();
        // 服务启动时立刻开始签到流程
        startSigning();
    }

    public void startSigning() {
        signer.start();

        // onSignCancelled runs after both helpers start, resetting any in-progress handling state.
        scheduler.start();
        // 重置状态
        onSignCancelled();
    }

    @Override
    public void startLocating() {
        // 启动定位
        signer.startLocating();
    }

    @Override
    public void startUrgentLocating() {
        // 间隔 3 秒
        signer.startLocatingWithInterval(3000L);
    }

    @Override
    public void startNormalLocating() {
        // 间隔 6 秒
        signer.startLocatingWithInterval(6000L);
    }

    @Override
    public void onNonWifiNetwork() {
        signer.invalidate();
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver(Service context) {
        IntentFilter servicesFilter = new IntentFilter();
        alarmReceiver = createReceiver(servicesFilter);

        try {
            // A registration failure is swallowed, and the service keeps running without its
            // receiver.
            registerServiceReceiver(context, alarmReceiver, servicesFilter);
        } catch (Exception e) {
        }
    }

    /**
     * 反注册所有广播
     */
    private void unregisterReceiver(Service context) {
        if (alarmReceiver != null) {
            try {
                unregisterServiceReceiver(context, alarmReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected long getLoopSpace() {
        // 3 * 60 * 1000 = 180000 ms between doWork passes.
        return 3 * 60 * 1000;
    }

    @Override
    public void doWork() {
        // 重置状态
        onSignCancelled();
        // 立刻检验考勤
        scheduler.checkNow();
        super.doWork();
    }

    /**
     * 立即检查一次能否签到 (考勤数据同步后由 ProxyServiceManager 触发), 不等下一轮循环.
     */
    public void trigger() {
        // scheduler is null until onAttach runs, so a trigger before attach does nothing.
        if (scheduler != null) {
            onSignCancelled();
            scheduler.checkNow();
        }
    }

    /**
     * 创建广播接收器, 并把需要接收的广播加入过滤器
     */
    abstract protected BroadcastReceiver createReceiver(IntentFilter servicesFilter);

    /**
     * 获取定位信息提供者
     */
    protected abstract LocationHelper2.LocationProvider getLastWorkTime();

    /**
     * 获取签到状态提供者
     */
    protected abstract AutoSignInScheduler.SignInState getLastWorkKey();

    /**
     * 获取标签
     */
    abstract protected String getTag();

    /**
     * 重置签到状态
     */
    protected abstract void onSignCancelled();

    /**
     * 服务类型
     */
    abstract protected ServiceTarget getServiceType();
}
