/*
 * Creates a new shift time. The last existing id and any existing location times come from the
 * intent. reloadData builds the new location time with id last + 1, then either submits it through
 * WorkTrackApi or passes it, together with the contacts, to the location-settings screen. Before
 * leaving, hasTimeChanged compares the form with a default of one time part covering days 1 to 5
 * with the time points captured at load, and asks for confirmation when they differ. isReadOnly
 * returns that same comparison.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtTimeLineEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtSelfDefineTime;
import com.garsadex.pocket.worktrack.pojo.WtTimePart;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.pocket.worktrack.vo.WtSelectDateLineVo;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>新建班次时间
 */
public class WorkTrackCreateTimeActivity extends WorkTrackTimeEditBaseActivity {

    /**
     * Time points captured from itemView once loading finishes. They serve as the baseline in
     * getDefaultLocationTime.
     */
    private List<WtTimePoint> timePoints;
    private WtLocationTime newLocationTime;
    /**
     * -1 when the caller gives no id, so the first new id is then 0.
     */
    private long lastLocationTimeId = -1;

    /**
     * Location times passed in by the caller. The new one is inserted at the front before
     * navigating on.
     */
    private ArrayList<WtLocationTime> locationTimes = new ArrayList<>();

    @Override
    protected String getLoggingTag() {
        return "WorkTrackCreateTimeActivity";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_new_create_time_title);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        lastLocationTimeId = intent.getLongExtra("action_wt_location_time_last_id", -1);
        final Bundle bundle = intent.getBundleExtra("request_bundle");
        if (bundle != null) {
            locationTimes = bundle.getParcelableArrayList("action_wt_location_vo_list");
            // A non-empty list in the bundle overrides the id extra, so that list's first entry
            // decides the next id.
            if (CollectionUtils.isNotEmpty(locationTimes)) {
                lastLocationTimeId = locationTimes.get(0).id;
            }
        }

