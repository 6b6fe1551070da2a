package com.garsadex.pocket.main.activity2;

import com.garsadex.pocket.log.AppLogger;

/** Keeps when the main screen was last stopped (sent to the background or covered). */
public class LaunchMonitor {
    private static final LaunchMonitor INSTANCE = new LaunchMonitor();
    private volatile long lastStopTime;

    private LaunchMonitor() {
    }

    public static LaunchMonitor getInstance() {
        return INSTANCE;
    }

    public void onStop() {
        lastStopTime = System.currentTimeMillis();
        AppLogger.info("LaunchMonitor", "main screen stopped at " + lastStopTime);
    }
}
