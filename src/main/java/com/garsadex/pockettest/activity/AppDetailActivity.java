/*
 * Builds a plain TextView screen in code and fills it with the task id and base-activity package
 * of the first task returned by ActivityManager.getRunningTasks(1).
 */
package com.garsadex.pockettest.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garsadex.pocket.utils.CollectionUtils;

import java.util.List;

public class AppDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView tv = new TextView(this);
		setContentView(tv);
		tv.setPadding(50,50,50,50);
		StringBuffer sb = new StringBuffer();
		sb.append("App信息:\n");
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// A limit of 1 returns at most one task, so index 0 is the only entry read below.
		List<RunningTaskInfo> taskInfos = am.getRunningTasks(1);
		if (CollectionUtils.isNotEmpty(taskInfos)) {
			RunningTaskInfo info = taskInfos.get(0);
			// The value labelled pid is the id field of RunningTaskInfo; a null baseActivity
			// prints the literal "null" instead of throwing.
			sb.append("\tpid:" + info.id)
			.append("\tpackageName:" 
			+ (info.baseActivity == null ? "null" : info.baseActivity.getPackageName()));
		}
		tv.setText(sb.toString());
	}
}
