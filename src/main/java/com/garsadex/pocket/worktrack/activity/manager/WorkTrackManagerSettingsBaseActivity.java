/*
 * Base screen for editing work-track settings, with three tappable rows: who must be located, who
 * may see locations, and location frequency. On every resume, initViews looks up the rows and
 * routes their clicks through onClick to overridable hooks. The title bar's right button calls
 * onSubmit, and showAlert's confirm button calls onDialogConfirmed; all of these hooks are empty
 * here. When a caller runs loadSettings and shouldLoadSettings returns true, task 301 fetches the
 * admin settings, and onTaskResult passes them to onSettingLoaded. onSettingLoaded fills the rows
 * and the shared frequency field.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.worktrack.pojo.WtSettingAdmin;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.procuratorate.R;

/**
 * 工作轨迹权限设置/管理界面基类
 */

public class WorkTrackManagerSettingsBaseActivity extends BaseScrollActivity {

    /**
     * These row views stay null until initViews runs from onResume2. They are protected so
     * subclasses can read and set the displayed values.
     */
    protected TextImageNormalForm needLocationStaffView;
    protected TextImageNormalForm allowWhoSeeLocationView;
    /**
     * The row labelled 定位频率 shows the text from WorkTrackFormatter.formatFrequency for the
     * frequency field below it.
     */
    protected TextImageNormalForm frequencyView;
    // 定位频率
    protected int frequency = 5;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected String getLoggingTag() {
        return "WorkTrackManagerSettingsBaseActivity";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_work_track_manager_or_settings;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return false;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // initViews runs on every resume, so the lookups and listener registrations repeat each
        // time the screen comes back. Repeating is harmless, because setOnClickListener replaces
        // the previous listener.
        initViews();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
    }

    @Override
    public Object runTask(int id, int state, Object... params) {
        Object obj = null;

        // Task 301 is the one dispatched by loadSettings. It fetches the admin settings through
        // WorkTrackApi.getSettingAdmin(true), and any other id returns null.
        switch (id) {
            case 301: {
                obj = WorkTrackApi.getSettingAdmin(true);
                break;
            }
        }
        return obj;
    }

    @Override
    public void onTaskResult(int id, int taskState, final Object result) {
        super.onTaskResult(id, taskState, result);

        switch (id) {
            case 301: {
                // The instanceof check drops null or any other kind of result. The generic type is
                // not checked at runtime, so the cast only assumes WtSettingAdmin data.
                if (result instanceof Callback.CallbackInfo<?>) {
                    @SuppressWarnings("unchecked")
                    Callback.CallbackInfo<WtSettingAdmin> cbi = (Callback.CallbackInfo<WtSettingAdmin>) result;
                    onSettingLoaded(cbi);
                }
                break;
            }
        }
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        onSubmit();
    }

    @Override
    public void onClick(View v) {
        // The three row ids go to their hooks, and every other id falls through to the base class
        // so its own buttons keep working.
        switch (v.getId()) {
            case R.id.tfv_work_track_need_location_staff: {
                onNeedLocationClick();
                break;
            }
            case R.id.tfv_work_track_allow_who_see_staff_location: {
                onAllowWhoSeeClick();
                break;
            }
            case R.id.tfv_work_track_staff_location_frequency: {
                onFrequencyClick();
                break;
            }
            default: {
                super.onClick(v);
                break;
            }
        }
    }

    private void initViews() {
        needLocationStaffView = (TextImageNormalForm) findViewById(R.id.tfv_work_track_need_location_staff);
        allowWhoSeeLocationView = (TextImageNormalForm) findViewById(R.id.tfv_work_track_allow_who_see_staff_location);
        frequencyView = (TextImageNormalForm) findViewById(R.id.tfv_work_track_staff_location_frequency);

        needLocationStaffView.setOnClickListener(this);
        allowWhoSeeLocationView.setOnClickListener(this);
        frequencyView.setOnClickListener(this);
    }

    protected void loadSettings() {
        // shouldLoadSettings is false by default, so nothing is fetched unless a subclass
        // overrides it and also calls this method.
        if (shouldLoadSettings()) {
            dispatchAction(301, 0);
        }
    }

    private void onSettingLoaded(Callback.CallbackInfo<WtSettingAdmin> cbi) {
        // 当前界面是否可用
        if (isActivityDestroyed() || isFinishing()) {
            return;
        }

        onRefresh();
        if (cbi == null) {
            return;
        }

        if (cbi.error) {
            showToast(getErrorMessage(cbi.errorCode));
        } else {
            WtSettingAdmin admin = cbi.data;
            if (admin == null) {
                return;
            }

            // 需要定位的人数
            if (admin.needLocationCount != 0) {
                needLocationStaffView.setValue(String.format(getString(R.string.people_count), admin.needLocationCount));
            } else {
                needLocationStaffView.setValue("");
            }

            // 允许谁看
            if (admin.rangeCount != 0) {
                allowWhoSeeLocationView.setValue(String.format(getString(R.string.people_count), admin.rangeCount));
            } else {
                allowWhoSeeLocationView.setValue("");
            }

            // 定位频率
            if (admin.frequency > 0) {
                frequency = admin.frequency;
                frequencyView.setValue(WorkTrackFormatter.formatFrequency(this, admin.frequency));
            } else {
                frequency = 5;
                frequencyView.setValue(WorkTrackFormatter.formatFrequency(this, frequency));
            }

        }
    }

    protected void showAlert(String tips) {
        // The dialog has a single button and cannot be cancelled, so the user must press it.
        // Pressing it dismisses the dialog first, then calls onDialogConfirmed.
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.ONE);
        dialog.setPositiveText(getString(R.string.know));
        dialog.setMessage(tips);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                onDialogConfirmed();
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog();
    }

    /**
     * 是否加载配置信息
     */
    protected boolean shouldLoadSettings() {
        return false;
    }

    /**
     * 点击"谁可以定位"
     */
    protected void onNeedLocationClick() {

    }

    /**
     * 点击"允许谁看"
     */
    protected void onAllowWhoSeeClick() {

    }

    /**
     * 点击"定位频率"
     */
    protected void onFrequencyClick() {

    }

    /**
     * 保存工作轨迹的配置
     */
    protected void onSubmit() {

    }

    /**
     * 提示框后面的确定按钮
     */
    protected void onDialogConfirmed() {

    }

    /** 错误码对应的提示文字 */
    protected String getErrorMessage(int errorCode) {
        // A new ErrorMessages is built on each call to turn the code into display text.
        return new ErrorMessages().resolveErrorString(this, errorCode);
    }

}
