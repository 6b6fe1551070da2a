// Stands in for the page analytics agent com.stats.agent.PageAnalytics (an analytics SDK no registry
// serves). No analytics are sent: page events are only logged.
package com.stats.agent;

import android.util.Log;

public class PageAnalytics {
    private static final String TAG = "Analytics";

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
