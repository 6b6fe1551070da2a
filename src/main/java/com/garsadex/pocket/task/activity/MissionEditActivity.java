/*
 * Lets the user edit an existing task's details text, pictures and attachments. It reuses the
 * picture-task creation screen and hides the deadline, priority, delete and big-block views. The
 * server id from the intent drives a background load, and bindTask then fills the text field, the
 * picture grid, both picture lists and the attachment view. savedPics keeps the pictures as loaded
 * while photoPocket tracks the current ones, and the three change checks compare the screen
 * against the loaded task. submit builds a task holding only the ids and edited parts; on success
 * it returns the trimmed details as the result and finishes.
 */
package com.garsadex.pocket.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 任务的编辑界面<br>
 * 需要传入extra_task_sid 即任务的serverId
 *
 */
public class MissionEditActivity extends MissionWithPicCreateActivity implements AnnexView.OnNullDataListener {

	/**
	 * Read from extra_task_sid; a missing extra gives 0, and any value of zero or below closes the
	 * screen with a toast before anything loads.
	 */
	private long taskSid;
	/**
	 * Null until the background load succeeds; submit and isContentChanged treat null as nothing
	 * to edit.
	 */
	private Task currentTask;
	private MoaAlertDialog quitDialog;

	private AnnexView annexView;
	private ViewGroup annexContainer;

