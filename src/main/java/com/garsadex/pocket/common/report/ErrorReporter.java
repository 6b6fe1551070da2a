package com.garsadex.pocket.common.report;

import com.garsadex.pocket.crash.CrashHandler;
import com.garsadex.pocket.log.AppLogger;

/**
 * Records an error that was caught and handled, with the device's basic information, in the log
 * that goes with the crash reports.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public void report(String message) {
        AppLogger.error(TAG, CrashHandler.buildBasicInfo().append("Error: ").append(message).toString());
    }
}
