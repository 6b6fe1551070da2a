/*
 * Shows and edits the attendance sign-in reminders and the automatic sign-in switch. onCreate
 * binds the views. When the attendance cache reports that app settings exist, it calls
 * loadSignSettings, which fetches AttendanceSettings and builds one SettingAppItem row per
 * reminder in container. Row toggles and time picks change a reminder in place, and then
 * updateItem saves the whole list together with autoSignEnabled. With no network, or on a failed
 * save, the change is undone on the model and the row is redrawn. The auto sign switch saves the
 * same list with the new flag and, on success, starts or stops the background auto sign-in
 * service.
 */
package com.garsadex.pocket.workattendance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.vo.SettingAppItem;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.CheckableItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.ExpireDateDialog;
import com.garsadex.pocket.ui.widget.IntegerExpireDataDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.net.AttendanceRemind;
import com.garsadex.pocket.workattendance.net.AttendanceSettings;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.AttendanceCacheManager;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingAPPActivity extends BaseFragmentActivity implements View.OnClickListener, SettingAppItem.SwitchOnOffListener, SettingAppItem.TimeClickListener, CheckableItem.ToggleListener {

    String tag = SettingAPPActivity.class.getSimpleName();

    private Contact contact = null;

    private LinearLayout container;

    /**
     * Row controllers in the order they were added to container. updateItem looks them up by the
     * same position it uses in signInSettings.
     */
    private List<SettingAppItem> itemViews = new ArrayList<SettingAppItem>();

    // 自动签到
    private CheckableItem autoSignSwitch;

    private LinearLayout autoSignLayout1;

    private LinearLayout autoSignLayout2;

    /**
     * Reminders from the last successful load, after sorting. Rows edit these objects in place,
     * and the whole list is sent on every save.
     */
    private List<AttendanceRemind> signInSettings;

    // 自动签到开关
    private boolean autoSignEnabled = true;

    /**
     * Holds the reminder's time from before the dialog opened. It is written back when a time
     * change cannot be saved.
     */
    private int pendingTime; // 弹框选择时间 待更新

    /**
     * updateItem uses whether this dialog is showing to tell a time change from an enabled toggle.
     */
    private IntegerExpireDataDialog expireDialog; // 有效期 选择

    private AttendanceSettings attendanceSettings; // 全部考勤设置

    private TextView retryText;

    private View signLayout;

    private String appTitle;// 从哪里进入的考勤

    private TextView tipsText;

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app);
        signLayout = findViewById(R.id.sign_layout);
        titleBar = TitleBar.create(this, this, this, this, R.string.setting_app, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        appTitle = getIntent().getStringExtra("app_title");
        if (!TextUtils.isEmpty(appTitle)) {
            titleBar.setCenterTextValue(appTitle);
        }
        autoSignLayout1 = (LinearLayout) findViewById(R.id.ll_autosign_layout1);
        autoSignLayout2 = (LinearLayout) findViewById(R.id.ll_autosign_layout2);
        container = (LinearLayout) findViewById(R.id.container);
        autoSignSwitch = new CheckableItem(this, R.id.ll_automatically);
        autoSignSwitch.setIndicatorId(R.id.img_choose);
        autoSignSwitch.setToggleListener(this);
        // The cached contact gives the first check state, where 1 means on. A successful load with
        // auto sign enabled later overwrites it with attendanceSettings.autoSign.
        autoSignSwitch.setChecked(MoaApplication.getInstance2().getCurrentContact().autoAttendanceStatus == 1 ? true : false);
        retryText = (TextView) findViewById(R.id.try_load);
        retryText.setOnClickListener(this);
        tipsText = (TextView) findViewById(R.id.signin_tips);
        // Without app settings the sign layout is hidden and the retry text is disabled, so no
        // load is attempted from this screen.
        if (AttendanceCacheManager.getInstance().hasAppSetting) {
            loadSignSettings();
        } else {
            signLayout.setVisibility(View.GONE);
            retryText.setEnabled(false);
            retryText.setText(R.string.no_app_setting);
            findViewById(R.id.no_data_tip).setVisibility(View.VISIBLE);
        }
    }

    private void loadSignSettings() {
        showLoading(R.string.load_now);
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        // Passes the contact's auto-attendance flag as true or false, or null when there is no
        // current contact.
        AttendanceDataLoader.loadSettings(contact != null ? contact.autoAttendanceStatus == 1 : null, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> result) {
                // Checked once on the callback thread and again on the UI thread, because the
                // activity can be destroyed between the two.
                if (isActivityDestroyed()) {
                    return;
                }
                ActivityUtils.runOnUiThread(SettingAPPActivity.this, new Runnable() {

                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        onRefresh();
                        // On error the settings layout hides and the retry text becomes clickable,
                        // which leads to the try_load branch of onClick.
                        if (result.error) {
                            signLayout.setVisibility(View.GONE);
                            retryText.setText(R.string.touch_the_screen_to_retry);
                            retryText.setEnabled(true);
                            findViewById(R.id.no_data_tip).setVisibility(View.VISIBLE);
                            new ErrorMessages().showErrorToast(SettingAPPActivity.this, result.errorCode);
                        } else {
                            // Clearing both the views and itemViews keeps a reload from adding a
                            // second set of rows.
                            container.removeAllViews();
                            itemViews.clear();
                            attendanceSettings = (AttendanceSettings) result.data;
                            signInSettings = attendanceSettings.reminds;
                            findViewById(R.id.no_data_tip).setVisibility(View.GONE);
                            signLayout.setVisibility(View.VISIBLE);
                            if (signInSettings != null && signInSettings.size() > 0) {
                                // The first reminder's signMode picks the tip: 0 selects the
                                // single sign-in tip and any other value selects the twice sign-in
                                // tip. This reads the list before it is sorted.
                                tipsText.setText(signInSettings.get(0).signMode == 0 ? R.string.signin_tips : R.string.twice_signin_tips);
                                // Sorting uses AttendanceRemind's natural order. Positions are
                                // assigned after the sort, so they match the list index that
                                // updateItem reads.
                                Collections.sort(signInSettings);
                                for (AttendanceRemind setting : signInSettings) {
                                    if (null != setting) {
                                        // A row hands this position back through
                                        // switchOnOffCallback and clickCallback.
                                        setting.position = signInSettings.indexOf(setting);
                                        SettingAppItem item = new SettingAppItem();
                                        View view = item.createView(SettingAPPActivity.this, setting);
                                        if (view != null) {
                                            item.setSwitchOnOffListener(SettingAPPActivity.this);
                                            item.setTimeClickListener(SettingAPPActivity.this);
                                            // 加入布局中
                                            container.addView(view, container.getChildCount());
                                            itemViews.add(item);
                                        }
                                    }
                                }
                            }

                            // The server flag is stored in AutoSignConfig and kept locally for
                            // later saves. The layout choice below reads
                            // AutoSignConfig.isAutoSignEnabled() rather than the flag just
                            // received.
                            AutoSignConfig.setPersonAutoSignEnabled(attendanceSettings.autoSign);
                            autoSignEnabled = attendanceSettings.autoSign;
                            // When auto sign is off, the switch row and tips hide and the
                            // alternate layout shows. Otherwise the switch is set from
                            // attendanceSettings.autoSign.
                            if (!AutoSignConfig.isAutoSignEnabled()) {
                                autoSignLayout1.setVisibility(View.GONE);
                                tipsText.setVisibility(View.GONE);
                                autoSignLayout2.setVisibility(View.VISIBLE);
                            } else {
                                autoSignLayout1.setVisibility(View.VISIBLE);
                                tipsText.setVisibility(View.VISIBLE);
                                autoSignLayout2.setVisibility(View.GONE);
                                autoSignSwitch.setChecked(attendanceSettings.autoSign);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交指定位置的设置
     *
     * @param position 设置项的位置
     */
    private void updateItem(final int position) {
        // Both indexes must be valid to continue.
        if (CollectionUtils.isValidIndex(itemViews, position) && CollectionUtils.isValidIndex(signInSettings, position)) {
            final SettingAppItem item = itemViews.get(position);
            final AttendanceRemind remind = signInSettings.get(position);
            // With no network the change is undone on the model and the row redrawn; for a time
            // change the old value kept in pendingTime is restored.
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.error_no_net);
                // 网络不可用，弹回上一操作
                if (expireDialog != null && expireDialog.isShowing()) {
                    if (remind.waType == PB_WaType.WA_BEGIN_WORK) {
                        remind.onWorkTime = pendingTime;
                    } else {
                        remind.offWorkTime = pendingTime;
                    }
                } else {
                    remind.enabled = !remind.enabled;
                }
                item.updateView(SettingAPPActivity.this, remind);
                return;
            }
            // Saves the whole reminder list, not only this row, along with the current
            // autoSignEnabled.
            AttendanceDataLoader.saveSettings(autoSignEnabled, signInSettings, new Callback() {

                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> result) {
                    if (isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // Failure applies the same undo as the offline case. If the time
                            // dialog is still open, the old time in pendingTime is restored;
                            // otherwise enabled is flipped back, so a row just turned on returns
                            // to off. On success the dialog is dismissed.
                            if (result.error) {
                                Toast.makeText(SettingAPPActivity.this, R.string.error_set_failed, Toast.LENGTH_SHORT).show();
                                if (expireDialog != null && expireDialog.isShowing()) {
                                    if (remind.waType == PB_WaType.WA_BEGIN_WORK) {
                                        remind.onWorkTime = pendingTime;
                                    } else {
                                        remind.offWorkTime = pendingTime;
                                    }
                                } else {
                                    remind.enabled = !remind.enabled;
                                }
                            } else {
                                if (expireDialog != null && expireDialog.isShowing()) {
                                    expireDialog.dismiss();
                                }
                            }
                            // The redraw runs on both outcomes, so the row shows either the saved
                            // value or the restored one.
                            item.updateView(SettingAPPActivity.this, remind);
                            onRefresh();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // RESULT_OK is returned only when the screen was opened with an app_title extra.
            case R.id.view_title_left:
                if (!TextUtils.isEmpty(appTitle)) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.try_load:
                // Retry hides the no-data tip and disables itself until loadSignSettings reports
                // another error.
                findViewById(R.id.no_data_tip).setVisibility(View.GONE);
                retryText.setEnabled(false);
                loadSignSettings();
                break;
        }
    }

    @Override
    public void clickCallback(int position) {
        showTimeDialog(position);
    }

    private void showTimeDialog(final int position) {
        if (CollectionUtils.isValidIndex(itemViews, position) || CollectionUtils.isValidIndex(signInSettings, position)) {
            final AttendanceRemind remind = signInSettings.get(position);
            expireDialog = null;
            if (expireDialog == null) {
                expireDialog = new IntegerExpireDataDialog(this);
                // Start-of-work reminders edit onWorkTime and end-of-work reminders edit
                // offWorkTime. The list selection is the value minus one, so a time of 1 selects
                // the first entry. pendingTime keeps the value from before the edit.
                if (remind.waType == PB_WaType.WA_BEGIN_WORK) {
                    if (remind != null) {
                        expireDialog.setSelection(remind.onWorkTime - 1);
                        pendingTime = remind.onWorkTime;
                    }
                    expireDialog.setMessage(getString(R.string.on_wrk_msg));
                } else if (remind.waType == PB_WaType.WA_END_WORK) {
                    if (remind != null) {
                        expireDialog.setSelection(remind.offWorkTime - 1);
                        pendingTime = remind.offWorkTime;
                    }
                    expireDialog.setMessage(getString(R.string.off_wrk_msg));
                }
                expireDialog.setOnExpireDialogClickListener(new ExpireDateDialog.OnExpireDialogClickListener() {

                    @Override
                    public void onClick(long mills, String feature) {
                        // The picked feature string is parsed as an integer into the matching time
                        // field before updateItem saves it. A parse failure is logged, and nothing
                        // is changed or saved.
                        try {
                            if (remind.waType == PB_WaType.WA_BEGIN_WORK) {
                                remind.onWorkTime = Integer.parseInt(feature);
                            } else {
                                remind.offWorkTime = Integer.parseInt(feature);
                            }
                            updateItem(position);
                        } catch (Exception e) {
                            AppLogger.error(tag, "exception:" + e.toString());
                        }
                    }
                });
            }
            // The dialog stays showing while updateItem runs, which is how updateItem recognises a
            // time edit.
            expireDialog.show();
        }
    }

    @Override
    public void onToggle(int id, boolean isChecked) {
        switch (id) {
            case R.id.ll_automatically:
                onAutoSignChanged();
                break;
        }
    }

    private void onAutoSignChanged() {
        if (!NetChangeReciver.isNetworkAvailable()) {
            showCenterToastById(R.string.error_no_net);
            // With no network the switch is flipped back to its state before the tap.
            autoSignSwitch.setChecked(!autoSignSwitch.isChecked());
            return;
        }
        autoSignEnabled = autoSignSwitch.isChecked();
        // A save happens only when rows or reminders exist.
        if (CollectionUtils.isNotEmpty(itemViews) || CollectionUtils.isNotEmpty(signInSettings)) {
            AttendanceDataLoader.saveSettings(autoSignEnabled, signInSettings, new Callback() {
                @Override
                public <T> void deliver(Callback.CallbackInfo<T> result) {
                    // On success the per-person flag is stored and the background service is
                    // started or stopped. These steps run even if the activity has already gone.
                    if (!result.error) {
                        AutoSignConfig.setPersonAutoSignEnabled(autoSignEnabled);
                        // 是否开启后台签到
                        if (autoSignEnabled) {
                            AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
                        } else {
                            AppServiceWakeUpHelper.stop(ServiceTarget.AUTO_SIGN_IN);
                        }
                    }
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void switchOnOffCallback(int position) {
        // The row has already changed remind.enabled. updateItem saves it, or flips it back on
        // failure.
        updateItem(position);
    }
}
