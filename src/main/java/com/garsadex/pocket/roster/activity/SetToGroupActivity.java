/*
 * Screen that turns the group passed in the intent extra "extra_group" into a named custom group
 * with an optional avatar image. onResume2 binds the name field and the avatar area, onStart
 * focuses the name field and raises the keyboard, and tapping the avatar opens dialog 3. A picked
 * image that arrives in onActivityResult under request code 5 is stored as a file path plus a
 * thumb label and shown as a rounded preview. The finish button copies the name, label and a fixed
 * type onto the group and passes it to TeamInfoSubmitter, whose outcome reaches
 * CreateGroupCallback, which either returns RESULT_OK and closes the screen or shows an error
 * toast.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.team.create.TeamInfoSubmitter;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.List;

/**
 * 设为分组
 */
public class SetToGroupActivity extends BaseActivity {

    // 编辑容器
    private RelativeLayout editContainer;
    // 分组名称
    private EditText nameEdit;
    // 选中图片按钮
    private RelativeLayout teamHeadLayout;
    // 实际图片
    private ImageView teamImage;
    // 选中图片路径
    private String imagePath;
    // 选中头像的相对地址
    private String thumbLabel;
    // 群
    private Group group;

    @Override
    protected String getLoggingTag() {
        return "SetToGroupActivity";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.set_to_group);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_set_to_group;
    }

    /**
     * Entries go to the base title bar in order: a TextView with the cancel label, the left
     * marker, then a TextView with the finish label.
     */
    @Override
    public Object[] getTitleArgs() {
        return new Object[] {
                TextView.class,
                R.string.cancel,
                TitleBar.LEFT_MARKER,
                TextView.class,
                R.string.finish,
        };
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // The group stays null when the extra is missing; onRightButtonClick and both callback
        // methods check for null before using it.
        group = (Group) intent.getParcelableExtra("extra_group");
        return intent;
    }

    @Override
    public void onResume2() {
        // Views are looked up again on every resume, so the fields always point at the current
        // layout's views.
        super.onResume2();
        // 一些默认的 item 设置
        editContainer = (RelativeLayout) findViewById(R.id.common_edittext_container);
        editContainer.setBackgroundResource(com.jalnenix.pullrefresh.R.color.white);

        teamHeadLayout = (RelativeLayout) findViewById(R.id.team_head);
        teamImage = (ImageView) findViewById(R.id.team_img);
        teamHeadLayout.setOnClickListener(this);
        // 资料的label
        nameEdit = (EditText) findViewById(R.id.name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Focus and keyboard are posted 300 ms later through the field's own queue rather than run
        // during onStart.
        this.nameEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                nameEdit.requestFocus();
                KeyboardUtils2.showKeyboard(SetToGroupActivity.this, nameEdit);
            }
        }, 300);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard that onStart raised whenever the screen stops.
        KeyboardUtils2.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // 编辑组织头像
            case R.id.team_head:
                showDialog(3);
                break;
        }
    }

    @Override
    protected void onRightButtonClick() {

        Editable editable = nameEdit.getText();
        // Both guards only log and return, so pressing finish with no text object or no group does
        // nothing and shows no progress.
        if (editable == null) {
            AppLogger.warn(getLoggingTag(), "name editText getText() is null");
            return;
        }

        if (group == null) {
            AppLogger.warn(getLoggingTag(), "group is null");
            return;
        }

        String name = editable.toString().trim();
        TeamInfoSubmitter ts = new TeamInfoSubmitter(this);
        // The name is trimmed first, so input of only spaces is checked as an empty string; when
        // the check fails nothing is submitted.
        if (ts.checkNameNotEmpty(name)) {
            // 设置分组信息
            group.name = name;
            // thumbLabel is null when no image was picked, and it still replaces the group's
            // existing label.
            group.thumbLabel = thumbLabel;
            group.type = GroupType.CUSTOMER;

            // A second submitter does the upload; the first one above only ran the name check.
            TeamInfoSubmitter submitter = new TeamInfoSubmitter(this);
            submitter.callback = new CreateGroupCallback();
            // Progress is shown before the upload starts; both callback methods call onRefresh
            // first.
            showProgress(R.string.submitting);
            // imagePath is null when no image was picked, and the group is then passed without a
            // new avatar file.
            submitter.uploadAvatarAndSave(imagePath, group);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {
        super.onActivityResult(requestCode, resultCode, responseIntent);
        switch (requestCode) {
        // 标题图
            case 5:
                showSelectedImage(requestCode, resultCode, responseIntent);
                break;
        }
    }

    /**
     * 显示选择的图片
     */
    private void showSelectedImage(int requestCode, int resultCode, Intent responseIntent) {
        // A cancelled pick or a missing result intent is ignored and keeps any earlier selection.
        if (resultCode == RESULT_OK && responseIntent != null) {
            String imagePath = responseIntent.getStringExtra("bitmappath");
            // An empty path or one whose file does not exist shows an error toast and leaves the
            // stored path, label and preview unchanged.
            if (TextUtils.isEmpty(imagePath) || !(new File(imagePath)).exists()) {
                showToastById(R.string.error_image_fail);
                return;
            }
            this.imagePath = imagePath;

            ImJsonParser.ImPictureOrFile pic = new ImJsonParser.ImPictureOrFile();
            pic.setProperty(imagePath);
            // The thumb label is whatever ImPictureOrFile.toString returns after its property is
            // set from the path.
            this.thumbLabel = pic.toString();
            // Path and label are already updated here, so if decoding fails the old preview stays
            // while the new image is the one submitted.
            Bitmap map = BitmapUtils.decodeFile(imagePath);
            if (map != null && !map.isRecycled()) {
                this.teamImage.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(map));
            }
        }
    }

    /**
     * Receives the submit outcome; finishing and the -1 toast are posted to the UI thread.
     */
    private class CreateGroupCallback extends ResultCallback<Object> {

        @Override
        public void onSuccess(final Object object, List<Object> param) {
            onRefresh();
            if (group != null) {
                Intent intent = new Intent();
                // The caller receives RESULT_OK with the extra "intent_for_result_return" set to
                // "success".
                intent.putExtra("intent_for_result_return", "success");
                setResult(RESULT_OK, intent);
                ActivityUtils.runOnUiThread(SetToGroupActivity.this, new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

        }

        @Override
        public void onError(int errorCode) {
            onRefresh();
            if (group != null) {
                // For error code -1 the group is sent again through GroupService2.createGroup with
                // a NoopCallback that ignores the outcome, and the user is still told to try
                // again.
                if (errorCode == -1) {
                    GroupService2 groupService2 = new GroupService2();
                    groupService2.createGroup(group, new NoopCallback());
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                showToastById(R.string.operation_fail_and_try_again);
                            }
                        });
                    }
                } else {
                    if (!isFinishing()) {
                        // Other error codes are turned into a toast by ErrorMessages, and nothing
                        // is shown once the screen is finishing.
                        ErrorMessages errorMessages = new ErrorMessages();
                        errorMessages.showErrorToast(SetToGroupActivity.this, errorCode);
                    }
                }
            }
        }
    }

}
