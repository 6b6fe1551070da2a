/*
 * Shows and edits the push notification settings: four on/off switches (message notify, show
 * detail, vibrate, voice) plus a do-not-disturb switch with a start and end time. loadSettings
 * fills the switches from PreferenceStore and the time window from a PUSH_TIME configure JSON.
 * Every toggle or time pick sends a request through PushConfigService with a callback tagged 11 to
 * 15. That callback posts to a main-thread Handler, which on success persists the new state and on
 * failure flips the switch back. A MoaPushService run started in onCreate reloads all settings
 * once it reports the settings saved.
 */
package com.garsadex.pocket.mine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.BaseActivityController;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.PushSettingHandler;
import com.garsadex.pocket.moapush.service.MoaPushService;
import com.garsadex.pocket.moapush.service.PushConfigService;
import com.garsadex.pocket.ui.common.CheckableItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.Calendar;

/**
 * Serves as both the time picker listener and the switch toggle listener, so onTimeSet and
 * onToggle share the start/end fields and the editingEndTime flag set by the row clicks.
 */
public class MsgNotifyActivity extends BaseFragmentActivity implements OnTimeSetListener, CheckableItem.ToggleListener {
    /**
     * Chosen by which time row was clicked, and read both by showTimeDialog and by onTimeSet to
     * decide which pair of fields a picked time updates.
     */
    private boolean editingEndTime;
    private Calendar calendar;
    private Resources resources;
    /**
     * Do-not-disturb state as last loaded or last confirmed, compared with the live switch in the
     * handler to decide whether the time window must be saved again.
     */
    private boolean interruptEnabled;
    private CheckableItem interruptSwitch, msgNotifySwitch, detailSwitch, voiceSwitch, vibrateSwitch;
    private LinearLayout layoutStart, layoutEnd;
    private View lineStart, lineEnd;
    private PreferenceStore settingStore;
    /**
     * start/end hold the window being edited; the saved copies hold what loadSettings read, so a
     * success reply can tell whether anything changed.
     */
    private int startMin, startHour, endMin, endHour, savedStartMin, savedStartHour, savedEndMin,
            savedEndHour;
    private TextView startTimeText, endTimeText;
    private TimePickerDialog startTimeDialog, endTimeDialog;
    private String tag = MsgNotifyActivity.class.getSimpleName();
    private Callback switchCallback;

