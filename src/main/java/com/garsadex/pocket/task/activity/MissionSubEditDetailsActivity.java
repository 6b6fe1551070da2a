/*
 * Edits the text, pictures (up to three) and attachments of an existing sub-task. It returns the
 * saved text and pictures to the caller as extra_details_after_edited and
 * extra_pictures_after_edited. onCreate reads the TaskVo and fills the form, keeping baselines for
 * the text and pictures. submit sends only the changed sections in one request through
 * TaskService. Leaving with unsaved changes asks for confirmation first.
 */
package com.garsadex.pocket.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class MissionSubEditDetailsActivity extends MissionWithPicCreateActivity implements AnnexView.OnNullDataListener {
    private TaskVo task;

    /**
     * Untrimmed task content captured in onCreate; it stays null when no valid task was loaded.
     */
    private String originalDetails;
    private ViewGroup annexContainer;
    private AnnexView annexView;

    /**
     * Filled only by fillFromTask, so it holds the pictures the task started with;
     * isPicturesChanged compares photoPocket against it.
     */
    protected PictureList pictures;

    private MoaAlertDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readTaskFromIntent may call finish(), but onCreate continues, so the guard below keeps
        // an invalid task from being used.
        readTaskFromIntent();
        if (task != null && task.serverId > 0) {
            fillFromTask(task);
            originalDetails = task.taskContent;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting through detailsEdit delays showing the keyboard by 200 ms after each resume.
        detailsEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils2.showKeyboard(MissionSubEditDetailsActivity.this, detailsEdit);
            }
        }, 200);
    }

    @Override
    protected int getMaxPicCount() {
        return 3;
    }

    /**
     * 编辑时填充
     */
    private void fillFromTask(TaskVo tv) {

        // Null content shows as empty text, and the cursor is placed at the end.
        detailsEdit.setText(tv.taskContent == null ? "" : tv.taskContent.trim());
        detailsEdit.setSelection(detailsEdit.length());

        // 图片
        if (tv.pictureAttachments != null && tv.pictureAttachments.size() > 0) {
            if (photoPocket == null) {
                photoPocket = new PictureList();
            }
            if (pictures == null) {
                pictures = new PictureList();
            }
            // Each picture goes into the grid, into photoPocket and into pictures, so both lists
            // start equal and isPicturesChanged starts false.
            for (ImPictureOrFile pic : tv.pictureAttachments) {
                picGridManager.addPicture(pic);
                photoPocket.addPictureOrFile(pic);
                pictures.addPictureOrFile(pic);
            }
        }

        // 附件
        if (tv.annexAttachments == null || tv.annexAttachments.size() <= 0) {
            annexContainer.setVisibility(View.GONE);
            annexView.setVisibility(View.GONE);
        } else {
            annexView.setAnnex(tv.annexAttachments);

            annexView.setVisibility(View.VISIBLE);
            annexContainer.setVisibility(View.VISIBLE);

        }

    }

    @Override
    protected int getDetailsHint() {
        return R.string.mission_enter_sub_details;
    }

    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.ll_big_block).setVisibility(View.GONE);
        if (deadlineForm != null) {
            deadlineForm.setVisibility(View.GONE);
        }

        if (priorityForm != null) {
            priorityForm.setVisibility(View.GONE);
        }

        findViewById(R.id.ifb_delete).setVisibility(View.GONE);

        // fillFromTask uses annexContainer and annexView, so both must be bound before onCreate
        // calls it.
        annexContainer = (ViewGroup) findViewById(R.id.fl_attaches);
        // With a root given, inflate attaches the layout to fl_attaches and returns that
        // container, so the AnnexView is found inside it.
        View view = LayoutInflater.from(this).inflate(R.layout.view_attaches, annexContainer);
        annexView = (AnnexView) view.findViewById(R.id.av_attaches);

        annexView.setOnNullDataListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mission_edit_sub_mission_details;
    }

    @Override
    protected boolean needsContentCheck() {
        return true;
    }

    @Override
    protected boolean needsPrincipal() {
        return false;
    }

    protected Intent readTaskFromIntent() {
        Intent intent = getIntent();
        task = intent.getParcelableExtra("extra_task_vo");

        // A missing TaskVo, or one whose serverId is 0 or below, counts as a task that does not
        // exist.
        if (task == null || task.serverId <= 0) {
            showToastById(R.string.mission_not_exist);
            finish();
        }

        return intent;
    }

    /**
     * 工作区内容是否更改
     */
    protected boolean isDetailsChanged() {
        // The trimmed text is compared with the untrimmed originalDetails.
        return !detailsEdit.getText().toString().trim().equals(originalDetails);
    }

    /**
     * 工作区图片是否更改
     */
    protected boolean isPicturesChanged() {
        // True when at least one list exists and neither equals the other. For example, both null
        // gives false; photoPocket set while pictures is null gives true.
        return ((photoPocket != null || pictures != null)
                && (photoPocket == null || !photoPocket.equals(pictures)) && (pictures == null || !pictures
                    .equals(photoPocket)));
    }

    /**
     * 附件是否更改
     */
    private boolean isAnnexChanged() {
        if (annexView != null && annexView.isChanged()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean shouldFinishOnCancel() {
        // 内容、图片或附件有更改时先确认是否退出
        if (isDetailsChanged() || isPicturesChanged() || isAnnexChanged()) {
            // The dialog is built once; its yes button finishes without saving, and returning
            // false keeps the base class from closing the screen.
            if (exitDialog == null) {
                exitDialog = new MoaAlertDialog.Builder(this).setMessage(getString(R.string.quit_modify))
                        .setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no))
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).create();
            }
            exitDialog.show();
            return false;
        }
        return true;
    }

    @Override
    protected void submit() {
        // Each change check runs once here, and its result decides both the early exit and the
        // ctrl string below.
        boolean isDetailsChanged = isDetailsChanged();
        boolean isPicturesChanged = isPicturesChanged();
        boolean isAnnexChanged = isAnnexChanged();

        if (!isDetailsChanged && !isPicturesChanged && !isAnnexChanged) {
            finish();
            return;
        }

        final Task sub = new Task();
        sub.serverId = task.serverId;
        sub.id = task.localId;
        sub.taskContent = detailsEdit.getText().toString().trim();

        if (hasPictures()) {
            // The request gets buildAttachments while the local task gets buildPictures; with no
            // pictures, both are cleared.
            sub.pictureAttachments = buildAttachments();
            task.pictureAttachments = buildPictures();
        } else {
            sub.pictureAttachments = null;
            task.pictureAttachments = null;
        }
        // Attachments are sent only when AnnexView reports a change.
        if ((isAnnexChanged()) && (annexView != null)) {
            sub.annexAttachments = annexView.getAttachment();
        } else {
            sub.annexAttachments = null;
        }

        // Unchanged sections add a space or nothing, so changing only the pictures gives " ATTR".
        sub.ctrl = (isDetailsChanged ? Task.TaskSection.CONTENT.name() : " ")
                + (isPicturesChanged ? Task.TaskSection.ATTR.name() : " ")
                + (isAnnexChanged ? Task.TaskSection.FILE.name() : "");

        showProgress(R.string.mission_modifying);
        TaskService.uploadPictureIds(sub, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // A result that arrives after the screen has closed is dropped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                onRefresh();

                if (info.error) {
                    new ErrorMessages().showErrorToast(MissionSubEditDetailsActivity.this, info.errorCode);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("extra_details_after_edited", detailsEdit
                                    .getText().toString().trim());
                            // Pictures are copied into a new ArrayList for the parcelable list
                            // extra. With no pictures the extra is left out, and
                            // applyDetailsResult then clears the caller's pictures.
                            if (task.pictureAttachments != null) {
                                ArrayList<ImPictureOrFile> pictures = new ArrayList<ImPictureOrFile>();
                                for (ImPictureOrFile pic : task.pictureAttachments) {
                                    pictures.add(pic);
                                }
                                intent.putParcelableArrayListExtra("extra_pictures_after_edited",
                                        pictures);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onNullData() {
        // Called by AnnexView when it reports no data; it hides the attachment area, as
        // fillFromTask does for an empty list.
        annexContainer.setVisibility(View.GONE);
        annexView.setVisibility(View.GONE);
    }
}
