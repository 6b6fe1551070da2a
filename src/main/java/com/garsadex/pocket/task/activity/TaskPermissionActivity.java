/*
 * Entry screen for task management. Tapping the complete-setting row first loads the task rule
 * through TaskService. The rule editor opens only when that load returns data without an error;
 * otherwise a load-failed toast is shown.
 */
package com.garsadex.pocket.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.SoftwareAutoHideActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

public class TaskPermissionActivity extends SoftwareAutoHideActivity
		implements OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_manager);

		initTitleBar();
	}

	private void initTitleBar() {
		TitleBar.create(this, this, this, this, R.string.task_manager, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

		View allLayout = findViewById(R.id.complete_setting);
		allLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.complete_setting: {
			// 获取任务规则
			TaskService.loadTaskRule(new CompletionCallback() {

				@Override
				public void onComplete() {
					// The loading progress is shown from the completion callback.
					showProgress(R.string.load_data);
				}

				@Override
				public <T> void deliver(final CallbackInfo<T> info) {
					// Results arriving after the activity is destroyed are dropped; the rest are
					// handled on the UI thread.
					if (isActivityDestroyed()) {
						return;
					}
					ActivityUtils.runOnUiThread(TaskPermissionActivity.this, new Runnable() {

						@Override
						public void run() {
							// Called before the result check, so it runs on both failure and
							// success.
							onRefresh();
							if (info.data == null || info.error) {
								showCenterToastById(R.string.load_failed);
								return;
							}
							Intent intent = new Intent(
									TaskPermissionActivity.this,
									SetTaskRuleActivity.class);
							startActivity(intent);
						}
					});
				}
			});
			break;
		}
		}
	}
}
