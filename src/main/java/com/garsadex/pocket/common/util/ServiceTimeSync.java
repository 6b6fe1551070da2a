/*
 * Stores how far the server clock is from the device clock and clears a stored daily server
 * timestamp when it is later than the new server time.
 */
package com.garsadex.pocket.common.util;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

/**
 * 同步服务端时间的操作类
 *
 */
public class ServiceTimeSync {

    public void syncServiceTime(Long timeStemp) {

        // A null time is only logged, and zero or negative times are ignored with nothing stored.
        if (timeStemp == null) {
            AppLogger.info("查询服务端时间成功，与服务端时间差： null");
        } else if (timeStemp > 0) {
            // A positive offset means the server is ahead of the device. For example, server 1000
            // and device 900 give 100.
            long offset = timeStemp - System.currentTimeMillis();
            ApplicationUtils.setServerTimeOffset(offset);
            AppLogger.info("查询服务端时间成功，与服务端时间差： " + offset);

            PreferenceStore preferenceStore = MoaApplication.getInstance2().getKvStore();


            long today_service_time = 0;  // 获取上次记录的今天服务端时间
            // If reading the stored value throws, 0 is written back and the value stays 0.
            try {
                today_service_time = preferenceStore.getLong("today_service_time");
            } catch (Exception e) {
                AppLogger.logException("exception", e);
                preferenceStore.putLong("today_service_time", 0L);
                preferenceStore.putLong("today_service_time", 0L);
            }

            // A stored value later than the new server time is reset to 0.
            if (today_service_time > timeStemp) {// 如果服务端时间比上一次查两天的服务端时间（今天）小，就清掉上一次查询服务端时间的（今天）的缓存
                preferenceStore.putLong("today_service_time", 0L);
            }
        }
    }
}