	/**
	 * Snapshot of the pictures as loaded, filled alongside photoPocket in bindTask and compared
	 * with it in isPicsChanged; stays null when the task has no pictures.
	 */
	protected PictureList savedPics;
	private BackgroundTask<Long, Void, Task> taskLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindMemberLayout();
	}

	@Override
	protected void initViews() {
		super.initViews();// 创建任务的父类的控件初始化 包括图片等控件初始化

		detailsEdit = (EditText) findViewById(R.id.et_details);
		findViewById(R.id.ll_big_block).setVisibility(View.GONE);

		deadlineForm.setVisibility(View.GONE);
		findViewById(R.id.ifb_delete).setVisibility(View.GONE);

		annexContainer = (ViewGroup) findViewById(R.id.fl_attaches);
		// Inflates the attachment layout into its container and finds the AnnexView inside it;
		// this screen listens for that view running out of data so both views can be hidden.
		annexView = (AnnexView) LayoutInflater.from(this).inflate(R.layout.view_attaches, annexContainer)
				.findViewById(R.id.av_attaches);
		annexView.setOnNullDataListener(this);

		// Guarded because priorityForm can be null here, unlike the other forms hidden above.
		if (priorityForm != null) {
			priorityForm.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindClickListeners() {
	}

	@Override
	public void handleIntent(Intent intent) {
	}

	@Override
	protected boolean shouldRefreshOnStart() {
		return false;
	}

	protected void bindMemberLayout() {
		taskSid = getIntent().getLongExtra("extra_task_sid", 0);
		if (taskSid > 0) {
			loadTask(taskSid);
		} else {
			showCenterToastById(R.string.mission_not_exist);
			finish();
		}
	}

	private void loadTask(final long sid) {
		taskLoader = new BackgroundTask<Long, Void, Task>() {

			@Override
			protected Task doInBackground(Long... params) {
				// Runs off the UI thread; a null result means the task was not found, and
				// onPostExecute then shows a toast and closes the screen.
				return TaskService.getTask(params[0]);
			}

			@Override
			protected void onPostExecute(Task result) {
				super.onPostExecute(result);
				if (result == null) {
					showCenterToastById(R.string.mission_not_exist);
					finish();
				} else {
					currentTask = result;
					bindTask(currentTask);
				}
			}
		};
		taskLoader.execute(new Long[] { sid });
	}

	@Override
	protected int getTitleRes() {
		return R.string.mission_edit_mission;
	}

	/**
	 * 任务的编辑界面 不需要选择负责人
	 */
	@Override
	protected boolean needsPrincipal() {
		return false;
	}

	/**
	 * 退出时提示用户是否退出编辑，已避免用户编辑时可能出现的误操作
	 */
	@Override
	protected boolean shouldFinishOnCancel() {

		// 未修改 直接退出
		if (!isContentChanged() && !isPicsChanged() && !hasAnnexChanges()) {

			// Nothing edited in text, pictures or attachments, so the screen may close at once.
			return true;
		} else {
			// The dialog is built once and reused; only its positive button finishes the screen,
			// and returning false keeps it open until the user chooses.
			if (quitDialog == null) {
				quitDialog = new MoaAlertDialog.Builder(this)
						.setMessage(getString(R.string.quit_modify))
						.setPositiveText(getString(R.string.yes))
						.setNegativeText(getString(R.string.no))
						.setPositiveListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MissionEditActivity.this.finish();
							}
						}).create();
			}
			quitDialog.show();

			return false;
		}

	}

	@Override
	protected void submit() {
		// The task has not loaded yet, so there is nothing to submit against.
		if (currentTask == null) {
			return;
		}
		// attrChanged tracks the pictures and fileChanged tracks the attachments.
		boolean contentChanged = isContentChanged();
		final boolean attrChanged = isPicsChanged();
		final boolean fileChanged = hasAnnexChanges();

		if (!contentChanged && !attrChanged && !hasAnnexChanges()) {
			finish();
		} else {
			// A fresh Task carries only the server and local ids plus the edited parts, not the
			// other fields of the loaded task.
			final Task task = new Task();
			task.serverId = currentTask.serverId;
			task.id = currentTask.id;

			task.taskContent = detailsEdit.getText().toString().trim();
			if (hasPictures()) {
				task.pictureAttachments = buildAttachments();
			} else {
				task.pictureAttachments = null;
			}

			if (hasAnnexChanges() && annexView != null) {
				task.annexAttachments = annexView.getAttachment();
			} else {
				task.annexAttachments = null;
			}

			// ctrl lists the changed sections as CONTENT, ATTR and FILE, with a single space in
			// place of an unchanged CONTENT or ATTR; only the text changed gives "CONTENT " and
			// only attachments gives "  FILE".
			task.ctrl = (contentChanged ? Task.TaskSection.CONTENT.name() : " ") + (attrChanged ? Task.TaskSection.ATTR.name() : " ")
					+ (fileChanged ? Task.TaskSection.FILE.name() : "");

			showProgress(R.string.mission_modifying);
			TaskService.uploadPictureIds(task, new Callback() {

				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					// The reply can arrive after the user has left, so views are not touched then.
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					onRefresh();
					if (info.error) {

						new ErrorMessages().showErrorToast(MissionEditActivity.this, info.errorCode);
					} else {

						// The caller receives the trimmed text under extra_details_after_edited
						// along with RESULT_OK.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Intent intent = new Intent();
								intent.putExtra("extra_details_after_edited", detailsEdit.getText().toString().trim());
								setResult(Activity.RESULT_OK, intent);
								finish();

							}
						});

					}
				}
			});
		}
	}

	protected boolean isContentChanged() {
		// Compares trimmed text so leading or trailing whitespace edits alone do not count as a
		// change; before the task loads nothing counts as changed, and once loaded
		// currentTask.taskContent must be non-null.
		return currentTask != null && !detailsEdit.getText().toString().trim().equals(currentTask.taskContent.trim());
	}

	/**
	 * False when both lists are null; otherwise true only when neither list equals the other, so
	 * null on one side and a list on the other counts as changed. After loading two pictures, both
	 * lists hold the same two entries and stay unchanged as long as PictureList.equals matches
	 * them.
	 */
	protected boolean isPicsChanged() {
		return (photoPocket != null || savedPics != null)
				&& ((photoPocket == null || !photoPocket.equals(savedPics)) && (savedPics == null || !savedPics
						.equals(photoPocket)));
	}

	private void bindTask(Task task) {
		detailsEdit.setText(task.taskContent.trim());
		detailsEdit.setSelection(detailsEdit.length()); // 把光标定位到末尾

		List<ImJsonParser.ImPictureOrFile> pics = AttachmentConverter.parseAttachmentList(task.pictureAttachments,
				new Gson());
		if (pics != null && pics.size() > 0) {
			if (photoPocket == null) {
				photoPocket = new PictureList();
			}
			if (savedPics == null) {
				savedPics = new PictureList();
			}

			// Each loaded picture goes to the grid and to both lists, so the current and saved
			// lists start out identical.
			for (ImJsonParser.ImPictureOrFile pic : pics) {
				picGridManager.addPicture(pic);
				photoPocket.addPictureOrFile(pic);
				savedPics.addPictureOrFile(pic);
			}
		}

		// 附件
		if (task.annexAttachments != null && task.annexAttachments.size() > 0) {
			// Attachments are shown only when the loaded task has at least one; otherwise the
			// container and view are hidden.
			annexView.setAttachment(task.annexAttachments);
			annexView.setVisibility(View.VISIBLE);
			annexContainer.setVisibility(View.VISIBLE);
		} else {
			annexContainer.setVisibility(View.GONE);
			annexView.setVisibility(View.GONE);
		}

	}

	@Override
	protected Task buildTask() {
		return super.buildTask();
	}

	private boolean hasAnnexChanges() {
		// A null view, before initViews creates it, counts as no change.
		return annexView != null && annexView.isChanged();
	}

	@Override
	public void onNullData() {
		// Null-data callback from AnnexView; it hides both views, the same as bindTask does for a
		// task without attachments.
		annexContainer.setVisibility(View.GONE);
		annexView.setVisibility(View.GONE);
	}
}
