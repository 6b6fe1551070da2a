/*
 * Renames a file group. The form is prefilled from the FILE_GROUP extra, and the Finish button
 * validates the trimmed name and calls CloudService.rename with the old name, the new name and the
 * version. On success it posts a FileGroupStatus, returns the renamed group as the FILE_GROUP
 * result and finishes. Failures are turned into toasts by error code.
 */
package com.garsadex.pocket.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.FileGroupStatus;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.EditableForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

public class FileGroupNameSettingActivity extends BaseActivity {
    /**
     * Assigned in onResume2; onCreate and onRightButtonClick both read it.
     */
    EditableForm nameForm;

    @Override
    public String getTitleText() {
        return getString(R.string.title_file_group_name);
    }

    @Override
    public Object[] getTitleArgs() {
        // The left item is a TextView with the cancel text, marked by LEFT_MARKER; the right item
        // is a TextView with the finish text, whose click submits the name.
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish};
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getLoggingTag() {
        return "FileGroupNameSettingActivity";
    }

    @Override
    public void onResume2() {
        super.onResume2();
        nameForm = (EditableForm) findViewById(R.id.fgNameEditText);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_cloud_name_setting_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is prefilled only on first creation; on recreation it is not reset from the
        // extra.
        if (savedInstanceState == null) {
            CloudLineVo folder = getIntent().getParcelableExtra("FILE_GROUP");
            if (folder == null) {
                // Without the extra, postLoadingState(true) is called and the form is left empty.
                postLoadingState(true);
                return;
            }
            nameForm.setValue(folder.name);
        }
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.error_file_group_not_exist);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        submitName(nameForm.getValue());
    }

    public void submitName(String name) {
        // A null value becomes an empty string so trim cannot fail; the validator then decides
        // whether the empty name is allowed.
        if (name == null) {
            name = "";
        }
        Validator validator = CloudActivityUtils.createNameValidator(this);
        // Surrounding whitespace is trimmed and each "\n" becomes a space, so " a\nb " is
        // validated as "a b".
        validator.setInput(name.trim().replaceAll("\n", " "));
        validator.setCallback(new ValidatorCallback() {
            @Override
            public void onValid(String objValue) {    //修改文件组名称
                // The group is read again from the intent at submit time; if it is missing, the
                // empty-text message is shown instead of renaming.
                CloudLineVo folder = getIntent().getParcelableExtra("FILE_GROUP");
                if (folder == null) {
                    showCenterToast(getEmptyText());
                    return;
                }
                renameFileGroup(folder, objValue);
            }

            @Override
            public void onInvalid(String msg) {
                showCenterToast(msg);
            }
        });
        validator.validate();
    }

    public void renameFileGroup(final CloudLineVo fileGroup, final String newGroupName) {
        // An unchanged name, compared exactly and case-sensitively, finishes without a request and
        // without setting a result.
        if (fileGroup.name.equals(newGroupName)) {
            finish();
            return;
        }
        showLoadingView();
        CloudService.rename(fileGroup.serverId, fileGroup.parentId, fileGroup.name, newGroupName, fileGroup.version, new RequestSingleCallbackImpl() {
            @Override
            public void onResult(final Callback.CallbackInfo<?> info) {
                final Activity activity = FileGroupNameSettingActivity.this;
                // An answer that arrives after the screen started finishing is ignored.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info.error) {
                                handleRenameError(info, fileGroup);
                            } else {
                                showRefreshView();
                                Cloud result = (Cloud) info.data;
                                AppLogger.info(getLoggingTag(), "[云盘] 重命名 结果:" + result);
                                // A null result removes the loading state but neither finishes nor
                                // returns a result.
                                if (result != null) {
                                    final CloudLineVo temp = CloudLineVo.CloudLineVoFactory.fromCloud(result);
                                    finishWithResult(temp);
                                    AppLogger.info(getLoggingTag(), "[云盘] 转化:" + temp);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void finishWithResult(final CloudLineVo temp) {
        // The event is posted before the result is set, so listeners learn of the new name even if
        // the caller ignores the result.
        EventBus.getDefault().post(new FileGroupStatus(temp, 1));
        Intent intent = new Intent();
        intent.putExtra("FILE_GROUP", temp);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void handleRenameError(Callback.CallbackInfo<?> info, CloudLineVo fileGroup) {
        showRefreshView();
        // Deleted and missing groups get the same toast, worded for a file or a folder by
        // fileGroup.type.
        if (info.errorCode == ErrorCodes.FILE_DELETED) {
            showCenterToastById(fileGroup.type == Cloud.CloudType.FILE ? R.string.file_has_delete : R.string.dir_has_delete);
        } else if (info.errorCode == ErrorCodes.FILE_NOT_EXIST) {
            showCenterToastById(fileGroup.type == Cloud.CloudType.FILE ? R.string.file_has_delete : R.string.dir_has_delete);
        } else if (info.errorCode == ErrorCodes.NO_PERMISSION) {
            showCenterToastById(R.string.error_no_permit_err);
        } else if (info.errorCode == ErrorCodes.NAME_REPEATED) {
            showCenterToastById(R.string.error_cloud_repeated_name);
        } else {
            // Any other code falls back to the generic message from ErrorMessages.
            showCenterToast(new ErrorMessages().getErrorMessage(this, info.errorCode));
        }
    }
}
