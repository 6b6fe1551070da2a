package com.garsadex.pocket.utils;

import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;

/**
 * Tells the attendance screens that the records changed (e.g. after an automatic sign-in).
 */
public class AttendanceRefresher {

    private AttendanceRefresher() {
    }

    public static void refresh() {
        MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ACTION_ATTENDANCE_CHANGED));
    }
}
