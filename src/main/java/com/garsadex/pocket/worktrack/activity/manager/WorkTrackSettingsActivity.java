/*
 * Settings screen for creating a work-track setup, starting empty. Data flows back from child
 * screens in two ways. New intents carry range lists or user, time, contact and group lists, and a
 * request-302 result carries the frequency; these fill five lists and the base class's rows and
 * frequency. Row clicks open editors seeded with the current lists. Finishing checks that location
 * staff were chosen, builds a WtSettingVo and a user-time list, and saves through WorkTrackApi;
 * cancel and back ask for confirmation when anything differs from the empty default.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.activity.WorkTrackMainListActivity;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtUserTime;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.pocket.worktrack.util.WorkTrackIntentFactory;
import com.garsadex.pocket.worktrack.vo.WtSettingVo;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作轨迹-设置界面
 */

public class WorkTrackSettingsActivity extends WorkTrackManagerSettingsBaseActivity {

    /**
     * All five lists start empty. loadSettingsFromIntent replaces the first four wholesale with
     * extras, while loadRangeFromIntent refills rangeVos in place.
     */
    private ArrayList<WtUserTimeLineVo> userTimeLineVos = new ArrayList<WtUserTimeLineVo>();
    private ArrayList<WtLocationTime> locationTimes = new ArrayList<WtLocationTime>();
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    private ArrayList<Group> groups = new ArrayList<Group>();
    private ArrayList<LegWorkPermissionVo> rangeVos = new ArrayList<LegWorkPermissionVo>();

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_settings);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish};
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        ActivityUtils.applyTransition(this);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntentExtras is called only from here, so data is picked up only from intents
        // delivered to an already running screen, as closePage in WorkTrackRangeSettingsActivity
        // sends.
        handleIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        // Both the left button and back go through confirmQuit, so edits are never dropped without
        // a prompt.
        confirmQuit();
    }

    @Override
    public void onBackPressed() {
        confirmQuit();
    }

    @Override
    protected boolean shouldLoadSettings() {
        // Returning false means the base loadSettings never fetches server settings here.
        return false;
    }

    @Override
    protected void onNeedLocationClick() {
        // A non-empty row means a selection exists, so the full editor opens with all four current
        // lists. Otherwise the time-creation screen opens, seeded with locationTimes when there
        // are any, under the same key that loadSettingsFromIntent reads.
        if (!TextUtils.isEmpty(needLocationStaffView.getValue())) {
            WorkTrackNavigator.openNeedLocationSettings(this, userTimeLineVos, locationTimes, groups, contacts);
        } else {
            if (CollectionUtils.isNotEmpty(locationTimes)) {
                Bundle args = new Bundle();
                args.putParcelableArrayList("action_wt_location_vo_list", locationTimes);
                AppRouter.startIntent(this, WorkTrackIntentFactory.createIntent(this, WorkTrackCreateTimeActivity.class, getString(R.string.work_track_choose_need_location_title), null, null, args, true));
            } else {
                AppRouter.startIntent(this, WorkTrackIntentFactory.createIntent(this, WorkTrackCreateTimeActivity.class, getString(R.string.work_track_choose_need_location_title), null, null, null, true));
            }

        }
    }

    @Override
    protected void onAllowWhoSeeClick() {
        // An existing range opens the list view with rangeVos. An empty row opens
        // WorkTrackRangeSettingsActivity with no list, which then starts in choose mode.
        if (!TextUtils.isEmpty(allowWhoSeeLocationView.getValue())) {
            WorkTrackNavigator.openRangeList(this, rangeVos);
        } else {
            AppRouter.startIntent(this, WorkTrackIntentFactory.createSimpleIntent(this, WorkTrackRangeSettingsActivity.class, getString(R.string.title_choose_member)));
        }
    }

    @Override
    protected void onFrequencyClick() {
        // The current frequency is passed as the starting choice, and 302 is the request code
        // matched in onActivityResult.
        WorkTrackNavigator.openFrequencyChooser(this, frequency, 302);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so cancelling the chooser leaves frequency unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 302: {
                    loadFrequencyFromIntent(data);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void onSubmit() {
        super.onSubmit();
        // The need-location row is non-empty only when loadSettingsFromIntent received a non-empty
        // contacts list.
        if (TextUtils.isEmpty(needLocationStaffView.getValue())) {
            showToast(getString(R.string.work_track_choose_need_location_staff));
            return;
        }
        final WtSettingVo settingVo = buildSettingVo();
        List<WtUserTime> userTimes = buildUserTimes();

        showProgressMessage(getString(R.string.commiting));
        WorkTrackApi.saveSettings(locationTimes, settingVo, userTimes, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The reply is moved to the UI thread and checked against a closing screen before
                // any view is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 当前界面是否可用
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }

                        onRefresh();
                        if (info.error) {
                            // WORK_TRACK_SETTING_EXISTS gets the blocking alert, whose confirm
                            // button runs onDialogConfirmed. Other errors show a toast and leave
                            // the screen open.
                            if (info.errorCode == ErrorCodes.WORK_TRACK_SETTING_EXISTS) {
                                showAlert(getString(R.string.work_track_has_settings));
                            }else{
                                showToast(getErrorMessage(info.errorCode));
                            }
                        } else {
                            WorkTrackNavigator.afterSettingsSaved(WorkTrackSettingsActivity.this);
                            finish();
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onDialogConfirmed() {
        Intent intent = new Intent(this, WorkTrackMainListActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing WorkTrackMainListActivity in the task
        // and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    // =======================================处理初始化数据==================================
    private void handleIntentExtras(Intent intent) {
        // Both extras may arrive on one intent and are handled independently. An intent lacking
        // one leaves that part unchanged.
        if (intent.hasExtra("action_wt_range_list")) {
            loadRangeFromIntent(intent);
        }
        if (intent.hasExtra("action_wt_user_time_line_vo_list")) {
            loadSettingsFromIntent(intent);
        }
    }

    private void loadRangeFromIntent(Intent intent) {
        ArrayList<LegWorkPermissionVo> list = intent.getParcelableArrayListExtra("action_wt_range_list");
        // A null or empty list clears the row and rangeVos, and an empty row makes
        // onAllowWhoSeeClick open the picker.
        if (CollectionUtils.isNotEmpty(list)) {
            // rangeVos is refilled in place rather than reassigned, so the same list object that
            // buildSettingVo and openRangeList use stays current.
            rangeVos.clear();
            rangeVos.addAll(list);
            allowWhoSeeLocationView.setValue(String.format(getString(R.string.persons_count), rangeVos.size()));
        } else {
            rangeVos.clear();
            allowWhoSeeLocationView.setValue("");
        }
    }

    private boolean hasChanges() {
        // Changes are judged against the empty starting screen: any non-empty row, or a frequency
        // other than the default 5, counts. For example, only choosing frequency 10 still prompts
        // on quit.
        if ((!TextUtils.isEmpty(allowWhoSeeLocationView.getValue())) || (!TextUtils.isEmpty(needLocationStaffView.getValue())) || (frequency != 5)) {
            return true;
        }
        return false;
    }

    @NonNull
    private List<WtUserTime> buildUserTimes() {
        // This builds one WtUserTime per non-null timeline entry, carrying its pid and, when the
        // entry has a record, the record id.
        List<WtUserTime> userTimes = new ArrayList<WtUserTime>();
        for (WtUserTimeLineVo vo : userTimeLineVos) {
            if (vo == null) {
                continue;
            }
            WtUserTime userTime = new WtUserTime();
            if (vo.record != null) {
                userTime.recordId = vo.record.id;
            }
            userTime.pid = vo.pid;
            userTimes.add(userTime);
        }
        return userTimes;
    }

    @NonNull
    private WtSettingVo buildSettingVo() {
        List<Long> ids = new ArrayList<Long>();
        // contactIds takes serverId from each non-null contact while contacts is sent unfiltered.
        // For example, [a, null, b] yields two ids but three contacts.
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            ids.add(contact.serverId);
        }
        final WtSettingVo settingVo = new WtSettingVo();
        settingVo.frequency = frequency;
        settingVo.contacts = contacts;
        settingVo.contactIds = ids;
        settingVo.groups = groups;
        settingVo.ranges = rangeVos;
        return settingVo;
    }

    private void confirmQuit() {
        // With no changes the screen finishes at once. Otherwise the dialog finishes it only when
        // the user confirms.
        if (!hasChanges()) {
            finish();
            ActivityUtils.onActivityFinish(this);
        } else {
            ConfirmDialog.show(this, R.string.sure_to_quit_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkTrackSettingsActivity.this.finish();
                    ActivityUtils.onActivityFinish(WorkTrackSettingsActivity.this);
                }
            });
        }
    }

    private void loadSettingsFromIntent(Intent intent) {
        // Each assignment replaces the field with the extra's list.
        userTimeLineVos = intent.getParcelableArrayListExtra("action_wt_user_time_line_vo_list");
        // 定位时间列表
        locationTimes = intent.getParcelableArrayListExtra("action_wt_location_vo_list");
        // 需要定位的成员列表
        contacts = intent.getParcelableArrayListExtra("action_wt_contact_list");
        // 需要定位的部门列表
        groups = intent.getParcelableArrayListExtra("action_wt_group_list");

        // The row is filled only from contacts; groups do not count toward it. For example, 3
        // contacts are formatted into R.string.persons_count.
        if (CollectionUtils.isNotEmpty(contacts)) {
            needLocationStaffView.setValue(String.format(getString(R.string.persons_count), contacts.size()));
        } else {
            needLocationStaffView.setValue("");
        }
    }

    private void loadFrequencyFromIntent(Intent intent) {
        // A missing extra falls back to 5, the same default used throughout.
        frequency = intent.getIntExtra("action_wt_frequency", 5);
        frequencyView.setValue(WorkTrackFormatter.formatFrequency(this, frequency));
    }

}
