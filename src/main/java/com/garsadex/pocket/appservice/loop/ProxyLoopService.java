/*
 * Runs periodic work for a proxy task on top of the host's notices: each notice compares the
 * configured loop interval with the last work time and a minimum spacing, then calls doWork. The
 * last work time is saved in the app's key-value store under a per-name key and read lazily on
 * first use, while the last call time is kept only in memory. stop and onDetach reset both to
 * zero, so after reattaching, the first notice that passes the loop check does its work at once.
 */
package com.garsadex.pocket.appservice.loop;

import android.app.Service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

import java.util.concurrent.TimeUnit;

/**
 * 带循环功能的服务 在doWork方法中 不要做耗时太多的操作
 */
public abstract class ProxyLoopService extends ProxyService {

    /**
     * Null until first read; afterwards holds the same value that setLastWorkTime writes to the
     * store.
     */
    private Long lastWorkTime;

    /**
     * Kept in memory only. It spaces doWork calls even when an override of doWork does not record
     * lastWorkTime.
     */
    private long lastOnRepeatCallTime;

    private String lastWorkKey = null;

    /**
     * 获取循环间隔
     */
    protected long getLoopSpace() {
        // -1 switches the loop off, and noticePerMinute2 then never calls doWork.
        return -1;
    }

    protected long getMinWorkInterval(){
        return TimeUnit.SECONDS.toMillis(30);
    }
    /**
     * 每分钟调用一次 到达循环间隔时执行doWork方法
     * @param nowMiliSecond 当前时间的毫秒数 减少对System.currentTimeMillis的调用
     */
    @Override
    public final void noticePerMinute2(long nowMiliSecond) {
        long loopSpace = getLoopSpace();
        AppLogger.info("Moaloop.ProxyLoopService", new StringBuffer("noticePerMinute() name = ")
                .append(getName()).append(" loopSpace = ").append(loopSpace)
                .append(" lastWorkTime = ").append(getLastWorkTime())
                .append(" lastOnRepeatCallTime = ").append(lastOnRepeatCallTime)
                .toString());
        // Example: with a 10-minute loop space, work at T and a notice at T+11 min, 660000 >
        // 600000 passes. The second test passes unless a call happened within the last 30 s, which
        // matters because notices can also come from change events. Math.abs lets a clock moved
        // back past the interval trigger work too.
        if (loopSpace != -1 && Math.abs(nowMiliSecond - getLastWorkTime()) > loopSpace &&
                Math.abs(nowMiliSecond - lastOnRepeatCallTime) > getMinWorkInterval()) {
            lastOnRepeatCallTime = nowMiliSecond;
            doWork();
        }
    }

    /**
     * 不要做过多的操作容易被ANR
     */
    public void doWork() {
        // Overrides must call super to record the time; otherwise only the 30-second gate spaces
        // the calls.
        setLastWorkTime(System.currentTimeMillis());
    }
    
    @Override
    public void stop() {
        setLastWorkTime(0);
        lastOnRepeatCallTime = 0;
        super.stop();
    }

    @Override
    public void onDetach(Service service) {
        setLastWorkTime(0);
        lastOnRepeatCallTime = 0;
        super.onDetach(service);
    }

    private long getLastWorkTime() {
        if (lastWorkTime == null) {
            lastWorkTime = MoaApplication.getInstance2().getKvStore().getLong(getLastWorkKey());
        }

        return lastWorkTime;
    }

    public final void setLastWorkTime(long lastWorkTime) {
        this.lastWorkTime = lastWorkTime;
        MoaApplication.getInstance2().getKvStore().putLong(getLastWorkKey(), lastWorkTime);
    }

    private final String getLastWorkKey() {
        if (lastWorkKey == null) {
            // Built once, so getName must return the same value for the life of the object; for
            // example, "sync" gives "last_work_timesync".
            lastWorkKey = "last_work_time" + getName();
        }
        return lastWorkKey;
    }
}