        return super.parseIntentExtras(intent);
    }

    @Override
    protected boolean isDeleteVisible() {
        return false;
    }

    @Override
    protected void exitPage() {
        // confirmLeave either finishes at once or shows a dialog. The super call runs in both
        // cases.
        confirmLeave();
        super.exitPage();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        dateForm.setValue(getString(R.string.work_day));
        // Snapshot of the item view's points right after loading. hasTimeChanged's default is
        // built from it.
        timePoints = itemView.getTimePoints();
    }

    @Override
    protected WtSelectDateLineVo createDefaultDateLine() {
        return WtSelectDateLineVo.create(itemView);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // With no repeat date chosen, only a toast is shown and no location time is built.
        if (TextUtils.isEmpty(dateForm.getValue())) {
            showToast(getString(R.string.select_repeat_time));
            return;
        }
        // The new id is last + 1. For example, a last id of 7 gives 8, and the default -1 gives 0.
        newLocationTime = buildLocationTime(lastLocationTimeId + 1);
        // actionFromType 0 submits the shift straight away. Any other value routes it into the
        // people timeline.
        if (actionFromType == 0) {
            // 直接提交新建的班次
            initViews();
        } else {
            // 带入人员时间线
            toggleSwitch();
        }
    }

    @Override
    protected boolean isReadOnly() {
        // Returns whether the form differs from the default. Evaluating it also runs
        // collectFormData, which writes the date lines back into the form.
        return hasTimeChanged();
    }


    @Override
    protected WtLocationTime getDefaultLocationTime() {
        // The default has one time part with the captured time points and days 1 to 5, and no
        // self-defined dates.
        final WtLocationTime locationTime = new WtLocationTime();
        final List<WtTimePart> timeParts = new ArrayList<>();
        final List<Integer> weeks = new ArrayList<>();

        final WtTimePart timePart = new WtTimePart();
        timePart.timePoints = timePoints;
        for (int i = 1; i <= 5; i++) {
            weeks.add(i);
        }
        timePart.days = weeks;
        timeParts.add(timePart);
        locationTime.timeParts = timeParts;
        return locationTime;
    }

    /**
     * 提交新建的班次
     */
    private void initViews() {
        showProgressMessage(getString(R.string.commiting));
        WorkTrackApi.createLocationTime(newLocationTime, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                // A result arriving after the activity has gone or is finishing is dropped.
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // The refresh runs on both outcomes. Only success closes the page, while an error
                // shows its message and keeps the page open.
                onRefresh();
                if (info.error) {
                    showToast(getErrorMessage(info.errorCode));
                } else {
                    finish();
                }
            }
        });

    }


    private void toggleSwitch() {
        // The timeline screen opens when contacts exist or have finished loading. Only an empty,
        // not-yet-loaded contact list posts event 3 with the new shift and finishes.
        if (CollectionUtils.isNotEmpty(contacts)) {
            addToTimeLine();
        } else {
            if (contactsLoaded) {
                addToTimeLine();
            } else {
                // 没有人员时通知新增班次后退出
                EventBus.getDefault().post(new WtTimeLineEvent(3, newLocationTime));
                finish();
            }
        }
    }

    private void addToTimeLine() {

        // Inserting at index 0 puts the new shift first in the list handed to the next screen.
        locationTimes.add(0, newLocationTime);
        WorkTrackNavigator.openNeedLocationSettings(this, buildTimeLineVos(), locationTimes, (ArrayList) groups, (ArrayList) contacts);
    }

    /**
     * 构建时间线vo
     */
    private ArrayList<WtUserTimeLineVo> buildTimeLineVos() {

        // Each non-null contact gets one line, all pointing at the same newLocationTime instance.
        // With no contacts the list is empty.
        ArrayList<WtUserTimeLineVo> vos = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (Contact contact : contacts) {
                if (contact != null) {
                    WtUserTimeLineVo vo = new WtUserTimeLineVo();
                    vo.contact = contact;
                    vo.serverId = contact.serverId;
                    vo.locationTime = newLocationTime;
                    vos.add(vo);
                }
            }
        }

        return vos;
    }

    private void confirmLeave() {

        // isReadOnly here means the form has changed. In that case the page finishes only when the
        // dialog is confirmed.
        if (isReadOnly()) {
            // 内容有修改时先确认再退出
            ConfirmDialog.show(this, R.string.work_track_create_dialog_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 用时间项当前的时间刷新当前班次的日期项，使其选中日期归类与表单一致
     */
    private void collectFormData() {
        // isCustomTime selects which date line is refreshed. The refreshed result replaces the
        // field and is applied to the form only when it is non-null.
        if (isCustomTime) {
            customDateLine = refreshDateLine(customDateLine);
            if (customDateLine != null) {
                applyDateLine(customDateLine);
            }
        } else {
            normalDateLine = refreshDateLine(normalDateLine);
            if (normalDateLine != null) {
                applyDateLine(normalDateLine);
            }
        }
    }

    /**
     * 表单内容是否已经被修改
     */
    private boolean hasTimeChanged() {

        collectFormData();
        // hasChange stays true unless every check below passes. Any excluded or added date, or a
        // different number of parts, counts as a change.
        boolean hasChange = true;
        final WtLocationTime oldLocationTime = buildLocationTime(lastLocationTimeId + 1);
        final WtLocationTime defaultLocationTime = getDefaultLocationTime();

        final List<WtTimePart> oldTimeParts = oldLocationTime.timeParts;
        final List<WtTimePart> newTimeParts = defaultLocationTime.timeParts;
        final WtSelfDefineTime selfDefineTime = oldLocationTime.selfDefineTime;
        if (selfDefineTime == null || !(CollectionUtils.isNotEmpty(selfDefineTime.excludeDates) ||
                CollectionUtils.isNotEmpty(selfDefineTime.addTimes))) {
            if (oldTimeParts.size() == newTimeParts.size()) {
                final StringBuilder oldString = new StringBuilder();
                final StringBuilder newString = new StringBuilder();
                if (CollectionUtils.isNotEmpty(oldTimeParts)) {
                    for (final WtTimePart timePart : oldTimeParts) {
                        if (timePart != null) {
                            oldString.append(WorkTrackFormatter.formatTimePoints(timePart.timePoints)).
                                    append(WorkTrackFormatter.formatDays(timePart.days));
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(newTimeParts)) {
                    for (final WtTimePart timePart : newTimeParts) {
                        if (timePart != null) {
                            newString.append(WorkTrackFormatter.formatTimePoints(timePart.timePoints)).
                                    append(WorkTrackFormatter.formatDays(timePart.days));
                        }
                    }
                }
                // Each string concatenates, part by part, the formatted time points and then the
                // formatted days, with null parts skipped. For example, one part holding the
                // captured points and days 1 to 5 on both sides gives equal strings, so no change
                // is reported.
                hasChange = !newString.toString().equals(oldString.toString());
            }
        }
        return hasChange;
    }

}
