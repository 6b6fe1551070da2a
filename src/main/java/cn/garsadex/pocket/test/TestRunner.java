package cn.garsadex.pocket.test;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.DebugDataCollector;

/**
 * The test hook of the debug log menu: gathers the app's databases and preferences into one zip in
 * the log folder, for a tester to take from the device. Runs on the caller's (background) thread,
 * and only in debug builds, like the menu's other test switches.
 */
public class TestRunner {
    private static final String TAG = "TestRunner";

    private TestRunner() {
    }

    public static void run() {
        if (!AppLogger.isDebug()) {
            AppLogger.info(TAG, "release build, test run skipped");
            return;
        }
        long start = System.currentTimeMillis();
        DebugDataCollector collector = new DebugDataCollector();
        collector.exportDatabase();
        collector.exportPreferences();
        collector.packFiles();
        AppLogger.info(TAG, "debug data exported in " + (System.currentTimeMillis() - start) + " ms");
    }
}
