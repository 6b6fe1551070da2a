/*
 * Opens the attendance history screen by building an explicit intent for
 * MyAttendanceHistoryActivity and starting it from the given context.
 */
package com.garsadex.pocket.workattendance;

import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.workattendance.activity.MyAttendanceHistoryActivity;

public class AttendanceHistoryLauncher {

	
	public static void startHistory(Context context) {
		Intent intent = new Intent(context, MyAttendanceHistoryActivity.class);
		context.startActivity(intent);
	}
}
