/*
 * Concrete sub-mission create screen: allows up to three pictures, asks for confirmation before
 * discarding entered input, and submits a task tied to parentServerId with at most one head
 * person. Submission goes through TaskService.uploadPictures, and on success the created TaskVo is
 * returned to the caller with RESULT_OK.
 */
package com.garsadex.pocket.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class MissionSubCreateActivity extends MissionSubBaseCreateActivity {
	private MoaAlertDialog cancelDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		getIntent();
	}

	
	
	@Override
	protected int getMaxPicCount() {
		return 3;
	}

	@Override
	protected void initViews() {
		super.initViews();
		View view = findViewById(R.id.ll_root);
		// Puts the initial focus on the root layout.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	protected int getTitleRes() {
		return R.string.mission_create_sub_mission;
	}

	@Override
	protected boolean shouldFinishOnCancel() {
		// Returns true, letting the caller finish, only when no deadline, details or contact has
		// been entered. Otherwise it shows a confirmation dialog, built once and reused, and
		// returns false; choosing yes calls finish.
		boolean finish = true;
		if (hasDeadline() || hasDetails() || hasSelectedContact()) {
			finish = false;
			if (cancelDialog == null) {
                cancelDialog = new MoaAlertDialog.AlertDialogBuilder(this)
						.setMessage(getString(R.string.is_cancel_create))
						.setPositiveText(getString(R.string.yes))
						.setNegativeText(getString(R.string.no))
						.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }).create();
			}
			cancelDialog.show();
		}
		return finish;
	}

	protected boolean hasSelectedContact() {
		return selectedContact != null;
	}

	@Override
	protected void submit() {
		final Task task = buildTask();
		// Links the task to its parent. Members are left empty, and the head list holds only
		// selectedContact, or is null when no contact was chosen.
		task.parentServerId = parentServerId;
		// 子任务不需要参与人
		task.memberPersons = null;
		if (selectedContact == null) {
			task.headPersons = null;
		} else {
			task.headPersons = new ArrayList<SimpleContact>();
			task.headPersons.add(new SimpleContact(selectedContact));
		}
		showProgress(R.string.mission_submit);
		TaskService.uploadPictures(task, new Callback() {

			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				// The result is dropped if the screen is finishing or already destroyed.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				onRefresh();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onRefresh();
						if (info.error) {
							new ErrorMessages().showErrorToast(MissionSubCreateActivity.this, info.errorCode);
						} else {
							Intent data = new Intent();
							// The returned TaskVo is built from the locally assembled task and
							// sent back under extra_taskvo_just_created.
							data.putExtra("extra_taskvo_just_created", TaskVo.TaskVoFactory.fromTask(task));
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					}
				});
			}
		});
	}

	@Override
	protected void refreshPrincipal() {
		// Unlike the base class, this shows the contact picked through applyPrincipal rather than
		// the first entry of selectedContacts.
		if (selectedContact != null) {
			principalForm.setValue(selectedContact.getName());
		} else {
			principalForm.clearValue();
		}
		if (principalForm.getVisibility() != View.VISIBLE) {
			principalForm.setVisibility(View.VISIBLE);
			principalForm.setTopDividerIndent(true);
		}
	}

    @Override
    protected void onFinishLeave() {
        ActivityUtils.onActivityFinish(MissionSubCreateActivity.this);
    }
}
