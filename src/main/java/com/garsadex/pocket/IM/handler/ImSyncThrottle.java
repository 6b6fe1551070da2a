/*
 * Limits how often a sync can be triggered per chat key, keeping the last allowed time for each
 * MoaApplication.ChatKey in a static map.
 */
package com.garsadex.pocket.IM.handler;

import com.garsadex.pocket.MoaApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息同步节流
 */
public class ImSyncThrottle {

    /**
     *  在一定时间间隔内，对于用户或群只能触发一次
     */
    private static Map<MoaApplication.ChatKey, Long> lastTriggerTimes = new HashMap<MoaApplication.ChatKey, Long>();

    /**
     * Minimum gap in milliseconds between allowed triggers for one key; it is mutable and defaults
     * to 5000.
     */
    public static int INTERVAL_MS = 1000 * 5;

    /**
     * @return true 如果允许触发
     */
    public static boolean allowTrigger(MoaApplication.ChatKey key) {
        // The first call for a key, or a call whose stored time is null, is allowed and recorded.
        // If a trigger was allowed at 1000, a call at 4000 is refused and keeps 1000; a call at
        // 6000 is allowed and stores 6000.
        boolean allow = true;
        if (lastTriggerTimes == null) {
            lastTriggerTimes = new HashMap<MoaApplication.ChatKey, Long>();
            lastTriggerTimes.put(key, System.currentTimeMillis());
        } else {
            if (lastTriggerTimes.containsKey(key)) {
                Long lastTime = lastTriggerTimes.get(key);
                if (lastTime == null) {
                    lastTriggerTimes.put(key, System.currentTimeMillis());
                } else {
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= INTERVAL_MS) {
                        lastTriggerTimes.put(key, now);
                    } else {
                        allow = false;
                    }
                }
            } else {
                lastTriggerTimes.put(key, System.currentTimeMillis());
            }
        }
        return allow;
    }
}
