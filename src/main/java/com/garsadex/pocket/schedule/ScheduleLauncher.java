package com.garsadex.pocket.schedule;

import android.app.Activity;

/**
 * Entry points into the schedule screens from other parts.
 */
public class ScheduleLauncher {

    /** Opens the schedule home (the staff schedule list). */
    public static void open(Activity activity) {
        ScheduleNavigator.startMain(activity);
    }

    /** Opens the schedules of one customer. */
    public static void openCustomerSchedules(Activity activity, long customerId) {
        ScheduleNavigator.startCustmList(activity, customerId, false);
    }
}