    /**
     * Each request gets its own callback bound to a fixed setting code, so the reply is routed by
     * that code.
     */
    private Callback callbackFor(final int setting) {
        return new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Messages go through the main-thread handler because switch views and toasts must
                // be touched on the UI thread. 0 means success and 1 means failure; arg1 carries
                // the switch this reply answers, so a second toggle before it cannot take it over.
                handler.obtainMessage(info.error ? 1 : 0, setting, 0).sendToTarget();
            }
        };
    }

    /**
     * Controller that looks up the views, creates the switches and registers listeners; loadData
     * must run before setupListeners and setupData, because both use the switches, the views and
     * settingStore it creates.
     */
    private class MsgNotifyInitializer extends BaseActivityController implements View.OnClickListener {
        public MsgNotifyInitializer(Activity activity) {
            super(activity);
        }

        @Override
        public void loadData() {
            // The title bar gets this controller as its click listener, so the back button arrives
            // in onClick as view_title_left.
            TitleBar.create(MsgNotifyActivity.this, MsgNotifyActivity.this, MsgNotifyActivity.this,
                    MsgNotifyActivity.this, R.string.setting_news_noti, this, ImageButton.class, R.drawable.new_back_btn,
                    TitleBar.LEFT_MARKER);

            interruptSwitch = new CheckableItem(activity, R.id.linear_if_against_interrupt);
            msgNotifySwitch = new CheckableItem(activity, R.id.linear_if_msg_notify);
            detailSwitch = new CheckableItem(activity, R.id.linear_if_show_detail);
            vibrateSwitch = new CheckableItem(activity, R.id.vibrate_setting);
            voiceSwitch = new CheckableItem(activity, R.id.voice_setting);

            interruptSwitch.setIndicatorId(R.id.img_interrupt);
            msgNotifySwitch.setIndicatorId(R.id.img_notify);
            detailSwitch.setIndicatorId(R.id.img_detail);
            vibrateSwitch.setIndicatorId(R.id.img_vibrate);
            voiceSwitch.setIndicatorId(R.id.img_voice);

            settingStore = new PreferenceStore(activity);
            lineStart = findViewById(R.id.line_start);
            lineEnd = findViewById(R.id.line_end);
            layoutStart = (LinearLayout) findViewById(R.id.linear_layout_notify_start);
            layoutEnd = (LinearLayout) findViewById(R.id.linear_layout_notify_end);
            startTimeText = (TextView) findViewById(R.id.txt_push_start);
            endTimeText = (TextView) findViewById(R.id.txt_push_end);
        }

        @Override
        public void onPostInit() {
        }

        @Override
        public void setupViews(Activity activity) {

        }

        @Override
        public void setupListeners(Activity activity) {
            getItems();
        }

        @Override
        public void setupData(Activity activity) {
            // All five switches report to the activity's onToggle, which tells them apart by the
            // view id passed in.
            interruptSwitch.setToggleListener(MsgNotifyActivity.this);
            msgNotifySwitch.setToggleListener(MsgNotifyActivity.this);
            detailSwitch.setToggleListener(MsgNotifyActivity.this);
            voiceSwitch.setToggleListener(MsgNotifyActivity.this);
            vibrateSwitch.setToggleListener(MsgNotifyActivity.this);

            layoutStart.setOnClickListener(this);
            layoutEnd.setOnClickListener(this);
        }

        /**
         * Handles the back button and the two time rows; a row click only records which end is
         * being edited before opening the matching dialog.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.view_title_left:
                MsgNotifyActivity.this.finish();
                break;
            case R.id.linear_layout_notify_start:
                editingEndTime = false;
                showTimeDialog();
                break;
            case R.id.linear_layout_notify_end:
                editingEndTime = true;
                showTimeDialog();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg_notify);
        resources = getResources();
        // Must come before anything that touches the switches or settingStore, since the
        // controller creates them.
        new MsgNotifyInitializer(this);

        // pushService is assigned only here, so any toggle before this line would find it null.
        pushService = new PushConfigService();
        calendar = Calendar.getInstance();
        // The dialogs take the hour and minute fields as they stand at this call, and are never
        // rebuilt, so later loads do not change the time they open on.
        createTimeDialogs();
        // refreshCallback reloads every setting on the UI thread when this run reports the
        // settings saved.
        new MoaPushService().runWithCallback(refreshCallback);
    }

    private void getItems() {
        loadSettings();
    }

    /**
     * The four plain switches are stored inverted: a stored true means the switch shows off,
     * matching how the handler writes !isChecked() on success. The do-not-disturb flag is stored
     * as-is.
     */
    private void loadSettings() {
        // 是否开启消息提醒
        boolean msgNotifyState = settingStore.getBoolean("setting_msg_notify");
        msgNotifySwitch.setChecked(!msgNotifyState);

        // 通知详情
        boolean detailState = settingStore.getBoolean("setting_show_detail");
        detailSwitch.setChecked(!detailState);

        // 是否震动
        boolean vibrateState = settingStore.getBoolean("forbid_vibrate_setting");
        vibrateSwitch.setChecked(!vibrateState);

        // 是否开启语音
        boolean voiceState = settingStore.getBoolean("forbid_voice_setting");
        voiceSwitch.setChecked(!voiceState);

        boolean interruptSwitchState = settingStore.getBoolean("setting_against_interrupt");
        interruptEnabled = interruptSwitchState;
        // 免打扰
        interruptSwitch.setChecked(interruptSwitchState);

        // The time rows and their divider lines are shown only while do-not-disturb is on; the
        // same four views are toggled in onToggle and on a failed reply.
        if (interruptSwitchState) {
            layoutStart.setVisibility(View.VISIBLE);
            layoutEnd.setVisibility(View.VISIBLE);
            lineStart.setVisibility(View.VISIBLE);
            lineEnd.setVisibility(View.VISIBLE);
        } else {
            layoutStart.setVisibility(View.GONE);
            layoutEnd.setVisibility(View.GONE);
            lineStart.setVisibility(View.GONE);
            lineEnd.setVisibility(View.GONE);
        }
        ConfigurePushTimeJson item = null;

        // A missing configure record, or one that fails to query or parse, leaves item null, and
        // the defaults below apply.
        try {
            PersonalConfigure config = PersonalConfigureService.queryConfigure(ConfigureModule.PUSH_TIME, null);
            item = config != null ? new Gson().fromJson(config.configureJson, ConfigurePushTimeJson.class) : null;
        } catch (Exception e) {

        }

        // Default window when nothing is saved is 22:00 to 08:00, so it crosses midnight.
        startHour = item == null ? 22 : item.startHour;
        startMin = item == null ? 0 : item.startMin;
        endHour = item == null ? 8 : item.endHour;
        endMin = item == null ? 0 : item.endMin;
        // Snapshot of the loaded window, so the handler's case 13 can spot a time that was picked
        // since the load.
        savedStartHour = startHour;
        savedStartMin = startMin;
        savedEndHour = endHour;
        savedEndMin = endMin;
        refreshTimeLabels();
    }

    // which switch the running request belongs to (11-15)
    private int pendingSetting;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what is 0 for a successful reply and 1 for a failed one; arg1 is the setting code 11
            // to 15 from callbackFor.
            switch (msg.what) {
            case 0:
                showToastById(R.string.set_success);
                switch (msg.arg1) {
                case 11:
                    settingStore.putBoolean("setting_msg_notify", !msgNotifySwitch.isChecked());
                    break;
                case 12:
                    settingStore.putBoolean("setting_show_detail", !detailSwitch.isChecked());
                    break;
                case 13:
                    // For do-not-disturb, the flag is always stored; the time window JSON is also
                    // written when any time or the switch differs from the loaded snapshot. For
                    // example, picking 23:30 as start after loading 22:00 leaves startHour 23
                    // against savedStartHour 22, so the window is saved.
                    if (savedStartHour == startHour && savedStartMin == startMin && savedEndHour == endHour
                            && savedEndMin == endMin && interruptEnabled == interruptSwitch.isChecked()) {
                        settingStore.putBoolean("setting_against_interrupt", interruptSwitch.isChecked());
                    } else {
                        settingStore.putBoolean("setting_against_interrupt", interruptSwitch.isChecked());

                        ConfigurePushTimeJson item = new ConfigurePushTimeJson();
                        item.startHour = startHour;
                        item.startMin = startMin;
                        item.endMin = endMin;
                        item.endHour = endHour;

                        try {
                            // Saving the window is best effort: a failure is only logged, and the
                            // success toast has already been shown.
                            PersonalConfigureService.saveConfigureJson(ConfigureModule.PUSH_TIME, new Gson().toJson(item));
                        } catch (Exception e) {
                            AppLogger.error("MsgNotifyActivity", "set push time" + e.toString());
                        }
                    }
                    interruptEnabled = !interruptEnabled;
                    break;
                case 14:
                    settingStore.putBoolean("forbid_vibrate_setting", !vibrateSwitch.isChecked());
                    break;
                case 15:
                    settingStore.putBoolean("forbid_voice_setting", !voiceSwitch.isChecked());
                    break;
                default:
                }
                break;
            // The switch changed its look when tapped, before the request was sent, so a failed
            // reply undoes that by inverting its current state.
            case 1:
                showToastById(R.string.error_set_failed);

                switch (msg.arg1) {
                case 11:
                    msgNotifySwitch.setChecked(!msgNotifySwitch.isChecked());
                    break;
                case 12:
                    detailSwitch.setChecked(!detailSwitch.isChecked());
                    break;
                case 13:
                    // For do-not-disturb, the time rows are shown or hidden again to match the
                    // restored switch state.
                    interruptSwitch.setChecked(!interruptSwitch.isChecked());
                    if (interruptSwitch.isChecked()) {
                        layoutStart.setVisibility(View.VISIBLE);
                        layoutEnd.setVisibility(View.VISIBLE);
                        lineStart.setVisibility(View.VISIBLE);
                        lineEnd.setVisibility(View.VISIBLE);
                    } else {
                        layoutStart.setVisibility(View.GONE);
                        layoutEnd.setVisibility(View.GONE);
                        lineStart.setVisibility(View.GONE);
                        lineEnd.setVisibility(View.GONE);
                    }
                    break;
                case 14:
                    vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                    break;
                case 15:
                    voiceSwitch.setChecked(!voiceSwitch.isChecked());
                    break;
                default:
                }
                break;
            }
        }
    };

    /**
     * Pads single-digit values with a zero: 8 and 5 give "08:05", 22 and 0 give "22:00".
     */
    private void refreshTimeLabels() {
        startTimeText.setText((startHour < 10 ? "0" + startHour : startHour) + ":"
                + (startMin < 10 ? "0" + startMin : startMin));
        endTimeText.setText((endHour < 10 ? "0" + endHour : endHour) + ":"
                + (endMin < 10 ? "0" + endMin : endMin));
    }

    private void createTimeDialogs() {
        startTimeDialog = new TimePickerDialog(this, this, startHour, startMin, true);
        endTimeDialog = new TimePickerDialog(this, this, endHour, endMin, true);
    }

    private void showTimeDialog() {
        if (editingEndTime) {
            endTimeDialog.show();
        } else {
            startTimeDialog.show();
        }
    }

    private PushConfigService pushService;

    @Override
    public void onToggle(int id, boolean isChecked) {
        switch (id) {
        case R.id.linear_if_msg_notify:
            pendingSetting = 11;
            switchCallback = callbackFor(pendingSetting);
            if (isChecked) {
                pushService.enableMsgNotify(switchCallback);
            } else {
                pushService.disableMsgNotify(switchCallback);
            }
            break;
        case R.id.linear_if_against_interrupt:
            pendingSetting = 13;
            switchCallback = callbackFor(pendingSetting);
            // Turning do-not-disturb on shows the time rows at once and sends the current window
            // converted to today's millis, end time first and start time second.
            if (isChecked) {
                layoutStart.setVisibility(View.VISIBLE);
                layoutEnd.setVisibility(View.VISIBLE);
                lineStart.setVisibility(View.VISIBLE);
                lineEnd.setVisibility(View.VISIBLE);
                pushService.enableAgainstInterrupt(toTodayMillis(endHour, endMin), toTodayMillis(startHour, startMin), switchCallback);
            } else {
                layoutStart.setVisibility(View.GONE);
                layoutEnd.setVisibility(View.GONE);
                lineStart.setVisibility(View.GONE);
                lineEnd.setVisibility(View.GONE);
                pushService.disableAgainstInterrupt(switchCallback);
            }
            break;
        case R.id.linear_if_show_detail:
            pendingSetting = 12;
            switchCallback = callbackFor(pendingSetting);
            if (isChecked) {
                pushService.enableShowDetail(switchCallback);
            } else {
                pushService.disableShowDetail(switchCallback);
            }
            break;
        // Vibrate and voice take the new state as an argument, while the other switches call
        // separate enable and disable methods.
        case R.id.vibrate_setting:
            pendingSetting = 14;
            switchCallback = callbackFor(pendingSetting);
            pushService.setVibrate(isChecked, switchCallback);
            break;
        case R.id.voice_setting:
            pendingSetting = 15;
            switchCallback = callbackFor(pendingSetting);
            pushService.setVoice(isChecked, switchCallback);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK turns the voice switch off, restyles its row and clears
        // the stored ringtone URI to an empty string.
        if (resultCode != RESULT_OK) {
            voiceSwitch.setChecked(false);
            voiceSwitch.setBackgroundStyle(R.drawable.item_single_click_style);
            settingStore.putString("setting_voice", "");
            return;
        }
        // For request code 1 the picked ringtone URI is stored as its string form under
        // "setting_voice"; data must not be null here.
        if (requestCode == 1) {
            Uri RintoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            settingStore.putString("setting_voice", RintoneUri.toString());
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (editingEndTime) {
            endHour = hourOfDay;
            endMin = minute;
        } else {
            startHour = hourOfDay;
            startMin = minute;
        }
        pendingSetting = 13;
        switchCallback = callbackFor(pendingSetting);
        pushService.enableAgainstInterrupt(toTodayMillis(endHour, endMin), toTodayMillis(startHour, startMin), switchCallback);
        // The labels change at once, even before the reply; a failed reply flips the switch but
        // leaves these times as picked.
        refreshTimeLabels();
    }

    /**
     * Uses the shared calendar set to now, then replaces the time of day, so 22:00 becomes today's
     * 22:00:00.000 in the device time zone, even if that moment has already passed.
     */
    private long toTodayMillis(int hour, int min) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reloads on the UI thread because onSettingSaved may be called from another thread, and
     * loadSettings writes to views.
     */
    private Callback refreshCallback = new PushSettingHandler.PushSettingCallback() {
        @Override
        public void onSettingSaved() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadSettings();
                }
            });
        }
    };
}
